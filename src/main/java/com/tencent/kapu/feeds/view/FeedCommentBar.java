/*
 * Shows a comment composer bar, with avatar, text field, a mood/keyboard switch and a send button,
 * that mirrors a CommentComposerModel. The bar registers a java.util.Observer on its model and, on
 * each notification, copies the avatar image, enabled state, text, reply hint and send
 * availability into its views. The observer is added on attach or when a model is set, and removed
 * on detach or replacement; attaching without a model creates a new one. Tapping the switch or the
 * text field opens a shared FeedCommentDialog built from getProvider(), while send publishes
 * through the bar's own model and clears it.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.publish.FeedsAvatarCreator;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

import java.util.Observable;
import java.util.Observer;

public class FeedCommentBar extends RelativeLayout implements FeedsAvatarCreator.AvatarUpdateListener {
    private ImageView switchButton;
    private ImageView sendButton;
    private AppCompatEditText contentEdit;
    private FeedCommentAvatarView avatarView;

    /**
     * The bar observes and publishes through provider only; delegateProvider, when set, is what
     * getProvider returns for the dialog and the enabled toggle.
     */
    private CommentComposerModel provider;
    private CommentComposerModel delegateProvider;
    /**
     * Last enabled state applied to the switch icon, so the icon is swapped only when that state
     * changes.
     */
    boolean moodMode;
    /**
     * A single dialog instance is reused across taps until it is dismissed.
     */
    private FeedCommentDialog dialog;

    public FeedCommentBar(Context context) {
        super(context);

        initViews();
    }

    public FeedCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public AppCompatEditText getContentView() {
        return contentEdit;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.feeds_comment_bar, this);

        contentEdit = (AppCompatEditText) findViewById(R.id.feeds_comment_bar_content);
        avatarView = (FeedCommentAvatarView) findViewById(R.id.feeds_comment_bar_avatar);
        switchButton = (ImageView) findViewById(R.id.feeds_comment_bar_switch);
        sendButton = (ImageView) findViewById(R.id.feeds_comment_bar_send);

        switchButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        contentEdit.setOnClickListener(clickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Detaching removed the observer, so an existing model is registered again and pushed into
        // the views at once, catching changes made while the bar was detached.
        if (provider == null) {
            setProvider(new CommentComposerModel());
        } else {
            provider.addObserver(providerObserver);
            providerObserver.update(provider, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Dismissing here means no dialog stays open once the bar leaves its window.
        if (provider != null) {
            provider.deleteObserver(providerObserver);
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setProvider(CommentComposerModel provider) {
        // Setting the same model again does nothing; otherwise the old model loses the observer
        // before the new one gains it, and the views are synced right away. Passing null only
        // unregisters.
        if (this.provider != provider) {
            if (this.provider != null) {
                this.provider.deleteObserver(providerObserver);
            }

            this.provider = provider;

            if (this.provider != null) {
                this.provider.addObserver(providerObserver);
                providerObserver.update(this.provider, null);
            }
        }
    }

    public CommentComposerModel getProvider() {
        return delegateProvider != null ? delegateProvider : provider;
    }

    public void setDelegateProvider(CommentComposerModel provider) {
        delegateProvider = provider;
    }

    private FeedCommentDialog obtainDialog(CommentComposerModel provider) {
        // The provider argument is used only when a new dialog is built; an existing dialog keeps
        // the model it was created with.
        if (dialog == null) {
            dialog = new FeedCommentDialog(getContext(), provider);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field lets the next tap build a fresh dialog instead of reusing
                    // a dismissed one.
                    FeedCommentBar.this.dialog = null;
                }
            });
        }

        return dialog;
    }

    /**
     * Unlike obtainDialog, this attaches no dismiss listener to the supplied dialog.
     */
    void setFeedCommentDialog(FeedCommentDialog dialog) {
        this.dialog = dialog;
    }

    private Observer providerObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            // Notifications from any model other than the current provider are ignored.
            if (observable == provider) {
                avatarView.setBitmap(provider.image);

                if (moodMode != provider.enabled) {
                    // enabled true shows the keyboard icon, and false shows the mood icon.
                    if (provider.enabled) {
                        switchButton.setImageDrawable(
                                getContext().getResources().getDrawable(R.drawable.feeds_comment_keyboard));
                    } else {
                        switchButton.setImageDrawable(
                                getContext().getResources().getDrawable(R.drawable.feeds_comment_mood));
                    }

                    moodMode = provider.enabled;
                }

                Editable text = contentEdit.getEditableText();
                // The editable is rewritten only when the model's text differs from it, so
                // identical text is not cleared and re-appended.
                if (!provider.text.equals(text.toString())) {
                    text.clear();
                    text.append(provider.text);

                    if (Logger.isDebugEnabled()) {
                        Logger.log("FeedCommentBar", 2, "updateText: ", provider.text
                                , " from ", FeedCommentBar.this);
                    }
                }

                // With no reply target the generic hint is shown; otherwise the reply prefix, the
                // target's nickname and a colon.
                if (TextUtils.isEmpty(provider.targetUid)) {
                    contentEdit.setHint(R.string.mood_feeds_comment_hint);
                } else {
                    contentEdit.setHint(getResources().getString(R.string.mood_feeds_comment_reply) + provider.nickname + ":");
                }
                sendButton.setEnabled(provider.hasText);
            }
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket every branch of the click handling for
            // instrumentation.
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.feeds_comment_bar_switch:
                    // setEnabled is called on getProvider(), which may be the delegate, with the
                    // negation of provider's state, and its return value becomes the dialog's
                    // model.
                    obtainDialog(getProvider().setEnabled(!provider.enabled)).show();
                    ReportUtils.reportCommEvent("mood", null, "commentPage", null, null, null, "clickface", null, null, null, null, null, null, null);
                    break;
                case R.id.feeds_comment_bar_send:
                    // Publishing uses the bar's own provider, never the delegate, tagged with the
                    // current account's uid, and then clears that model.
                    if (provider != null) {
                        provider.publishComment(AccountManager.getInstance().getUid());
                        provider.clear();
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case R.id.feeds_comment_bar_content:
                    // Tapping the text field always opens the dialog after setting enabled to
                    // false.
                    obtainDialog(getProvider().setEnabled(false)).show();
                    // The report reads the owner from the delegate's feed item, so it is sent only
                    // when a delegate is set.
                    if(delegateProvider!=null){
                        ReportUtils.reportCommEvent("mood", null, "mooddetailPage", null, null, null, "commentbottom", null, null, delegateProvider.getFeedItem().mUserId, null, null, null, null);
                    }
                    break;
            }
            QAPMActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onAvatarUpdated(int index) {
        if (provider != null) {
            // Only an update for the avatar index the model currently holds triggers a reload; the
            // posted runnable reads imageIndex again when TaskExecutor runs it.
            if (provider.imageIndex == index) {
                TaskExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        provider.loadImageAt(provider.imageIndex);
                    }
                });
            }
        }
    }
}
