// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): a vertical layout that
// puts a header above and a footer below its content, refreshes on a pull down at the top or on
// autoRefresh(), and loads more when the content reaches its end. Only the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout, RefreshKernel {
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean loadMoreWhenNotFull = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                checkLoadMore();
            }
        });
    }

    @Override
    public RefreshLayout getRefreshLayout() {
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                return child;
            }
        }
        return null;
    }

    private void attach(RefreshInternal part, RefreshInternal old, boolean top) {
        if (old != null) {
            removeView(old.getView());
        }
        View view = part.getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setVisibility(GONE);
        addView(view, top ? 0 : getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height and maximum drag height are always passed as 0, unlike the library, which passes
        // the part's measured height and its drag limit.
        part.onInitialized(this, 0, 0);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        attach(header, this.header, true);
        this.header = header;
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        attach(footer, this.footer, false);
        this.footer = footer;
        footer.setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    private void moveTo(RefreshState next) {
        RefreshState old = state;
        state = next;
        // State jumps straight between None, Refreshing and Loading, so a header or footer never
        // sees the pull, release and finish states that the library passes through.
        RefreshInternal part = next == RefreshState.Loading || old == RefreshState.Loading ? footer : header;
        if (part != null) {
            part.onStateChanged(this, old, next);
        }
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || !isEnabled() || state != RefreshState.None) {
            return false;
        }
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            // There is no pull-down animation and the listener runs at once, unlike the library,
            // which opens the header by animation before it calls onRefresh.
            header.onStartAnimator(this, header.getView().getHeight(), 0);
        }
        moveTo(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!enableLoadMore || !isEnabled() || noMoreData || state != RefreshState.None) {
            return false;
        }
        if (footer != null) {
            footer.getView().setVisibility(VISIBLE);
            footer.onStartAnimator(this, footer.getView().getHeight(), 0);
        }
        moveTo(RefreshState.Loading);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData) {
        if (state == RefreshState.Refreshing) {
            if (header != null) {
                header.onFinish(this, success);
                header.getView().setVisibility(GONE);
            }
            moveTo(RefreshState.None);
        }
        if (noMoreData != null) {
            setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, noMoreData);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData) {
        if (state == RefreshState.Loading) {
            if (footer != null) {
                footer.onFinish(this, success);
            }
            moveTo(RefreshState.None);
        }
        setNoMoreData(noMoreData);
        return this;
    }

    private void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) {
            footer.setNoMoreData(noMore);
            footer.getView().setVisibility(noMore ? VISIBLE : GONE);
        }
    }

    private void checkLoadMore() {
        View content = content();
        if (enableAutoLoadMore && content != null && !content.canScrollVertically(1)
                && (loadMoreWhenNotFull || content.canScrollVertically(-1))) {
            autoLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                return content != null && state == RefreshState.None
                        && ((dy > touchSlop && enableRefresh && !content.canScrollVertically(-1))
                        || (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)));
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Nothing follows the finger: the content is never moved and onMoving and onReleased
            // are never called, unlike the library, which drags the content and the header or
            // footer during the gesture.
            float dy = event.getY() - downY;
            if (dy > touchSlop) {
                autoRefresh();
            } else if (dy < -touchSlop) {
                autoLoadMore();
            }
        }
        return true;
    }
}
