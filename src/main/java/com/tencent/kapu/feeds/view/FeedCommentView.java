/*
 * Renders one feed comment row: avatar, nickname, formatted time, and a body made of an optional
 * reply prefix with the target nickname coloured, followed by the comment text. Call setFeedItem
 * before setComment, because setComment reads feedItem to decide whether the reply marker shows
 * and whether the body is clickable. With a feed bound, tapping the row or the body opens a reply
 * dialog unless the viewer wrote the comment. Long-pressing the body opens a one-item popup:
 * delete for the viewer's own comments, complaint for others'. A successful delete removes the
 * comment from the feed and posts a CommentTarget event on EventBus.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.chat.menu.ChatMenuItem;
import com.tencent.kapu.chat.menu.ChatMenuList;
import com.tencent.kapu.chat.menu.ChatMenuPopup;
import com.tencent.kapu.event.CommentTarget;
import com.tencent.kapu.feeds.FeedComplain;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.request.DelCommentCommand;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import org.greenrobot.eventbus.EventBus;

public class FeedCommentView extends RelativeLayout {

    /**
     * Comment currently bound, read at event time by the avatar click, the reply dialog and the
     * long-press menu; null until setComment is first called.
     */
    private FeedItem.Comment comment;
    /**
     * Owning feed; while null the row is display-only, with no reply marker, no clickable body and
     * no row click or long-press listeners.
     */
    private FeedItem feedItem;
    private TextView contentView;
    private TextView replyView;
    private FeedCommentAvatarView avatarView;
    private TextView nickView;
    private TextView timeView;


    /**
     * Captured once in initView, so a later account change is not seen by an existing view; it is
     * compared against comment author ids to tell own comments apart.
     */
    private String selfUid;

    /**
     * Compared against "2" and "3" in the avatar click; any other value, including null, takes the
     * UserFragment branch.
     */
    private String source;
    /**
     * Passed to the reply dialog as its comment tag.
     */
    private String fromPage;


    public FeedCommentView(Context context) {
        super(context);
        initView();
    }

    public FeedCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextView getContentView() {
        return contentView;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFromPage(String fromPage){
        this.fromPage = fromPage;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.feeds_comment_layout, this);
        contentView = (TextView) findViewById(R.id.feeds_comment_content);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        replyView = (TextView) findViewById(R.id.feeds_comment_reply);
        avatarView = (FeedCommentAvatarView) findViewById(R.id.feeds_comment_avatar);
        nickView = (TextView) findViewById(R.id.feeds_comment_nick);
        timeView = (TextView) findViewById(R.id.feeds_comment_time);

        // A null uid becomes "" so every later selfUid.equals(...) call can run without a null
        // check.
        selfUid = AccountManager.getInstance().getUid();
        if(selfUid==null){
            selfUid = "";
        }

        // One listener is created here and reads the comment field when clicked, so it follows
        // whatever comment setComment binds later; clicks before any comment is bound do nothing.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (comment != null) {
                    // For source "2" or "3", the viewer's own comment opens a main tab and anyone
                    // else's opens their profile; every other source opens UserFragment with the
                    // author uid.
                    if("2".equals(source) || "3".equals(source)){ // 点击用户
                        if (selfUid.equals(comment.mFromUid)) {
                            JumpUtils.openMainTab(6, getContext(), null, "room", null);
                        }else {
                            ProfileNavigator.openProfile(getContext(),comment.mFromUid,"FeedCommentView");
                        }
                    }else {
                        UserFragment.start(getContext(), comment.mFromUid, 3);
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        };
        avatarView.setOnClickListener(listener);
    }

    /**
     * Requires a non-null comment, since its fields are read at once, and a non-null mToNick
     * whenever mToUid is non-empty. The view can be rebound to another comment at any time.
     */
    public void setComment(FeedItem.Comment comment) {
        this.comment = comment;

        avatarView.loadUrl(comment.mHeadUrl);
        nickView.setText(comment.mFromNick);
        timeView.setText(ProfileNavigator.formatTime(comment.mTime));
        // The reply marker shows only when a feed is bound and the author is not the current user,
        // the same condition under which showReplyDialog opens a dialog.
        replyView.setVisibility(feedItem != null && !selfUid.equals(this.comment.mFromUid) ? View.VISIBLE : View.GONE);

        // Resets the text to an empty editable buffer, so spans from a previously bound comment
        // are dropped before the new text is appended with its spans intact.
        contentView.setText("", TextView.BufferType.EDITABLE);
        Editable editable = contentView.getEditableText();
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // Example: mToUid "u2", mToNick "Amy", mContent "hi" gives the reply string, then "Amy"
        // coloured over its 3 characters, then "：hi". With an empty mToUid the body is just
        // mContent.
        if (!TextUtils.isEmpty(comment.mToUid)) {
            spannableBuilder.append(getResources().getString(R.string.mood_feeds_comment_reply));

            SpannableString spannableString = new SpannableString(comment.mToNick);
            spannableString.setSpan(new ForegroundColorSpan(REPLY_COLOR), 0, comment.mToNick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableBuilder.append(spannableString);
            spannableBuilder.append("：");
        }
        spannableBuilder.append(comment.mContent);

        // The clickable span covers the whole body, so a tap anywhere on the text opens the reply
        // dialog. LinkMovementMethod is what routes taps to ClickableSpan.
        if (feedItem != null) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    QAPMActionInstrumentation.onClickEventEnter(widget, this);
                    showReplyDialog();
                    QAPMActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so besides dropping the underline, the default link
                    // colouring is not applied and the reply colour span stays visible.
                    ds.setUnderlineText(false);
                }
            };
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            spannableBuilder.setSpan(clickableSpan, 0, spannableBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        editable.append(spannableBuilder);
    }

    /**
     * Reached from both the row click and the body span. It returns silently for the viewer's own
     * comment, and does nothing while no feed is bound.
     */
    private void showReplyDialog() {
        if(selfUid.equals(comment.mFromUid)){ // 自己
            return;
        }
        if (feedItem != null) {
            // The dialog content comes from the feed's provider view for this comment, configured
            // with setEnabled(false), source id "4" and the fromPage tag, before the reply event
            // is reported.
            FeedCommentDialog dlg = new FeedCommentDialog(getContext(), feedItem.getProviderPersister().getView(comment).setEnabled(false).setSourceId("4").setCommentTag(fromPage));
            dlg.show();
            ReportUtils.reportCommEvent("mood", null, "mooddetailPage", null, null, null, "replycomment", null, null, comment.mFromUid, null, null, null, null);
        }
    }

    /**
     * Colour applied only to the replied-to nickname inside the body text.
     */
    private static final int REPLY_COLOR = Color.parseColor("#5541E6");

    /**
     * Installs the row click and body long-press handlers when a feed is given, and removes both
     * when it is null.
     */
    public void setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;

        if (this.feedItem != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    showReplyDialog();
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });

            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    QAPMActionInstrumentation.onLongClickEventEnter(v, this);
                    // Passes the current comment field, so the menu acts on the comment bound at
                    // press time.
                    boolean handled = showCommentMenu(v, FeedCommentView.this.feedItem, comment);
                    QAPMActionInstrumentation.onLongClickEventExit();
                    return handled;
                }
            });
        }else{
            setOnClickListener(null);
            contentView.setOnLongClickListener(null);
        }
    }

    /**
     * Returns true on every path, including a missing feed or comment, so the long press is always
     * consumed and no click follows it.
     */
    private boolean showCommentMenu(View v, final FeedItem feed, final FeedItem.Comment comment) {

        if (feed == null || comment == null) {
            return true;
        }

        ChatMenuPopup popup = new ChatMenuPopup();
        ChatMenuList menuList = new ChatMenuList();

        ChatMenuItem menuItem = new ChatMenuItem();
        menuList.addItem(menuItem);
        // The menu item id is the string resource id itself, which is what the popup click handler
        // compares v.getId() against.
        if (selfUid.equals(comment.mFromUid)) {
            menuItem.setId(R.string.button_delete);
            menuItem.setTitle(getResources().getString(R.string.button_delete));
        } else {
            menuItem.setId(R.string.chat_menu_complaint);
            menuItem.setTitle(getResources().getString(R.string.chat_menu_complaint));
        }

        // Screen coordinates of the pressed view. The popup is shown at its top edge, two thirds
        // across its width: a view at x=100 that is 300 px wide puts the popup at x=300.
        int[] position = new int[2];
        v.getLocationOnScreen(position);

        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Delete sends a request keyed by the feed key and comment id. Only on success is
                // the comment removed from the feed and a CommentTarget with code 1 posted.
                // Complaint sends the feed, comment, author uid and the current body text.
                if (v.getId() == R.string.button_delete) {
                    new DelCommentCommand(feed.createKey(), comment.mId).send(new FollowCallbacks.Callback<Boolean>() {
                        @Override
                        public void onFailure(long retCode, String msg) {

                        }

                        @Override
                        public void onSuccess(Boolean data) {
                            feed.removeComment(comment);
                            CommentTarget eventTarget = new CommentTarget(1, feed, comment);
                            EventBus.getDefault().post(eventTarget);
                        }
                    });
                } else if (v.getId() == R.string.chat_menu_complaint) {
                    //举报
                    new FeedComplain((FragmentActivity) getContext()).complainComment(feed, comment).setUid(comment.mFromUid).setSource(contentView.getText().toString()).sendRequest(null);
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        popup.show(v, menuList, position[0] + (int) (v.getWidth() * 2 / 3F), position[1], ChatMenuPopup.STYLE_DEFAULT);

        return true;
    }
}
