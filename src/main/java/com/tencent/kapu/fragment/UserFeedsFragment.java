/*
 * Shows one user's feeds, identified by the "userId" argument, inside a SmartRefreshLayout that
 * supports both pull-to-refresh and automatic load-more. Paging uses the seq cursor: 0 asks for
 * the first page, each reply supplies seq_next, and -1 marks the end, after which load-more closes
 * its footer without sending a request. Each reply to loadFeeds is appended to feedList and then
 * passed to updateViewState, which closes either the refresh or the load-more animation depending
 * on whether the request began at seq 0. It then switches between the list, an empty view and a
 * network-error view. The reported total goes to an optional OnFeedsCountListener, and feed action
 * events are applied to the same list.
 */
package com.tencent.kapu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.common.log.Logger;
import com.tencent.util.net.NetworkUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.FeedAdapter;
import com.tencent.kapu.adapter.FeedOperationUtils;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.feeds.GetPersonalFeedsReq;
import com.tencent.kapu.ssomodel.feeds.GetPersonalFeedsRsp;
import com.tencent.kapu.view.LoadingRefreshHeader;
import com.tencent.kapu.view.MoodRefreshFooter;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@QAPMInstrumented
public class UserFeedsFragment extends BaseFragment {

    private RecyclerView.OnScrollListener scrollListener;
    private WnsRequestSender wnsClient = WnsRequestSender.getInstance();
    private FeedAdapter adapter;
    private List<FeedDisplay> feedList = new ArrayList<>();
    /**
     * Compared with the signed-in account's uid to choose the empty message, and sent as fri_uid
     * in every request.
     */
    private String userId = null;
    private RecyclerView recyclerView;
    private boolean refreshing; // 是否是下拉刷新操作
    /**
     * Read from the "fromType" argument and mapped to a string by getFeedTypeParam.
     */
    protected int feedType;
    private LinearLayout emptyLayout;
    private LinearLayout netErrorLayout;
    private TextView emptyText;
    /**
     * Paging cursor: 0 means first page, -1 means the server has no more feeds.
     */
    private int seq;
    private boolean canLoadMore = true;
    private View rootView3;
    private SmartRefreshLayout refreshLayout;
    /**
     * Optional; if it is null, the reported totals are simply not passed on.
     */
    private OnFeedsCountListener countListener;

    public UserFeedsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
              @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.tencent.kapu.fragment.UserFeedsFragment");
        setKeepBackground(true);
        Bundle bundle = getArguments();
        if (bundle != null){
            userId = bundle.getString("userId");
            feedType = getArguments().getInt("fromType");
        }

        rootView3 = inflater.inflate(R.layout.fragment_user_page_feeds, container, false);
        emptyLayout = rootView3.findViewById(R.id.layout_feeds_empty);
        emptyText = rootView3.findViewById(R.id.text_feeds_empty);
        netErrorLayout = rootView3.findViewById(R.id.layout_net_unable);
        recyclerView = rootView3.findViewById(R.id.content_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets feedList itself, so the appends and clears in loadFeeds appear after
        // notifyDataSetChanged.
        adapter = new FeedAdapter(context, this, feedList,6, createTime, 0);
        adapter.setFromPage("ugcPage");
        adapter.onAttachedToRecyclerView(recyclerView);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        refreshLayout=rootView3.findViewById(R.id.layout_refresh);
        refreshLayout.setRefreshHeader(new LoadingRefreshHeader(getActivity()));
        // The footer shows this text once finishLoadMore is told there is no more data.
        refreshLayout.setRefreshFooter(new MoodRefreshFooter(getActivity()).setNoMoreText(R.string.user_no_more_feeds));
        // Load-more may fire even when the first page does not fill the screen, and fires on its
        // own when the user scrolls to the bottom.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting seq to 0 makes the reply count as a first-page load, so
                // updateViewState ends the refresh rather than the load-more.
                refreshing = true;
                seq = 0;
                loadFeeds(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // A negative seq means the last reply had seq_next -1, so the footer is closed
                // without another request.
                if (seq < 0){
                    UserFeedsFragment.this.refreshLayout.finishLoadMore();
                    return;
                }
                loadFeeds(false);
            }
        });
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        // The empty message differs for the user's own page and for someone else's.
        if (userId.equals(AccountManager.getInstance().getUid())){
            emptyText.setText(R.string.user_no_feeds_myself);
        }else {
            emptyText.setText(R.string.user_no_feeds_other);
        }
        // First load shows the loading indicator; seq is 0 for a new instance, so its reply closes
        // the refresh state.
        loadFeeds(true);
        Logger.log(tag, 2, "onCreateView()");
        View view = rootView3;
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                "com.tencent.kapu.fragment.UserFeedsFragment");
        return view;
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
    }

    @Override
    protected void onLoadNetData() {
        super.onLoadNetData();
    }

    public void setOnUpdateFeedsCountListener(OnFeedsCountListener listener) {
        countListener = listener;
    }

    public void setRecyclerViewScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    private void loadFeeds(final boolean showLoading) {
        GetPersonalFeedsReq req = new GetPersonalFeedsReq();
        req.seq = seq;
        // Each request asks for a page of 20 feeds.
        req.count = 20;
        req.fri_uid = userId;
        wnsClient.sendRequestJce(true, showLoading,
                "cmshowar_srf_proxy.HomePage_GetPersonalFeeds",
                req,
                GetPersonalFeedsRsp.class,
                new WnsRequestListener() {
            @Override
            public void notifyResult(WnsRequestListener.RequestFlags flags,
                    int reqType, Object reqObj, Object rspObj) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(tag, 2, "onUISuccess rspObj:" + rspObj);
                }
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                boolean refreshResult = true;
                boolean isNoMoreData = false;
                // Captured before seq is overwritten below, this records whether the request
                // started at the first page; that choice selects finishRefresh or finishLoadMore
                // in updateViewState.
                boolean isCancel = seq == 0;

                if (reqObj instanceof GetPersonalFeedsReq && rspObj instanceof GetPersonalFeedsRsp) {
                    GetPersonalFeedsRsp rsp = (GetPersonalFeedsRsp) rspObj;
                    // When refreshing is set and flags.success is false, the old items are cleared
                    // only if the reply has at least one feed; refreshing is reset either way.
                    if (refreshing && !flags.success) {
                        if (rsp.feed_list.size() > 0) {
                            feedList.clear();
                        }
                        refreshing = false;
                    }
                    if (Logger.isDebugEnabled()) {
                        Logger.log(tag, 2,"GetHomeFeedListRsp size : " + rsp.feed_list.size());
                    }
                    // If seq_next is -1, isNoMoreData becomes true, the footer shows its no-more
                    // text, and the next load-more returns early.
                    seq = rsp.seq_next;
                    feedList.addAll(rsp.feed_list);
                    adapter.notifyDataSetChanged();
                    isNoMoreData = seq == -1;
                    if (countListener != null){
                        // The total comes from the reply rather than from feedList.size(), so it
                        // can count feeds that are not loaded yet.
                        countListener.onCountUpdated(rsp.total);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    // A reply without the expected types is reported as a failed finish, with seq
                    // unchanged.
                    refreshResult = false;
                }
                updateViewState(isCancel, refreshResult, isNoMoreData);
            }

            @Override
            public void notifyEvent(WnsRequestListener.RequestFlags flags,
                    int reqType, long errCode, String errMsg, Object reqObj) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(tag, 2,
                            "mCreateWorksObserver onUIFailed retCode:" + errCode
                                    + " errMsg:" + errMsg);
                }
                adapter.notifyDataSetChanged();
                // Error path: seq is unchanged, so a failed first-page load ends the refresh and a
                // failed page ends the load-more, both as failures without the no-more state.
                updateViewState(seq == 0, false, false);
            }

            @Override
            public int getStatus() {
                return 15;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCount(FeedActionEvent event) {
        FeedOperationUtils.handleFeedEvent(event, createTime, feedList, recyclerView, adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.UserFeedsFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.UserFeedsFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), pageName);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log(tag, 2, "onDetach()");
    }

    /**
     * showLoading carries whether the request began at seq 0, not whether a spinner was shown; the
     * zero delay closes the animation at once.
     */
    private void updateViewState(boolean showLoading, boolean refreshResult, boolean isNoMoreData) {
        if (showLoading){
             refreshLayout.finishRefresh(0,refreshResult, Boolean.valueOf(isNoMoreData));
        }else {
            refreshLayout.finishLoadMore(0,refreshResult,isNoMoreData);
        }

        // With items, the layout stays enabled and both placeholders are hidden; with none, the
        // layout is disabled and either the network-error view or the empty view is shown,
        // depending on whether a network is available when this runs.
        if (feedList.size() > 0){
            refreshLayout.setEnabled(true);
            emptyLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.GONE);
        }else {
            if (!NetworkUtil.isNetworkAvailable()){
                refreshLayout.setEnabled(false);
                netErrorLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }else {
                refreshLayout.setEnabled(false);
                netErrorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps feedType 1 to "0" and 2 to "1"; any other value, including the default 0, gives an
     * empty string.
     */
    public String getFeedTypeParam(){
        if (feedType == 1){
            return "0";
        }
        if (feedType == 2){
            return "1";
        }
        return "";
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.tencent.kapu.fragment.UserFeedsFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.tencent.kapu.fragment.UserFeedsFragment");
    }

    @Override
    public void onCreate(Bundle fragmentName) {
        QAPMTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(fragmentName);
        QAPMFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }


    /**
     * 用于向上通知当前页面feed总数
     */
    public interface OnFeedsCountListener{
        void onCountUpdated(int feedsCount);
    }

    /** Whether a pull refreshes the list, e.g. only while the page header is fully open. */
    public void setRefreshEnabled(boolean enabled) {
        // refreshLayout is only set in onCreateView, so a call made before then is ignored and not
        // applied later.
        if (refreshLayout != null) {
            refreshLayout.setEnableRefresh(enabled);
        }
    }
}
