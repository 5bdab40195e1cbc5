/*
 * Shows a comment input for one feed item, sends the typed comment to the server and broadcasts
 * the result. Callers set the feed with setFeedDisplay, and optionally setFromType and
 * replayAssess for a reply, before the user sends, because sending and reporting read feedDisplay.
 * Typed text passes through a TextWatcher that collapses blank lines and toggles the send button.
 * onClick then has addAssess pack it into a PublishCmtReq sent through WnsRequestSender.
 * mUIObserver turns a matching response into a local CmtDisplay, bumps the feed's comment count
 * and posts a FeedActionEvent on the EventBus. Hiding the keyboard closes the dialog, and unsent
 * text is kept in mInputStr for the next show.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.fragment.WorksPreviewFragment;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.ssomodel.assess.CmtDisplay;
import com.tencent.kapu.ssomodel.assess.PublishCmtReq;
import com.tencent.kapu.ssomodel.assess.PublishCmtRsp;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.DisplayUtil;
import com.tencent.util.net.NetworkUtil;
import com.tencent.view.SoftKeyboardScrollView;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.greenrobot.eventbus.EventBus;

@QAPMInstrumented
public class AssessInutDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Draft text saved when the root view is tapped or the keyboard hides; show() puts it back
     * into the input, so an unsent comment survives reopening.
     */
    private String mInputStr = "";
    private EditText mAssessInputTV;
    private TextView mAssessSendButton;
    private LinearLayout mAssessLayout;
    /**
     * Id of the comment being replied to, set by replayAssess; it is reset to empty after each
     * send so the next send does not carry the previous reply target.
     */
    private String ref_id;
    /**
     * Set once a send starts; the keyboard-hidden callback reads it to choose dismiss() over
     * cancel(), so a completed send closes without running cancel listeners.
     */
    private volatile boolean mSendClicked;
    /**
     * Source code passed through WorksPreviewFragment.reportFromType for the send report; stays -1
     * unless setFromType is called.
     */
    private int mFromType = -1;

    private FeedDisplay feedDisplay;

    public AssessInutDialog(Context context) {
        super(context, R.style.TransparentDialog);
        // BaseDialog.onCreate and show read these flags, so they are set here before the first
        // show: dark status-bar font, no full-screen window, navigation bar left visible.
        mDarkFont = true;
        fullScrren = false;
        hideNavigationBar = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, 2, "onCreate");
        // Resize mode makes the window shrink above the soft keyboard instead of being covered by
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_assess_input_layout);
        initView();

    }

    /**
     * Must be called before a send: onClick and the response handler read feedDisplay.id and
     * author_id and update cmt_cnt.
     */
    public AssessInutDialog setFeedDisplay(FeedDisplay feedDisplay) {
        this.feedDisplay = feedDisplay;
        return this;
    }

    public AssessInutDialog setFromType(int fromType) {
        this.mFromType = fromType;
        return this;
    }

    @Override
    public int getStatuBarColor() {
        return 0;
    }

    @Override
    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initView() {
        View view = findViewById(R.id.root_view);
        // Below API 23 the root view is made to fit system windows; from API 23 up it is left as
        // the layout defines.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setFitsSystemWindows(true);
        }
        // Tapping the root view saves the draft and cancels the dialog, see onClick.
        view.setOnClickListener(this);

        mAssessSendButton = findViewById(R.id.send_assess);
        // Starts disabled; mTextWatcher enables it once the field holds any text.
        mAssessSendButton.setEnabled(false);
        mAssessSendButton.setOnClickListener(this);

        mAssessLayout = findViewById(R.id.assess_layout);
        mAssessLayout.setVisibility(View.VISIBLE);
        mAssessInputTV = findViewById(R.id.input_content);
        mAssessInputTV.addTextChangedListener(mTextWatcher);

        SoftKeyboardScrollView softKeyboardScrollView = findViewById(R.id.softKeyboardScrollView);
        softKeyboardScrollView.setSoftKeyboardChangedListener(new SoftKeyboardScrollView.SoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {
                mAssessLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardHidden() {
                //键盘收缩
                mInputStr = mAssessInputTV.getText().toString().trim();
                // Closing the keyboard always ends the dialog: the draft is saved just above, then
                // dismiss() runs after a send and cancel() otherwise, so cancel listeners fire
                // only for abandoned input.
                mAssessLayout.setVisibility(View.INVISIBLE);

                if (mSendClicked) {
                    dismiss();
                } else {
                    cancel();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.root_view:
                // Saves the trimmed draft before cancelling so show() can restore it.
                mInputStr = mAssessInputTV.getText().toString().trim();
                cancel();
                break;

            case R.id.send_assess:
                // Whitespace-only input enables the button, because toggleSendButton checks
                // untrimmed text, but fails this trimmed check. For example, three spaces show the
                // empty-content toast instead of sending.
                if (!TextUtils.isEmpty(mAssessInputTV.getText().toString().trim())) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastHelper.makeText(mContext, 0, mContext.getString(R.string.assess_no_net), Toast.LENGTH_SHORT).showToast();
                        // The early return must still close the instrumentation call opened at the
                        // top of onClick.
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }
                    DisplayUtil.hideSoftInput(mAssessInputTV);
                    // Makes the keyboard-hidden callback dismiss rather than cancel.
                    mSendClicked = true;
                    // addAssess reads the text from the field, so it must run before the field is
                    // cleared below; ref_id is passed first and then reset.
                    addAssess(ref_id);
                    ref_id = "";
                    mAssessInputTV.setText("");
                    // Puts back the default hint, replacing any reply hint set by replayAssess.
                    mAssessInputTV.setHint(R.string.assess_input_tips);

                    // Reports the send with the feed id, author id and the resource type from
                    // getResType; feedDisplay must already be set.
                    ReportUtils.reportCommEventWithCallback("Discover",
                            null,
                            "ContentPage",
                            "CommentBtn",
                            null,
                            String.valueOf(WorksPreviewFragment.reportFromType(mFromType)),
                            "PostComment",
                            null,
                            getResType(feedDisplay),
                            feedDisplay.id,
                            null,
                            null,
                            new ReportUtils.ExtraParams().putExtra(1, feedDisplay.author_id));

                } else {
                    ToastHelper.makeText(mContext, 0, mContext.getString(R.string.assess_content_cannot_empty),
                            Toast.LENGTH_SHORT).showToast();
                }

                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }


    /**
     * Turns the next send into a reply: focuses the input, shows a hint naming the replied-to
     * author, stores the comment id in ref_id and opens the keyboard. It uses views bound in
     * onCreate, so it must be called after the dialog has been created.
     */
    public void replayAssess(CmtDisplay assess) {
        mAssessInputTV.requestFocus();
        mAssessInputTV.setHint(String.format(
                mContext.getString(R.string.assess_replay_assess_tips),
                assess.author_name));
        ref_id = assess.id;
        DisplayUtil.showSoftInput(mAssessInputTV);
    }

    /**
     * Builds a PublishCmtReq from the trimmed field text, the feed id and the reply id, and sends
     * it through WnsRequestSender with mUIObserver as the listener; empty text sends nothing.
     */
    private void addAssess(String ref_id) {
        String assessContent = mAssessInputTV.getText().toString().trim();
        if (!TextUtils.isEmpty(assessContent)) {
            PublishCmtReq addReq = new PublishCmtReq();
            addReq.feed_id = feedDisplay.id;
            addReq.content = assessContent;
            addReq.ref_id = ref_id;
            WnsRequestSender.getInstance().sendRequestJce(
                    true,
                    false,
                    "cmshowar_srf_proxy.Comment_PublishCmt",
                    addReq,
                    PublishCmtRsp.class,
                    mUIObserver);
        }
    }


    @Override
    public void show() {
        super.show();
        // Runs after super.show() because Dialog.show() triggers onCreate on first use, and the
        // input view exists only after that.
        mAssessInputTV.setText(mInputStr);
        mAssessInputTV.requestFocus();
    }

    /**
     * Checks the raw text, so any character, even a space, enables sending.
     */
    private void toggleSendButton(String content) {
        if (!TextUtils.isEmpty(content)) {
            mAssessSendButton.setEnabled(true);
        } else {
            mAssessSendButton.setEnabled(false);
        }
    }

    private WnsRequestListener mUIObserver = new WnsRequestListener() {

        @Override
        public void notifyResult(WnsRequestListener.RequestFlags flags, int reqId, Object requestData, Object responseData) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "mCreateWorksObserver onUISuccess rspObj:" + responseData);
            }
            // Only a PublishCmtReq with a PublishCmtRsp counts as a posted comment; any other
            // result is ignored.
            if (requestData instanceof PublishCmtReq && responseData instanceof PublishCmtRsp) {
                PublishCmtReq req = (PublishCmtReq) requestData;
                PublishCmtRsp rsp = (PublishCmtRsp) responseData;
                // The new comment is assembled locally from the current user's profile and the
                // sent request, with the id returned by the server in cmt_id.
                CmtDisplay cmtDisplay = new CmtDisplay();
                cmtDisplay.author_name = UserInfoManager.getInstance().getCurrentUserInfo().nickname;
                // A fixed literal label is used as the time instead of a timestamp.
                cmtDisplay.time = "刚刚";
                cmtDisplay.author_id = KapuApp.getAppRuntime().getAccountManager().getUid();
                cmtDisplay.avatar_url = UserInfoManager.getInstance().getCurrentUserInfo().figureurl;
                cmtDisplay.content = req.content;
                cmtDisplay.ref_id = req.ref_id;
                cmtDisplay.id = rsp.cmt_id;

                // The count on the shared FeedDisplay is incremented in place and the new total is
                // also carried in the event, so holders of this object and EventBus subscribers
                // both see it.
                feedDisplay.cmt_cnt ++;
                FeedActionEvent event = new FeedActionEvent(5,
                        feedDisplay.id,
                        feedDisplay.author_id,
                        0L,
                        feedDisplay.cmt_cnt,
                        cmtDisplay);
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void notifyEvent(WnsRequestListener.RequestFlags flags, int reqId, long retCode, String errorMsg, Object options) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "onUIFailed retCode:" + retCode + " errMsg:" + errorMsg);
            }
        }

        @Override
        public int getStatus() {
            return 6;
        }
    };

    /**
     * Keeps the send button in step with the text and collapses blank lines while typing.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            toggleSendButton(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String inputContent = mAssessInputTV.getText().toString();
            if (!TextUtils.isEmpty(inputContent)) {
                // Replaces a newline, any whitespace and another newline with a single newline;
                // for example "a\n\n\nb" becomes "a\nb".
                String converStr = inputContent.replaceAll("\\n\\s*\\n", "\n");
                // setText re-enters this watcher; the second pass finds nothing to replace, so
                // this equality check ends the loop. The cursor is then moved to the end.
                if (!TextUtils.isEmpty(converStr) && !converStr.equals(inputContent)) {
                    mAssessInputTV.setText(converStr);
                    mAssessInputTV.setSelection(converStr.length());
                }
            }
        }
    };

    /**
     * Returns "1" when the first resource has type 1, "0" for any other type, and null when there
     * is no feed or the resource list is null or empty.
     */
    private static String getResType(FeedDisplay feedDisplay) {
        if (feedDisplay == null || feedDisplay.res == null || feedDisplay.res.size() <= 0) {
            return null;
        }
        return (feedDisplay.res.get(0).type == 1)
                ? "1" : "0";
    }
}
