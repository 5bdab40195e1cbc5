/*
 * Supplies a pull-to-refresh header for the SmartRefreshLayout library that shows one Lottie
 * animation. The layout plays it when the refresh animator starts, cancels it when refreshing
 * finishes, and rewinds it to the first frame when the layout goes idle or a new pull begins.
 * Drag, color and layout callbacks are empty, so the animation does not follow the finger.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.tencent.kapu.R;

public class LoadingRefreshHeader implements RefreshHeader {
    private View headerView;
    private LottieAnimationView loadingView;

    public LoadingRefreshHeader(Context context) {
        // Inflated with a null parent, so the refresh layout supplies the layout params when it
        // adds the view returned by getView.
        headerView = LayoutInflater.from(context).inflate(R.layout.ugc_refresh_header, null);
        loadingView = headerView.findViewById(R.id.refresh_header_loading);
    }

    @Override
    public View getView() {
        return headerView;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headHeight, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        loadingView.playAnimation();
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        loadingView.cancelAnimation();
        // Zero asks the layout to close the header at once, with no extra delay for showing a
        // finished state.
        return 0;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                // Rewinding here makes each pull start from frame zero after onFinish cancelled
                // the previous run part-way through.
                loadingView.setProgress(0);
                break;
        }
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }
}
