package com.tencent.kapu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smartrefresh.layout.a.g_2;
import com.scwang.smartrefresh.layout.a.i_2;
import com.scwang.smartrefresh.layout.a.j_2;
import com.scwang.smartrefresh.layout.b.b_2;
import com.scwang.smartrefresh.layout.b.c_2;
import com.tencent.kapu.R;

public class LoadingRefreshHeader implements g_2 {
    private View headerView;
    private LottieAnimationView loadingView;

    public LoadingRefreshHeader(Context context) {
        // Inflated with no parent, so layout_ attributes on the XML root are not applied.
        headerView = LayoutInflater.from(context).inflate(R.layout.ugc_refresh_header, null);
        loadingView = headerView.findViewById(R.id.refresh_header_loading);
    }

    @Override
    public View getView() {
        return headerView;
    }

    @Override
    public c_2 getSpinnerStyle() {
        return c_2.a;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void a(i_2 kernel, int height, int maxDragHeight) {

    }

    @Override
    public void a(float percent, int offset, int height) {

    }

    @Override
    public void a(boolean isDragging, float percent, int offset, int headHeight, int maxDragHeight) {

    }

    @Override
    public void b(j_2 refreshLayout, int height, int maxDragHeight) {
        loadingView.a();
    }

    @Override
    public void a(j_2 refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int a(j_2 layout, boolean success) {
        // Always returns 0 whatever the success flag is.
        loadingView.e();
        return 0;
    }

    @Override
    public void a(j_2 refreshLayout, b_2 oldState, b_2 newState) {
        // The animation progress is rewound to the start only for None and PullDownToRefresh;
        // every other state leaves it where it is.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                loadingView.setProgress(0);
                break;
        }
    }

    @Override
    public boolean f() {
        return false;
    }
}
