/*
 * Shows a pull-to-refresh feed list that pages in more items as the user scrolls, filtered by a
 * topic id and list type read from the fragment arguments. onCreateView wires the adapter, the
 * pull header and the event-bus subscription, then sends the first request. A pull, a load-more
 * callback and an OK result from a launched screen all go through loadFeeds, which sends the
 * paging cursor nextIndex and appends each reply's feeds to feedList, the list the adapter
 * renders. nextIndex and refreshing are shared by those entry points, so a restart from the top
 * sets refreshing and resets nextIndex to 0 before calling loadFeeds.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.BaseRecyclerAdapter;
import com.tencent.kapu.adapter.FeedAdapter;
import com.tencent.kapu.adapter.FeedOperationUtils;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.feeds.GetHomeFeedListReq;
import com.tencent.kapu.ssomodel.feeds.GetHomeFeedListRsp;
import com.tencent.kapu.view.CommonLoadingMoreView;
import com.tencent.kapu.view.LoadingHeader;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@QAPMInstrumented
public class UGCFragment extends BaseFragment implements BaseRecyclerAdapter.OnLoadMoreListener {

    private View rootView2;
    private PtrFrameLayout refreshLayout;
    private RecyclerView.OnScrollListener scrollListener;
    private WnsRequestSender wnsClient = WnsRequestSender.getInstance();
    private FeedAdapter adapter;
    /**
     * The list instance handed to FeedAdapter; this class appends to it and clears it, then calls
     * notifyDataSetChanged so the adapter redraws.
     */
    private List<FeedDisplay> feedList = new ArrayList<>();
    /**
     * Paging cursor sent as req.index; 0 asks for the first page, and each typed reply replaces it
     * with next_index.
     */
    private int nextIndex;
    private RecyclerView recyclerView;
    /**
     * Stays Integer.MIN_VALUE only when there are no arguments; it is sent as the request category
     * and passed to the adapter.
     */
    private int topicId = Integer.MIN_VALUE;
    private boolean refreshing; // 是否是下拉刷新操作
    /**
     * Default used only when getArguments() is null.
     */
    private int listType = 2;
    /**
     * Checked on every pull attempt in checkCanDoRefresh, so changes take effect on the next
     * gesture.
     */
    private boolean canRefresh = true;

    public UGCFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.UGCFragment");
        setKeepBackground(true);
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, so an arguments bundle without "id" or
        // "listType" sets both to 0, not to the field defaults.
        if (bundle != null){
            topicId = bundle.getInt("id");
            listType = bundle.getInt("listType");
        }
        Logger.log(tag, 1, "topicId:" + topicId + " listType:"+listType);
        rootView2 = inflater.inflate(R.layout.fragment_home_common, container, false);
        refreshLayout = rootView2.findViewById(R.id.ptr);
        recyclerView = rootView2.findViewById(R.id.content_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(context, this, feedList,5, createTime, topicId);
        adapter.onAttachedToRecyclerView(recyclerView);
        adapter.setLoadingView(new CommonLoadingMoreView(context));
        adapter.setOnLoadMoreListener(this);
        // The cast relies on the RecyclerView's default animator being a SimpleItemAnimator;
        // turning off change animations stops items from cross-fading when notifyDataSetChanged
        // redraws them.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        LoadingHeader loadingHeader = new LoadingHeader(getContext());
        // 15 dp of top padding, converted to pixels for the current screen density.
        loadingHeader.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        refreshLayout.setHeaderView(loadingHeader);
        refreshLayout.addPtrUIHandler(loadingHeader);
        // The header stays open until refreshComplete() is called from the loadFeeds callbacks.
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Logger.log(tag, 1, "onRefreshBegin: ");
                // After 500 ms the cursor is reset and refreshing is set, so the reply to this
                // load is handled as a restart from the first page.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshing = true;
                        nextIndex = 0;
                        loadFeeds(true);
                    }
                }, 500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when enabled and the list cannot scroll further up, meaning
                // it already shows its top.
                return canRefresh && !recyclerView.canScrollVertically(-1);
            }
        });

        // onCreateView can run again on the same instance when its view is rebuilt, so
        // registration is checked first to avoid registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only a listener stored before onCreateView is attached; one set later is kept but not
        // added until the view is created again.
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        // First load shows the loading indicator and uses the current cursor, 0 for a new
        // instance.
        loadFeeds(true);
        Logger.log(tag, 2, "onCreateView()");
        View view = rootView2;
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                "com.tencent.kapu.fragment.UGCFragment");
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

    /**
     * Must be called before onCreateView to take effect; onDestroy removes the same listener.
     */
    public void setRecyclerViewScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * showLoading is passed on to the sender; a pull and an activity result rely on reset fields
     * rather than on this flag to restart the list.
     */
    private void loadFeeds(final boolean showLoading) {
        GetHomeFeedListReq req = new GetHomeFeedListReq();
        req.index = nextIndex;
        req.category = topicId;
        req.sub_category = "";
        req.list_type = listType;
        wnsClient.sendRequestJce(true, showLoading,
                "cmshowar_srf_proxy.HomePage_GetHomeFeedList",
                req,
                GetHomeFeedListRsp.class,
                new WnsRequestListener() {
            @Override
            public void notifyResult(WnsRequestListener.RequestFlags flags,
                    int reqType, Object reqObj, Object rspObj) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(tag, 2, "onUISuccess rspObj:" + rspObj);
                }
                // Replies that arrive after the activity is gone or finishing are dropped, so no
                // views are touched.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The pull header is closed here only when flags.success is false.
                if (!flags.success) {
                    refreshLayout.refreshComplete();
                }
                // Both objects must have the request and response types; otherwise the adapter is
                // only redrawn and the cursor is left alone.
                if (reqObj instanceof GetHomeFeedListReq && rspObj instanceof GetHomeFeedListRsp) {
                    GetHomeFeedListRsp rsp = (GetHomeFeedListRsp) rspObj;
                    // When refreshing is set and flags.success is false, the old items are cleared
                    // only if the reply has at least one feed, so an empty page leaves the current
                    // list showing; refreshing is reset either way.
                    if (refreshing && !flags.success) {
                        if (rsp.feed_list.size() > 0) {
                            feedList.clear();
                        }
                        refreshing = false;
                    }
                    if (Logger.isDebugEnabled()) {
                        Logger.log(tag, 2,"GetHomeFeedListRsp size : " + rsp.feed_list.size());
                    }
                    // With 10 items shown and a reply of 10 feeds whose next_index is 20, the list
                    // grows to 20 and the next load-more sends index 20.
                    nextIndex = rsp.next_index;
                    feedList.addAll(rsp.feed_list);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void notifyEvent(WnsRequestListener.RequestFlags flags,
                    int reqType, long errCode, String errMsg, Object reqObj) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(tag, 2,
                            "mCreateWorksObserver onUIFailed retCode:" + errCode
                                    + " errMsg:" + errMsg);
                }
                // Error path: redraws with the unchanged list and closes the pull header, leaving
                // nextIndex as it was so a retry asks for the same page.
                adapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
            }

            @Override public int getStatus() {
                return topicId + 13;
            }
        });
    }

    /**
     * Delivered on the main thread, so the shared list and the adapter are changed on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCount(FeedActionEvent event) {
        FeedOperationUtils.handleFeedEvent(event, createTime, feedList, recyclerView, adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recyclerView is only set once onCreateView has run.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onLoadMore() {
        loadFeeds(false);
    }

    @Override
    public void onStart() {
        // The tracing calls bracket each lifecycle call to super so that its timing is recorded.
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.UGCFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.UGCFragment");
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK restarts the list from the first page, without the loading
        // indicator.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshing = true;
            nextIndex = 0;
            loadFeeds(false);
        }
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.tencent.kapu.fragment.UGCFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.tencent.kapu.fragment.UGCFragment");
    }

    @Override
    public void onCreate(Bundle fragmentName) {
        QAPMTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(fragmentName);
        QAPMFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }
}
