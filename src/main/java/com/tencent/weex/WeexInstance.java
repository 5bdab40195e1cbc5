/*
 * A Weex page instance that carries its host fragment, page path and appear flag. It stays
 * registered for follow-state events from construction until destroy. The constructor adds its
 * observer to the shared manager, and destroy removes that observer and drops the fragment before
 * the base teardown, so destroy must be called for the registration to end.
 */
package com.tencent.weex;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.WeexObserver;
import com.tencent.kapu.fragment.AbsWeexFragment;

import java.io.Serializable;

/**
 * The app's Weex page: a WXSDKInstance that knows the fragment hosting it, records performance
 * points and receives cross-page events through its WeexObserver while it lives.
 */
public class WeexInstance extends WXSDKInstance {
    public boolean mHadRender;
    public boolean mHadPreRender;
    private AbsWeexFragment mFragment;
    private String mPagePath;
    private boolean mAppeared;
    private final WeexObserver mWeexObserver;

    public WeexInstance(Context context, AbsWeexFragment fragment) {
        super(context);
        mFragment = fragment;
        mWeexObserver = new WeexObserver(this);
        FollowStateManager.getInstance().addObserver(mWeexObserver);
    }

    public void setFragment(AbsWeexFragment fragment) {
        mFragment = fragment;
    }

    /**
     * getFragment, getHostFragment and getAbsWeexFragment all return this same field, which is
     * null after destroy.
     */
    public AbsWeexFragment getFragment() {
        return mFragment;
    }

    public AbsWeexFragment getHostFragment() {
        return mFragment;
    }

    public AbsWeexFragment getAbsWeexFragment() {
        return mFragment;
    }

    public void setPagePath(String pagePath) {
        mPagePath = pagePath;
    }

    public String getPagePath() {
        return mPagePath;
    }

    public void setAppeared(boolean appeared) {
        mAppeared = appeared;
    }

    public boolean isAppeared() {
        return mAppeared;
    }

    public void putPerformance(String key, Serializable value) {
        // Adds to the performance map the base instance keeps, replacing any earlier value under
        // the same key.
        getPerformanceData().put(key, value);
    }

    public WeexObserver getWeexObserver() {
        return mWeexObserver;
    }

    @Override
    public synchronized void destroy() {
        FollowStateManager.getInstance().removeObserver(mWeexObserver);
        mFragment = null;
        super.destroy();
    }
}
