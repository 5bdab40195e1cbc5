/*
 * Base fragment that adds one-time lazy data loading, a shared loading dialog and QAPM performance
 * markers. loadDataIfReady runs onLoadNetData only when the fragment is visible to the user, its
 * activity has been created and nothing has loaded yet. onActivityCreated and setUserVisibleHint
 * both call it, so whichever of them comes last triggers the load. Lifecycle overrides bracket the
 * superclass calls with QAPM session calls keyed by the runtime class name.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.log.Logger;
import com.tencent.kapu.dialog.LoadingDialog;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class BaseFragment extends CmFragment {

    /**
     * Assigned in onCreateView, so it is null until the view is created; getHostUnityPlayer,
     * registerToActivity and notifyActivity all read it.
     */
    protected Activity activity;
    /**
     * Set in onAttach and used as the context for building the LoadingDialog.
     */
    protected Context context;
    protected LoadingDialog loadingDialog;

    /**
     * viewCreated is set in onActivityCreated and dataLoaded after the first onLoadNetData;
     * neither is ever reset, so the load runs at most once per instance.
     */
    private boolean viewCreated;
    private boolean dataLoaded;

    protected String pageName;

    public long createTime = System.currentTimeMillis();

    /**
     * activity is captured before the super call, and the QAPM begin/end markers bracket only that
     * call; onResume(), onCreate() and onStart() follow the same pattern.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.tencent.kapu.fragment.BaseFragment");
        activity = getActivity();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),container,"com.tencent.kapu.fragment.BaseFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        Logger.info(tag, 2, toString() + " : onViewCreated");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        loadDataIfReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    public boolean needsNetData() {
        return false;
    }

    /**
     * 加载网络数据
     */
    protected void onLoadNetData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadDataIfReady();
    }

    /**
     * 加载数据
     */
    protected void loadDataIfReady() {
        Logger.info(tag, 2, "loadNetData");
        // Example: if setUserVisibleHint(true) arrives before onActivityCreated, viewCreated is
        // false and nothing loads; the later onActivityCreated call then passes all three checks
        // and loads.
        if (getUserVisibleHint() && viewCreated && !dataLoaded) {
            onLoadNetData();
            // dataLoaded is set only after onLoadNetData returns, so an exception thrown there
            // leaves it false and the next call tries again.
            dataLoaded = true;
        }
    }

    /**
     * Returns null when activity is not a UnityHost, including before onCreateView() has assigned it.
     */
    protected CmShowUnityPlayer getHostUnityPlayer() {
        if (activity instanceof UnityHost) {
            return ((UnityHost) activity).getUnityPlayer();
        }
        return null;
    }

    public void showLoadingDialog(String title, boolean cancelable) {
        try {
            // An existing dialog is dismissed first; the next block then shows it again with the
            // new cancelable flag if isShowing reports false.
            if (loadingDialog != null) {
                dismissLoadingDialog();
            } else {
                // On first use the dialog is created, shown and given the cancelable flag here.
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                loadingDialog.setCancelable(cancelable);
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                loadingDialog.setCancelable(cancelable);
            }

            if (loadingDialog != null && title != null) {
                loadingDialog.setTitle(title);
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.error(tag, 2, "show dialog error", e);
            }
            // After any failure the reference is dropped, so the next call builds a fresh dialog.
            loadingDialog = null;
        }
    }

    public void showDefaultLoading() {
        showLoadingDialog(null, false);
    }

    public void dismissLoadingDialog() {
        // Only a dialog that is showing gets dismissed; the instance is kept in loadingDialog for
        // showLoadingDialog to reuse.
        if (loadingDialog != null  && loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Throwable e) {
                    if (Logger.isDebugEnabled()) {
                        Logger.error(tag, 2, "cancel dialog error", e);
                    }
                }
        }
    }

    /**
     * 注册fragment
     */
    protected void registerToActivity() {
        // The UnityHost check comes first, so an activity that is both types registers only
        // through addFragment.
        if (activity instanceof UnityHost) {
            ((UnityHost) activity).addFragment(this);

        } else if (activity instanceof CmShowActivity) {
            ((CmShowActivity) activity).cacheUnityView((AbsWeexFragment) (CmFragment) this);
        }
    }

    /**
     * 通知主页面
     */
    protected void notifyActivity(int index) {
        if (activity instanceof CmShowActivity) {
            ((CmShowActivity) activity).changeFragment(index);
        }
    }

    public boolean isActivityFinishing() {
        if (getActivity() != null) {
            return getActivity().isFinishing();
        }
        // With no getActivity(), the fragment is reported as finishing.
        return true;
    }

    @Override
    public boolean isBackAllowed() {
        // Back is allowed whenever getContext() or getActivity() is null.
        if (getContext() != null && getActivity() != null) {
            // With both present, back is allowed only while the fragment is being removed.
            return super.isRemoving();
        }
        return true;
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.tencent.kapu.fragment.BaseFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.tencent.kapu.fragment.BaseFragment");
    }

    @Override
    public void onPause() {
        // Pause is reported to QAPM before the superclass call, together with the fragment's
        // hidden state.
        QAPMFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),isHidden());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation step falls inside the trace.
        QAPMTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.tencent.kapu.fragment.BaseFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.tencent.kapu.fragment.BaseFragment");
    }

}
