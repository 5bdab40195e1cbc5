/*
 * Supplies the load-more footer for a pull-to-refresh layout: one inflated view that shows either
 * a loading indicator or a no-more-data text. The layout calls setNoMoreData and onStateChanged,
 * and the noMore flag they share decides which child is visible. While that flag is set, state
 * changes leave both views alone. Most other callbacks of the footer interface do nothing here.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.tencent.kapu.R;

public class MoodRefreshFooter implements RefreshFooter {
    private View rootView;
    private View loadingView;
    private TextView noMoreText;

    /**
     * Mirrors the last value given to setNoMoreData. It starts false, so the no-more text's
     * visibility before the first switch to true comes from the layout file.
     */
    protected boolean noMore = false;

    public MoodRefreshFooter(Context context) {
        // The view is inflated without a parent; the refresh layout attaches whatever getView
        // returns.
        rootView = LayoutInflater.from(context).inflate(R.layout.mood_refresh_footer, null);
        loadingView = rootView.findViewById(R.id.refresh_footer_loading);
        noMoreText = (TextView) rootView.findViewById(R.id.refresh_footer_no_more_mood);
    }

    /**
     * Takes a string resource id, not the text itself, and returns this so the call can be chained
     * onto the constructor.
     */
    public MoodRefreshFooter setNoMoreText(int noMore) {
        noMoreText.setText(noMore);
        return this;
    }

    @Override
    public boolean setNoMoreData(boolean noMore) {
        // Acts only on a real change, so repeated calls with the same value never touch
        // visibility. The layout is always told true.
        if (this.noMore != noMore) {
            this.noMore = noMore;
            if (noMore) {
                noMoreText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } else {
                noMoreText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }


    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the footer move together with the content while dragging.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onHorizontalDrag(float percent, int max, int min) {

    }


    @Override
    public void onInitialized(RefreshKernel kernel, int max, int min) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshKit, int max, int min) {

    }

    @Override
    public int onFinish(RefreshLayout refreshKit, boolean success) {
        return 0;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldStatue, RefreshState newStatue) {//监听加载状态的改变
        // While no more data is flagged, the loading view stays gone and the no-more text stays
        // shown, whatever the new state is.
        if (!noMore) {
            // States not listed here leave visibility as it was.
            switch (newStatue) {
                case None:
                case PullUpToLoad:
                    loadingView.setVisibility(View.GONE);
                    break;
                case Loading:
                case LoadReleased:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

}
