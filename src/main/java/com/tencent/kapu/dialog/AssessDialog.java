/*
 * Shows the comments of one feed item in a dialog and lets the user page through, refresh,
 * publish, reply to, like and delete them through WNS requests. setFeedDisplay must be called
 * before show, because onStart runs initData, which sends the first list request with
 * feedDisplay.id. Each reply comes back through mUIObserver. It updates the shared id list and
 * id-to-content map and then calls updateAdapter, which refreshes the list, the count title, the
 * keyboard and the empty-state view. Publish, delete and like also post a FeedActionEvent carrying
 * the current total. Once any reply has arrived, dismiss writes the total back into the feed and
 * resets the paging state for the next show.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.common.log.Logger;
import com.tencent.util.DisplayUtil;
import com.tencent.util.CountFormatter;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.AssessListAdapter;
import com.tencent.kapu.adapter.BaseRecyclerAdapter;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.ssomodel.assess.CmtDisplay;
import com.tencent.kapu.ssomodel.assess.DeleteCmtReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListRsp;
import com.tencent.kapu.ssomodel.assess.LikeCmtReq;
import com.tencent.kapu.ssomodel.assess.LikeCmtRsp;
import com.tencent.kapu.ssomodel.assess.PublishCmtReq;
import com.tencent.kapu.ssomodel.assess.PublishCmtRsp;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.net.NetworkUtil;
import com.tencent.view.SoftKeyboardScrollView;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@QAPMInstrumented
public class AssessDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener, AssessListAdapter.AssessListener, BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnLoadMoreListener {

    private ImageButton mCloseBtn;
    private RecyclerView mAssessRecyclerView;
    private AssessListAdapter mAssessAdapter;
    private LinearLayout mAssessLayout;
    private RelativeLayout mRootLayout;
    private EditText mAssessInputTV;
    private TextView mAssessTitleTv;
    private TextView mAssessSendButton;
    /**
     * Ordered comment ids in display order, with new comments at index 0. The adapter holds this
     * same list object, so it is only cleared and refilled, never reassigned.
     */
    private List<String> mAssessIDLists = new ArrayList<>();
    /**
     * Comment content keyed by id. The adapter reads this same map object, and entries are not
     * removed on delete.
     */
    private Map<String, CmtDisplay> mAssessContent = new HashMap<>();
    private WnsRequestSender mManager = WnsRequestSender.getInstance();
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Paging cursor sent as the request index. A value of 0 marks the next list reply as a first
     * page, which clears the old data.
     */
    private int next_index = 0;
    /**
     * Upper bound from the last list reply. onLoadMore stops requesting once next_index reaches
     * it.
     */
    private int max_index = 0;
    /**
     * Id of the comment being replied to. replayAssess sets it, and it is reset to "" after
     * sending and by updateData, so the next comment is top-level.
     */
    private String ref_id;
    private int total_cnt;
    /**
     * Set by any successful reply while showing. dismiss only writes back and resets state when it
     * is set.
     */
    private boolean needUpdateAssessCnt;
    private Context mContext;
    private FeedDisplay feedDisplay;
    private AccountManager mAccountManager = KapuApp.getAppRuntime().getAccountManager();

    public AssessDialog(Context context) {
        super(context, R.style.TransparentDialog);
        mContext = context;
        mDarkFont = true;
        fullScrren = false;
        hideNavigationBar = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Applies the dialog's own enter and exit animation style to this window.
        window.setWindowAnimations(R.style.AssessDialog);
        Logger.log(TAG, 2, "onCreate");
        setContentView(R.layout.activity_assess_layout);
        initView();
    }

    @Override
    public int getStatuBarColor() {
        return this.getContext().getResources().getColor(R.color.white);
    }

    private void initView() {
        mAssessRecyclerView = (RecyclerView) findViewById(R.id.assess_content);
        ((SimpleItemAnimator) mAssessRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAssessRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Touching the list hides the keyboard. onTouch returns false, so scrolling still works.
        mAssessRecyclerView.setOnTouchListener(this);

        mCloseBtn = (ImageButton) findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
        mRootLayout = (RelativeLayout) findViewById(R.id.root_view);
        mAssessLayout = (LinearLayout) findViewById(R.id.assess_layout);
        mAssessInputTV = (EditText) findViewById(R.id.input_content);
        mAssessInputTV.addTextChangedListener(mTextWatcher);
        mAssessTitleTv = (TextView) findViewById(R.id.assess_count);
        mAssessSendButton = (TextView) findViewById(R.id.send_assess);
        // Stays disabled until the text watcher sees non-empty input.
        mAssessSendButton.setEnabled(false);
        mAssessSendButton.setOnClickListener(this);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.red);
        mRefreshLayout.setOnRefreshListener(this);

        SoftKeyboardScrollView keyboardScrollView = (SoftKeyboardScrollView) findViewById(R.id.softKeyboardScrollView);
        // Lets the input grow to four lines while the keyboard is up and shrinks it back to one
        // when the keyboard hides.
        keyboardScrollView.setSoftKeyboardChangedListener(new SoftKeyboardScrollView.SoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {
                mAssessInputTV.setMaxLines(4);
            }

            @Override
            public void onSoftKeyboardHidden() {
                mAssessInputTV.setMaxLines(1);
            }
        });
    }

    /**
     * Runs on every onStart. The title first shows whatever total_cnt holds (0 on the first show)
     * until the list reply updates it.
     */
    private void initData() {
        mAssessTitleTv.setText(String.format(mContext.getString(R.string.assess_title), CountFormatter.format(total_cnt)));
        mRefreshLayout.setRefreshing(true);
        GetFeedCmtList();
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.send_assess:
                // The text is trimmed here but not in toggleSendButton, so input of only spaces
                // leaves the button enabled and ends in the empty-content toast.
                String assess_input = mAssessInputTV.getText().toString().trim();
                if (!TextUtils.isEmpty(assess_input)) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        String toast_text = mContext.getString(R.string.assess_no_net);
                        ToastHelper.makeText(mContext, 0, toast_text, Toast.LENGTH_SHORT).showToast();
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }
                    DisplayUtil.hideSoftInput(mAssessInputTV);
                    // addAssess reads the input field itself, so it must run before the field is
                    // cleared below. Clearing ref_id afterwards makes the next comment top-level
                    // again.
                    addAssess(ref_id);
                    ref_id = "";
                    mAssessInputTV.setText("");
                    mAssessInputTV.setHint(R.string.assess_input_tips);
                } else {
                    String toast_text = mContext.getString(R.string.assess_content_cannot_empty);
                    ToastHelper.makeText(mContext, 0, toast_text, Toast.LENGTH_SHORT).showToast();
                }
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    public void setFeedDisplay(FeedDisplay feedDisplay) {
        this.feedDisplay = feedDisplay;
    }

    /**
     * Enters reply mode: the hint names the author, and ref_id makes the next publish a reply to
     * this comment.
     */
    private void replayAssess(CmtDisplay cmtDisplay) {
        mAssessInputTV.requestFocus();
        mAssessInputTV.setHint(String.format(mContext.getString(R.string.assess_replay_assess_tips), cmtDisplay.author_name));
        ref_id = cmtDisplay.id;
        DisplayUtil.showSoftInput(mAssessInputTV);
    }

    private void addAssess(String refId) {
        String assess_input = mAssessInputTV.getText().toString().trim();
        if (!TextUtils.isEmpty(assess_input)) {
            PublishCmtReq publishCmtReq = new PublishCmtReq();
            publishCmtReq.feed_id = feedDisplay.id;
            publishCmtReq.content = assess_input;
            publishCmtReq.ref_id = refId;
            // The reply arrives in mUIObserver as a PublishCmtRsp and is matched there by request
            // and response type.
            mManager.sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_PublishCmt", publishCmtReq, PublishCmtRsp.class, mUIObserver);
        }
    }

    /**
     * Single listener for all four request kinds. It tells them apart by the runtime types of the
     * request and response objects.
     */
    private WnsRequestListener mUIObserver = new WnsRequestListener() {
        @Override
        public void notifyResult(RequestFlags requestFlags, int taskId, Object requestObj, Object rspObj) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "onUISuccess rspObj:" + rspObj);
            }
            // Replies that arrive after dismiss are dropped, because dismiss may already have
            // reset the lists and the adapter.
            if (!isShowing()) {
                return;
            }

            mRefreshLayout.setRefreshing(false);
            needUpdateAssessCnt = true;
            if (requestObj instanceof GetFeedCmtListReq && rspObj instanceof GetFeedCmtListRsp) {
                GetFeedCmtListRsp rsp = (GetFeedCmtListRsp) rspObj;
                // next_index still holds the index that was sent. A value of 0 means a first page
                // or a pull-to-refresh, so old entries are dropped before appending.
                if (next_index == 0) {
                    mAssessIDLists.clear();
                    mAssessContent.clear();
                }
                mAssessIDLists.addAll(rsp.cmt_id);
                mAssessContent.putAll(rsp.cmt_content);

                next_index = rsp.next_index;
                total_cnt = rsp.total_cnt;
                max_index = rsp.max_index;
                updateAdapter();
            } else if (requestObj instanceof PublishCmtReq && rspObj instanceof PublishCmtRsp) {
                PublishCmtReq publishCmtReq = (PublishCmtReq)requestObj;
                PublishCmtRsp rsp = (PublishCmtRsp) rspObj;
                // The reply only supplies the new id, so the row is built locally from the current
                // user's profile and from the content and ref_id kept in the request object.
                mAssessIDLists.add(0, rsp.cmt_id);
                CmtDisplay display = new CmtDisplay();
                display.author_name = UserInfoManager.getInstance().getCurrentUserInfo().nickname;
                // Fixed local time label, because no server time is available for the new comment.
                display.time = "刚刚";
                display.author_id = mAccountManager.getUid();
                display.avatar_url = UserInfoManager.getInstance().getCurrentUserInfo().figureurl;
                display.content = publishCmtReq.content;
                display.ref_id = publishCmtReq.ref_id;
                display.id = rsp.cmt_id;
                mAssessContent.put(rsp.cmt_id, display);
                total_cnt++;
                updateAdapter();
                ToastHelper.makeInfoTextResource(mContext, R.string.assess_publish_success, Toast.LENGTH_SHORT).showToast();
                // Event code 5 carries the new total and the built display so other screens can
                // update the feed.
                FeedActionEvent feedActionEvent = new FeedActionEvent(5, feedDisplay.id, feedDisplay.author_id, 0L, total_cnt, display);
                EventBus.getDefault().post(feedActionEvent);
                noComment();
            } else if (requestObj instanceof LikeCmtReq && rspObj instanceof LikeCmtRsp) {
                LikeCmtRsp rsp = (LikeCmtRsp) rspObj;
                if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, 2, "likeCmtRsp :" + rsp.toString());
                }
            } else if (requestObj instanceof DeleteCmtReq) {
                DeleteCmtReq req = (DeleteCmtReq) requestObj;
                // remove(Object) removes by id value, not by position. The map entry stays, but
                // the row disappears because the adapter iterates the id list.
                mAssessIDLists.remove(req.cmt_id);
                total_cnt--;
                updateAdapter();
                ToastHelper.makeInfoTextResource(mContext, R.string.assess_delete_success, Toast.LENGTH_SHORT).showToast();
                FeedActionEvent feedActionEvent = new FeedActionEvent(6, feedDisplay.id, feedDisplay.author_id, 0L, total_cnt, req.cmt_id);
                EventBus.getDefault().post(feedActionEvent);
                noComment();
            }
        }

        @Override
        public void notifyEvent(RequestFlags requestFlags, int taskId, long errorCode, String errorMsg, Object cookie) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "onUIFailed retCode:" + errorCode + " errMsg:" + errorMsg);
            }
            if (!isShowing()) {
                return;
            }

            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public int getStatus() {
            return 0;
        }
    };

    /**
     * The adapter is created on the first reply and wraps the shared list and map. Later calls
     * only need notifyDataSetChanged. After updateData clears it, the next reply builds a fresh
     * adapter.
     */
    private void updateAdapter() {
        Logger.log(TAG, 2, "mAssessIDLists :" + mAssessIDLists.size());
        Logger.log(TAG, 2, "total_cnt :" + total_cnt);
        if (mAssessAdapter == null) {
            Logger.log(TAG, 2, "setAdapter");
            mAssessAdapter = new AssessListAdapter(mContext, mAssessIDLists, mAssessContent);
            mAssessRecyclerView.setAdapter(mAssessAdapter);
            mAssessAdapter.setOnLoadMoreListener(this);
            mAssessAdapter.setOnItemClickListener(this);
            mAssessAdapter.setOnAssessListener(this);
        } else {
            mAssessAdapter.notifyDataSetChanged();
        }
        mAssessTitleTv.setText(String.format(mContext.getString(R.string.assess_title), CountFormatter.format(total_cnt)));
        evokeKeyboard();
        noComment();
    }

    /**
     * Copies the latest total into the feed's comment count, guarded against a negative value. It
     * then empties the lists and resets the cursor, the adapter and the reply target so the next
     * show starts clean.
     */
    public void updateData() {
        if (total_cnt >= 0){
            feedDisplay.cmt_cnt = total_cnt;
        }
        mAssessIDLists.clear();
        mAssessContent.clear();
        next_index = 0;
        mAssessAdapter = null;
        ref_id = "";
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // If no reply arrived, the loaded state is kept and reused on the next show.
        if (needUpdateAssessCnt) {
            updateData();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
        Logger.log(TAG, 2, "onStart");
    }

    private void evokeKeyboard() {
        // With no comments there is nothing to read, so the input is focused and the keyboard is
        // opened.
        if (total_cnt <=0) {
            mAssessInputTV.setFocusable(true);
            mAssessInputTV.setFocusableInTouchMode(true);
            mAssessInputTV.requestFocus();
            InputMethodManager imm = (InputMethodManager) mAssessInputTV.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mAssessInputTV, 0);
        }
    }

    /**
     * Chooses between the list and the empty placeholder by total_cnt, not by how many ids are
     * loaded.
     */
    private void noComment() {
        if (total_cnt > 0) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            LinearLayout no_assess_layout = (LinearLayout) mRootLayout.findViewById(R.id.no_comment);
            no_assess_layout.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setVisibility(View.GONE);
            LinearLayout no_assess_layout = (LinearLayout) mRootLayout.findViewById(R.id.no_comment);
            no_assess_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the row optimistically before the server replies. Example: is_liked 0 and like_cnt 3
     * become like_cnt 4, with req.like 1 and is_liked 1. A second tap gives 3 and 0. The count is
     * clamped at 0.
     */
    @Override
    public void onLikeClick(int position) {
        LikeCmtReq req = new LikeCmtReq();
        CmtDisplay commentDisplay = mAssessContent.get(mAssessIDLists.get(position));
        req.cmt_id = mAssessIDLists.get(position);
        if (commentDisplay.is_liked == 0) {
            commentDisplay.like_cnt++;
        } else {
            commentDisplay.like_cnt--;
            commentDisplay.like_cnt = commentDisplay.like_cnt < 0 ? 0:commentDisplay.like_cnt;
        }
        // Computed from the old is_liked before the next line overwrites it, so these two lines
        // must stay in this order.
        req.like = commentDisplay.is_liked==0 ? 1:0;
        commentDisplay.is_liked = req.like;
        mAssessAdapter.notifyItemChanged(position);
        mManager.sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_LikeCmt", req, LikeCmtRsp.class, mUIObserver);
        // Event code 7 is posted immediately with the locally updated display, without waiting for
        // the like reply.
        FeedActionEvent feedActionEvent = new FeedActionEvent(7, feedDisplay.id, feedDisplay.author_id, 0L, total_cnt, commentDisplay);
        EventBus.getDefault().post(feedActionEvent);
    }

    @Override
    public void onFaceClick(int position) {
        CmtDisplay commentDisplay = mAssessContent.get(mAssessIDLists.get(position));
        if (commentDisplay != null) {
            String uid = AccountManager.getInstance().getUid();
            // Opens the commenter's profile unless the current user is that commenter. A user who
            // is not logged in has an empty uid and always gets the profile.
            if (TextUtils.isEmpty(uid) || !uid.equals(commentDisplay.author_id)) {
                UserFragment.start(mContext, commentDisplay.author_id, 2);
            }
        }
    }

    @Override
    public void onLoadMore() {
        Logger.log(TAG, 2, "onLoadMore");
        // Example: next_index 20 and max_index 45 request another page. When next_index reaches
        // 45, the no-more flag is set and the footer is shown.
        if (next_index < max_index) {
            GetFeedCmtList();
        } else {
            mAssessAdapter.setNoMoreData(true);
            mAssessAdapter.setFooterView(LayoutInflater.from(mContext).inflate(R.layout.common_footer_layout, mAssessRecyclerView, false));
        }
    }

    /**
     * Requests one page starting at next_index. The reply replaces or extends the list depending
     * on whether that index was 0.
     */
    private void GetFeedCmtList() {
        GetFeedCmtListReq getFeedCmtListReq = new GetFeedCmtListReq();
        getFeedCmtListReq.feed_id = feedDisplay.id;
        getFeedCmtListReq.index = next_index;
        mManager.sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_GetFeedCmtList", getFeedCmtListReq, GetFeedCmtListRsp.class, mUIObserver);
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, int pos) {
        // Tapping one's own comment offers deletion. Tapping anyone else's starts a reply to it.
        String commentId = mAssessIDLists.get(pos);
        CmtDisplay assessDisplay = mAssessContent.get(commentId);
        if (assessDisplay.author_id.equals(mAccountManager.getUid())) {
            final ActionSheet actionSheet = ActionSheet.create(mContext);
            actionSheet.addCancelButton(R.string.button_cancel);
            actionSheet.addButton(R.string.content_desc_delete);
            actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                @Override
                public void onButtonClick(View v, int index) {
                    // delete assess
                    DeleteCmtReq deleteCmtReq = new DeleteCmtReq();
                    // Uses the display captured when the sheet was opened, so the id stays fixed
                    // even if the list changes meanwhile.
                    deleteCmtReq.cmt_id = assessDisplay.id;
                    mManager.sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_DeleteCmt", deleteCmtReq, null, mUIObserver);
                    actionSheet.dismiss();
                }
            });
            actionSheet.show();
        } else {
            replayAssess(assessDisplay);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, which holds the same text.
            String content = mAssessInputTV.getText().toString();
            if(!TextUtils.isEmpty(content)){
                // Collapses runs of blank lines into one newline. For example, "a\n\n\nb" becomes
                // "a\nb", because \s* also matches newlines. Setting the text calls this watcher
                // again, but the second pass finds nothing to change, so it stops.
                String newContent = content.replaceAll("\\n\\s*\\n","\n");
                if(!TextUtils.isEmpty(newContent) && !newContent.equals(content)){
                    mAssessInputTV.setText(newContent);
                    // setText puts the cursor at the start, so it is moved back to the end.
                    mAssessInputTV.setSelection(newContent.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Tests the raw text, so whitespace counts as content for enabling the button.
            toggleSendButton(s.toString());
        }
    };

    private void toggleSendButton(String comment) {
        if (!TextUtils.isEmpty(comment)) {
            mAssessSendButton.setEnabled(true);
        } else {
            mAssessSendButton.setEnabled(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any error while hiding the keyboard is caught and logged, so a touch on the list cannot
        // crash the dialog.
        try {
            DisplayUtil.hideSoftInput(mAssessInputTV);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the list reply clear the old entries. The no-more flag is reset so
        // that paging works again after the refresh.
        next_index = 0;
        if (mAssessAdapter != null) {
            mAssessAdapter.setNoMoreData(false);
        }
        GetFeedCmtList();
    }
}
