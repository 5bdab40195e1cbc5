/*
 * Builds the shared frame of a chat message row: nickname, avatar, send-status icon, an optional
 * timestamp and a bubble-backed content view that subclasses supply through createContentView and
 * fill in bindMessageContent. The constructor wires the views and computes padding and maximum
 * width once. Each bind then picks the bubble background and lays the row out on the left or
 * right, depending on whether the message is the user's own. Taps, long presses and menu items
 * lead to resend, profile, reply, complaint, block and timed-ban actions, most of them through the
 * ChatRoomManager singleton and chatPage.
 */
package com.tencent.kapu.chat.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.common.log.Logger;
import com.tencent.hms.ChatManager;
import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSException;
import com.tencent.hms.HMSResult;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSMessageStatus;
import com.tencent.hms.message.HMSPlainMessage;
import com.tencent.hms.profile.HMSUserInSession;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.chat.ChatBubbleResources;
import com.tencent.kapu.chat.ChatMessageAdapter;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.chat.ComplainFragment;
import com.tencent.kapu.chat.list.ChatEntry;
import com.tencent.kapu.chat.list.MessageEntry;
import com.tencent.kapu.chat.menu.ChatMenuItem;
import com.tencent.kapu.chat.menu.ChatMenuList;
import com.tencent.kapu.dialog.ProfileDialog;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import proto.ChatProto.HMSMessageBuilder;
import proto.ChatProto.UserBusinessBuffer;
import proto.chatroom.AdminBanRequest;
import proto.chatroom.AdminBanResponse;

/**
 * 气泡的公共功能
 */
@QAPMInstrumented
public abstract class BubbleChatItemBuilder extends ChatItemViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private TextView nickText;
    private ImageView avatar;
    private ImageView statusIcon;
    private View content;

    private int contentPadding = 0;
    private TextView timestamp;
    protected int maxWidth;

    public BubbleChatItemBuilder(Context context, View container, ChatMessageAdapter adapter,
                                 BaseChatPie chatPage, HMSSession.Type type, ChatItemGestureListener gestureListener) {
        super(context, container, adapter, chatPage, type, gestureListener);

        // initViews runs during super-class construction, so a subclass's createContentView
        // executes before that subclass's own field initializers have run.
        initViews((ViewGroup) container, gestureListener);
    }

    protected void initViews(ViewGroup container, ChatItemGestureListener gestureListener) {
        nickText = container.findViewById(R.id.chat_item_nick_tv);
        avatar = container.findViewById(R.id.chat_item_avatar);
        statusIcon = container.findViewById(R.id.chat_item_status);
        timestamp = container.findViewById(R.id.chat_item_timestamp_tv);
        // Padding must be computed before computeMaxWidth, because the maximum width subtracts
        // contentPadding.
        computeContentPadding();
        maxWidth = computeMaxWidth();
        // The subclass-supplied view is inserted at child index 0 below the nickname and takes the
        // chat_item_content id, which the avatar and status-icon rules later align against.
        content = createContentView(container, gestureListener);
        if (content != null) {
            content.setId(R.id.chat_item_content);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.chat_item_nick_tv);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);

            int marginTop = context.getResources().getDimensionPixelSize(R.dimen
                    .chat_item_text_margin_vertical);
            lp.setMargins(0, marginTop, 0, 0);
            // Index 0 puts the content first in the container's child order, so it is drawn
            // beneath views added later, such as a lazily created timestamp.
            container.addView(content, 0, lp);

            // Long presses and touches on the bubble go to the gesture listener, while nickname,
            // avatar and status icon report to this class's own onClick and onLongClick.
            content.setOnLongClickListener(gestureListener);

            content.setOnTouchListener(gestureListener);
        }

        nickText.setOnClickListener(this);
        avatar.setOnClickListener(this);
        nickText.setOnLongClickListener(this);
        avatar.setOnLongClickListener(this);
        statusIcon.setOnClickListener(this);
    }

    @Override
    public void bind(HMSMessage msg, int pos) {
        // The cast assumes every message bound here is an HMSPlainMessage; any other subtype
        // throws ClassCastException.
        HMSPlainMessage message = (HMSPlainMessage) msg;
        // Group and chat-room rows show the sender's name, avatar and a level-based bubble. C2C
        // rows hide the nickname as INVISIBLE, which keeps its space, and the avatar as GONE,
        // which removes it, and use a BubbleDrawable whose argument follows isMine.
        if (type != HMSSession.Type.C2C) {
            nickText.setText(BubbleChatItemBuilder.getSenderName(message));
            content.setBackgroundDrawable(getBubbleBackground(getStatusLevel(message)));
            loadAvatar(message);
            nickText.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
        } else {
            nickText.setVisibility(View.INVISIBLE);
            avatar.setVisibility(View.GONE);
            if (message.isMine()) {
                content.setBackgroundDrawable(new BubbleDrawable(true));
            } else {
                content.setBackgroundDrawable(new BubbleDrawable(false));
            }
        }
        // Layout runs before bindMessageContent, so the subclass fills a view whose padding and
        // alignment are already set for this message's side and status.
        if (message.isMine()) {
            layoutRight(message.getStatus());
        } else {
            layoutLeft(message.getStatus());
        }

        bindMessageContent(message);
    }

    protected abstract void bindMessageContent(HMSMessage message);

    @Override
    public void updateStatus(boolean showTimestamp, CharSequence time) {
        showTimestamp(showTimestamp, time);
    }

    /**
     * Resubmits the message through ChatRoomManager; on failure the exception code goes to
     * ChatUtils.handleSendError together with the session type, and success needs no action here.
     */
    protected void resendLocalMessage(HMSMessage message) {
        if (message != null) {
            ChatRoomManager.getInstance().sendLocalMessage(message, new ChatManager.IMessageCallback() {
                @Override
                public void onSuccess(HMSMessage message) {
                }

                @Override
                public void onFail(HMSException exception) {
                    int code = exception.getCode();
                    ChatUtils.handleSendError(context, type, code);
                }
            });
        }
    }

    /**
     * In C2C, padding is the vertical text padding plus 25dp; for example, 10px plus 25dp at
     * density 2 (50px) gives 60px. Other session types use the avatar-padding dimension. The value
     * becomes the bubble's start padding in layoutLeft and is subtracted in computeMaxWidth.
     */
    private void computeContentPadding() {
        int text_padding_vertical = context.getResources()
                .getDimensionPixelSize(R.dimen.chat_item_text_padding_vertical);
        if (type == HMSSession.Type.C2C) {
            contentPadding = text_padding_vertical + ProfileNavigator.dp2px(25f);
        } else {
            contentPadding = context.getResources()
                    .getDimensionPixelSize(R.dimen.chat_item_text_padding_avatar);
        }
    }

    /**
     * Rows are reused for both sides, so each rule for this side is set and the opposite one is
     * cleared with addRule(rule, 0). Otherwise a row that once showed a right-side message would
     * keep both parent alignments.
     */
    private void layoutLeft(HMSMessageStatus status) {
        //avatar
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.chat_item_content);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.setMarginStart(context.getResources().getDimensionPixelSize(R.dimen.chat_item_avatar_margin));
        lp.setMarginEnd(0);

        // nick name
        RelativeLayout.LayoutParams nickLp = (RelativeLayout.LayoutParams)
                nickText.getLayoutParams();
        // Reads the timestamp's current visibility, so the BELOW rule reflects whatever state the
        // most recent showTimestamp call left.
        if (timestamp != null && timestamp.getVisibility() == View.VISIBLE) {
            nickLp.addRule(RelativeLayout.BELOW, R.id.chat_item_timestamp_tv);
        }
        nickLp.setMarginStart(context.getResources()
                .getDimensionPixelSize(R.dimen.chat_item_text_padding_avatar));
        nickLp.setMarginEnd(0);
        nickLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nickLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

        //content
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) content.getLayoutParams();
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        int text_padding_vertical = context.getResources()
                .getDimensionPixelSize(R.dimen.chat_item_text_padding_vertical);

        // Only C2C content is placed directly below the timestamp. In other sessions the content
        // already sits below the nickname, which is itself pushed below the timestamp.
        if (type == HMSSession.Type.C2C) {
            if (timestamp != null && timestamp.getVisibility() == View.VISIBLE) {
                contentLp.addRule(RelativeLayout.BELOW, R.id.chat_item_timestamp_tv);
            }
            // C2C left bubble padding is start = contentPadding, top = vertical + 20dp, end = 1.5
            // × vertical and bottom = vertical + 25dp; with vertical 10px, the end padding is
            // 15px.
            int textTopPadding = text_padding_vertical + ProfileNavigator.dp2px(20f);
            int textBottomPadding = text_padding_vertical + ProfileNavigator.dp2px(25f);
            content.setPadding(contentPadding, textTopPadding,
                    (int) (text_padding_vertical * 1.5f), textBottomPadding);
        } else {
            int text_padding_empty = context.getResources()
                    .getDimensionPixelSize(R.dimen.chat_item_text_padding_empty);
            content.setPadding(contentPadding, text_padding_vertical,
                    text_padding_empty, text_padding_vertical);
        }

        updateStatusIcon(false, status);
    }

    /**
     * Mirrors layoutLeft: avatar, nickname and content align to the parent's right edge, and the
     * left-side rules are cleared.
     */
    private void layoutRight(HMSMessageStatus status) {
        //avatar
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.chat_item_content);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        lp.setMarginStart(0);
        lp.setMarginEnd(context.getResources().getDimensionPixelSize(R.dimen.chat_item_avatar_margin));
        // nick name
        RelativeLayout.LayoutParams nickLp = (RelativeLayout.LayoutParams)
                nickText.getLayoutParams();
        if (timestamp != null && timestamp.getVisibility() == View.VISIBLE) {
            nickLp.addRule(RelativeLayout.BELOW, R.id.chat_item_timestamp_tv);
        }
        nickLp.setMarginEnd(context.getResources()
                .getDimensionPixelSize(R.dimen.chat_item_text_padding_avatar));
        nickLp.setMarginStart(0);
        nickLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nickLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        //content
        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) content
                .getLayoutParams();
        int text_padding_vertical = context.getResources()
                .getDimensionPixelSize(R.dimen.chat_item_text_padding_vertical);
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        if (type == HMSSession.Type.C2C) {
            if (timestamp != null && timestamp.getVisibility() == View.VISIBLE) {
                contentLp.addRule(RelativeLayout.BELOW, R.id.chat_item_timestamp_tv);
            }
            // The C2C right padding mirrors the left case: the 1.5 × vertical gap moves to the
            // left, and the right gets vertical + 25dp, which equals contentPadding in C2C.
            int textLeftPadding = (int) (text_padding_vertical * 1.5f);
            int textTopPadding = text_padding_vertical + ProfileNavigator.dp2px(20f);
            int textRightPadding = text_padding_vertical + ProfileNavigator.dp2px(25f);
            int textBottomPadding = text_padding_vertical + ProfileNavigator.dp2px(25f);

            content.setPadding(textLeftPadding, textTopPadding, textRightPadding, textBottomPadding);
        } else {
            // For non-C2C own messages, the empty padding sits on the outer left and the avatar
            // padding on the right, the reverse of layoutLeft.
            int text_padding_empty = context.getResources()
                    .getDimensionPixelSize(R.dimen.chat_item_text_padding_empty);
            int text_padding_avatar = context.getResources()
                    .getDimensionPixelSize(R.dimen.chat_item_text_padding_avatar);
            content.setPadding(text_padding_empty, text_padding_vertical,
                    text_padding_avatar, text_padding_vertical);
        }

        updateStatusIcon(true, status);
    }

    /**
     * Picks the display name in priority order: the session remark, then the user's name, then the
     * raw sender string. Only null is skipped, so an empty remark still wins.
     */
    public static String getSenderName(HMSPlainMessage message) {
        String nickName;
        HMSUserInSession userInSession = message.getSenderInfo().getUserInSession();
        if (userInSession != null && userInSession.getRemark() != null) {
            nickName = userInSession.getRemark();
        } else if (message.getSenderInfo().getUser().getName() != null) {
            nickName = message.getSenderInfo().getUser().getName();
        } else {
            nickName = message.getSender();
        }
        return nickName;
    }

    /**
     * A failed send shows the failure icon and an in-progress send shows the loading drawable;
     * every other status hides the icon. Positioning below runs only while the icon is visible.
     */
    private void updateStatusIcon(boolean right, HMSMessageStatus status) {
        if (status.equals(HMSMessageStatus.SEND_FAILED)) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.icon_failed);
        } else if (status.equals(HMSMessageStatus.SENDING)) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(R.drawable.common_loading3);
        } else {
            statusIcon.setVisibility(View.GONE);
        }

        if (statusIcon.getVisibility() == View.VISIBLE) {
            int top = 0;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusIcon.getLayoutParams();
            // C2C centres the icon vertically in the row. Elsewhere the icon is top-aligned with
            // the content and pushed down to centre on it.
            if (type == HMSSession.Type.C2C) {
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_item_content);
                // The content may not have been laid out yet, so it is measured here with an
                // AT_MOST spec whose size, (1 << 30) - 1, is the largest value MeasureSpec's
                // 30-bit size field holds. For example, a measured height of 120px and a status
                // width of 40px give top = 60 - 20 = 40.
                int spec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                content.measure(spec, spec);
                top = content.getMeasuredHeight() / 2 - context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_item_status_content_width) / 2;
            }
            // Own messages put the icon left of the bubble with an end margin; others put it right
            // of the bubble with a start margin. The opposite anchor is cleared each time.
            if (right) {
                lp.addRule(RelativeLayout.RIGHT_OF, 0);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.chat_item_content);
                int margin = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_item_status_content_margin);
                lp.setMargins(0, top, margin, 0);
            } else {
                lp.addRule(RelativeLayout.LEFT_OF, 0);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.chat_item_content);
                int margin = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_item_status_content_margin);
                lp.setMargins(margin, top, 0, 0);
            }
        }
    }

    /**
     * The timestamp view is created lazily on the first show and appended to the container; later
     * calls only toggle visibility and text, and hiding before creation does nothing.
     */
    private void showTimestamp(boolean show, CharSequence time) {
        if (show) {
            if (timestamp == null) {
                timestamp = new TextView(context);
                timestamp.setId(R.id.chat_item_timestamp_tv);
                timestamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_item_timestamp_size));
                timestamp.setTextColor(context.getResources()
                        .getColor(R.color.chat_item_timestamp));
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int topMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_item_timestamp_top_margin);
                int bottomMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.chat_item_timestamp_bottom_margin);
                lp.setMargins(0, topMargin, 0, bottomMargin);
                container.addView(timestamp, lp);
            }
            timestamp.setVisibility(View.VISIBLE);
            timestamp.setText(time);
        } else if (timestamp != null) {
            timestamp.setVisibility(View.GONE);
        }
    }

    protected abstract View createContentView(View container, ChatItemGestureListener gestureListener);

    /**
     * A gender value of 1 in the sender's UserBusinessBuffer selects the male default avatar. A
     * missing buffer or any other value selects the female default, which is used as Glide's sized
     * placeholder.
     */
    private void loadAvatar(HMSPlainMessage message) {
        String avatarURL = message.getSenderInfo().getUser().getAvatar();
        UserBusinessBuffer extra = (UserBusinessBuffer) message.getSenderInfo().getUser().getBusinessBuffer();
        boolean male = false;
        if (extra != null) {
            male = extra.getGender() == 1;
        }
        int resID;
        if (male) {
            resID = R.drawable.chat_avatar_man_default;
        } else {
            resID = R.drawable.chat_avatar_woman_default;
        }


        // With no avatar URL, the default drawable is loaded as the image itself, and chatPage is
        // asked to show its avatar guide.
        if (!TextUtils.isEmpty(avatarURL)) {
            Glide
                    .with(context)
                    .load(avatarURL)
                    .apply(GlideOptions.sizedOptions(resID))
                    .into(avatar);
        } else {
            Glide
                    .with(context)
                    .load(resID)
                    .apply(GlideOptions.sizedOptions(resID))
                    .into(avatar);
            chatPage.showAvatarGuide();
        }

    }

    /**
     * The message is looked up from the clicked view by getMessage. The QAPM enter and exit calls
     * bracket the handler so that the instrumentation sees the complete click.
     */
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        final HMSMessage message = getMessage(v);
        switch (id) {
            // Tapping the status icon resends. It is visible only for failed or sending messages,
            // and both cases reach resendLocalMessage.
            case R.id.chat_item_status:
                resendLocalMessage(message);
                break;
            case R.id.chat_item_avatar:
            case R.id.chat_item_nick_tv:
                onAvatarClick(message);
                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Only avatar and nickname long presses can be consumed: the result is chatPage.isReplyable
     * for that message. All other ids return false, which leaves the event to other handlers.
     */
    @Override
    public boolean onLongClick(View v) {
        QAPMActionInstrumentation.onLongClickEventEnter(v, this);
        final int id = v.getId();
        final HMSMessage message = getMessage(v);
        boolean replyable = false;
        switch (id) {
            case R.id.chat_item_avatar:
            case R.id.chat_item_nick_tv:
                replyable = chatPage.isReplyable(message);
                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onLongClickEventExit();
        return replyable;
    }

    /**
     * Reply is always offered. Complaint is added only for another user's message inside a
     * MessageEntry. The three ban durations are added on top only in a chat room where the current
     * user is an admin.
     */
    @Override
    public ChatMenuItem[] getMenuItems(View v, ChatEntry item) {
        ChatMenuList menuList = new ChatMenuList();
        menuList.add(R.id.chat_menu_reply, context.getString(R.string.chat_menu_reply));
        // 添加举报
        if (item instanceof MessageEntry) {
            HMSMessage message = ((MessageEntry) item).getMessage();
            if (message != null && !message.isMine()) {
                menuList.add(R.id.chat_menu_complaint, context.getString(R.string.chat_menu_complaint));
                if (chatPage.sessionType == HMSSession.Type.CHAT_ROOM
                        && ChatRoomManager.getInstance().isAdmin()) {
                    String chat_menu_forbid_low = context.getResources()
                            .getString(R.string.chat_menu_forbid_low);
                    String chat_menu_forbid_middle = context.getResources()
                            .getString(R.string.chat_menu_forbid_middle);
                    String chat_menu_forbid_high = context.getResources()
                            .getString(R.string.chat_menu_forbid_high);
                    menuList.add(R.id.chat_menu_forbid_low, chat_menu_forbid_low);
                    menuList.add(R.id.chat_menu_forbid_middle, chat_menu_forbid_middle);
                    menuList.add(R.id.chat_menu_forbid_high, chat_menu_forbid_high);
                }
            }
        }

        return menuList.toArray();
    }

    @Override
    public void onMenuItemClicked(int id, Context context, HMSMessage message) {
        switch (id) {
            case R.id.chat_menu_reply:
                if (chatPage != null) {
                    chatPage.onReplyMenuClick(message);
                }
                break;
            // Opens ComplainFragment in CmShowActivity with FLAG_ACTIVITY_CLEAR_TOP. The bundle
            // carries the sender uid, session id, session_type 2 for chat rooms (else 0), source
            // "world" or "c2c", and content as the name plus a full-width colon plus the message
            // text.
            case R.id.chat_menu_complaint:
                Logger.debug("ChatItemBuilder_Bubble", 2, "onMenuItemClicked complaint");
                Intent intent = new Intent(context, CmShowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle data = new Bundle();
                HMSPlainMessage plainMessage = (HMSPlainMessage) message;
                String toUid = plainMessage.getSenderInfo().getUser().getUid();
                data.putString("toUid", toUid);
                String sessionId = chatPage.sessionId;
                data.putString("sessionId", sessionId);
                data.putInt("session_type",
                        chatPage.sessionType == HMSSession.Type.CHAT_ROOM ? 2 : 0);
                data.putString("content",
                        BubbleChatItemBuilder.getSenderName(plainMessage) + "：" + ChatUtils.getText(message));
                data.putString("source",
                        chatPage.sessionType == HMSSession.Type.CHAT_ROOM ? "world" : "c2c");
                CmShowFragmentInfo.addFragmentInfoWithData(intent, ComplainFragment.class,
                        false, data);
                JumpUtils.startIntent(context, intent);
                // The report uses the session's sid, or an empty string when chatPage.session is
                // null.
                ChatUtils.reportEvent(chatPage, "touSu", null, toUid, null,
                        null, chatPage.session == null ? "" : chatPage.session.getSid(),
                        null);

                break;
            // Ban lengths are given in seconds: low = 900 (15 minutes), middle = 1800 (30 minutes)
            // and high = 86400 (one day).
            case R.id.chat_menu_forbid_low:
                forbidUser(message, 15 * 60);
                break;
            case R.id.chat_menu_forbid_middle:
                forbidUser(message, 30 * 60);
                break;
            case R.id.chat_menu_forbid_high:
                forbidUser(message, 24 * 60 * 60);
                break;
            // Blocking adds the sender to the blacklist through shieldUser.
            case R.id.chat_menu_shield:
                shieldUser(message);
                break;
            default:
                break;
        }
    }


    /**
     * Despite its name, myUid holds the message sender's uid, which is the profile that the dialog
     * opens. Any exception, such as a null session after the dialog has been shown, is caught and
     * logged, so only the report is skipped.
     */
    private void onAvatarClick(HMSMessage message) {
        if (!(message instanceof HMSPlainMessage)) {
            return;
        }

        try {
            String myUid = ((HMSPlainMessage) message).getSenderInfo().getUser().getUid();
            new ProfileDialog(context, myUid, 0).show();

            String sessionId = this.chatPage.session.getSid();
            ChatUtils.reportEvent(this.chatPage, "clickTouXiang", null, myUid, null,
                    null, sessionId, null);
        } catch (Exception e) {
            Logger.error("ChatItemBuilder_Bubble", 1, "onAvatarClick err:", e);
        }
    }

    /**
     * Reads the bubble id from the message's custom payload and accepts it only in the range 1..7.
     * A missing payload or an out-of-range id falls back to 1, so bubbleId 9 or 0 becomes 1, while
     * 4 stays 4.
     */
    public int getStatusLevel(HMSMessage hmsMessage) {
        int status = 1;
        HMSMessageBuilder builder = ChatUtils.getCustomPayload(hmsMessage);
        if (builder != null) {
            int level = builder.getBubbleId();
            if (level >= 1 && level <= 7) {
                status = level;
            }
        }
        return status;
    }

    /**
     * The level is 1-based, so level 1 uses bubbleDrawableIds[0]. Callers pass the output of
     * getStatusLevel, which keeps the index in 0..6.
     */
    public Drawable getBubbleBackground(int level) {
        Drawable drawable = context.getResources().getDrawable(ChatBubbleResources.bubbleDrawableIds[level - 1]);
        return drawable;
    }

    /**
     * Width left for the bubble is the screen width minus one status-icon width, two status
     * margins, two input margins and contentPadding. The cast requires the context to be an
     * Activity.
     */
    private int computeMaxWidth() {
        int maxWidth = DisplayUtil.getScreenWidth((Activity) context) - context.getResources()
                .getDimensionPixelSize(R.dimen.chat_item_status_content_width)
                - context.getResources().getDimensionPixelSize(R.dimen.chat_item_status_content_margin)
                * 2
                - context.getResources().getDimensionPixelSize(R.dimen.chat_input_margin) * 2
                - contentPadding;


        int text_size = context.getResources()
                .getDimensionPixelSize(R.dimen.chat_item_text_size);
        // Rounds the width down to a whole multiple of the text size, then subtracts 8dp. For
        // example, 1080 - 40 - 20 - 40 - 60 = 920; with text size 42, 920 / 42 = 21, giving 882,
        // and 8dp at density 2 brings it to 866.
        if (text_size > 0) {
            maxWidth = maxWidth / text_size * text_size;
        }
        return maxWidth - DisplayUtil.dpToPx(context, 8.0f);
    }

    public void shieldUser(final HMSMessage message) {
        if (message instanceof HMSPlainMessage) {
            final String myUid = ((HMSPlainMessage) message).getSenderInfo().getUser().getUid();
            // The true flag adds the sender to the blacklist. Success refreshes the cached list
            // and shows the group-complaint tip; failure logs the code and message and shows the
            // error tip.
            ChatRoomManager.getInstance().addOrRemoveBlack(myUid, true, new ChatManager.IHMSResultCallback() {
                @Override
                public void onSuccess(HMSResult.Success success) {
                    ChatRoomManager.getInstance().updateBlackList();
                    ChatUtils.showToastInMain(context,Toast.LENGTH_SHORT,context.getResources().getString
                            (R.string.chat_complaint_tips_group));

                }

                @Override
                public void onFail(HMSException exception) {
                    Logger.error("ChatItemBuilder_Bubble",
                            1,
                            "shield error:",
                            exception.getCode(),
                            ",msg:",
                            exception.getMessage()
                    );
                    ChatUtils.showToastInMain(context,Toast.LENGTH_SHORT,context.getResources().getString
                            (R.string.chat_complaint_tips_error));

                }
            });
        }
    }

    /**
     * Sends an AdminBanRequest with the sender's uid, the message text and the duration as the
     * "chatroom.AdminBann" request bytes. The result arrives asynchronously in the callback.
     */
    public void forbidUser(HMSMessage message, final int forbidSeconds) {
        if (message instanceof HMSPlainMessage) {
            String myUid = ((HMSPlainMessage) message).getSenderInfo().getUser().getUid();
            final String content = ChatUtils.getText(message);
            if (Logger.isDebugEnabled()) {
                Logger.log("ChatItemBuilder_Bubble", 2,
                        "forbid, forbidSeconds:",
                        forbidSeconds
                );
            }
            AdminBanRequest request = AdminBanRequest.newBuilder()
                    .setUid(myUid)
                    .setContent(content)
                    .setForbidSeconds(forbidSeconds)
                    .build();
            ChatRoomManager.getInstance().sendWnsReq("chatroom.AdminBann", request.toByteArray(), new ChatManager.IWnsReqCallback() {
                @Override
                public void onResponse(boolean isSuccess, byte[] data, int error) {
                    try {
                        String tipText = null;
                        // Only a successful transport, error 0 and a parsed ret of 1 count as
                        // success with the admin tip. Every other outcome, including non-1 ret
                        // values, falls through to the error tip.
                        if (isSuccess && error == 0) {
                            AdminBanResponse resp = AdminBanResponse
                                    .parseFrom(data);
                            if (resp.getRet() == 1) {
                                tipText = context.getResources().getString(R.string.chat_complaint_tips_admin);
                            } else {
                                Logger.error("ChatItemBuilder_Bubble", 1,
                                        "forbid succ:" + isSuccess + ",code:" + error, ", ret:", resp.getRet());
                            }
                        }
                        if (TextUtils.isEmpty(tipText)) {
                            tipText = context.getResources().getString(R.string.chat_complaint_tips_error);
                        }

                        Logger.info("ChatItemBuilder_Bubble",
                                1,"forbid succ:" + isSuccess + ",code:" + error);

                        ChatUtils.showToastInMain(context,Toast.LENGTH_SHORT,tipText);
                    } catch (Exception e) {
                        Logger.exception("ChatItemBuilder_Bubble", 1, e);
                    }
                }
            });
        }

    }
}
