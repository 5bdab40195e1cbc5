/*
 * Hosts a Weex page inside a fragment. It inflates a layout holding a progress bar, a tip text and
 * a container, then loads the page URL once the Weex SDK is initialized, polling every 100 ms
 * until it is. A successful render hides the progress views and notifies an optional
 * RenderListener. Each global layout pass fires onScreenChange to the page and resizes the
 * container to the visible window height, so the page follows the soft keyboard. Lifecycle
 * changes, permission results and scan results are relayed to the page or to other components.
 */
package com.tencent.kapu.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.WeexPageActivity;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@QAPMInstrumented
public class WeexPageFragment extends AbsWeexFragment implements ViewTreeObserver.OnGlobalLayoutListener, WXSDKInstance.NestedInstanceInterceptor {

    /**
     * Static, so it is shared by every instance in the process, and only the first load after the
     * engine is ready takes the detour through the bridge thread.
     */
    private static boolean firstLoad = true;
    private ProgressBar progressBar;
    private TextView indexTip;
    public boolean autoLoad = true;
    private RenderListener renderListener;
    private Handler handler;
    /**
     * With the strictly-greater check below, counts 0 through 50 pass, so at most 51 attempts run,
     * about five seconds of 100 ms polling, before loading silently gives up.
     */
    private final int maxLoadAttempts = 50;
    private int loadAttempts = 0;
    /**
     * Reused on every layout pass instead of allocating a new Rect each time.
     */
    private Rect visibleFrame = new Rect();
    /**
     * Starts at 0, so the first layout pass with a nonzero visible height always applies that
     * height.
     */
    private int lastHeight = 0;
    private boolean ready = false;




    /**
     * Notified from onRenderSuccess after the progress views are hidden; it is set through
     * setRenderListener and cleared in onDestroy.
     */
    public interface RenderListener {
        void onRendered(AbsWeexFragment fragment);
    }

    public WeexPageFragment() {
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer nestedContainer) {
        Logger.debug("cmshow_fragment" + "WeexPageFragment", 1, "Nested Instance created.");
    }

    @Override
    public void onGlobalLayout() {
        // Layout passes can arrive before the Weex instance exists; then neither the event nor the
        // resize runs.
        if (mWeexInstance == null) {
            return;
        }
        mWeexInstance.fireGlobalEventCallback("onScreenChange", null);
        readPerformanceStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.WeexPageFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        handler = new Handler();
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.activity_weexpage, null);
        mContainer = viewGroup.findViewById(R.id.container);
        mContainer = viewGroup.findViewById(R.id.container);
        progressBar = viewGroup.findViewById(R.id.progress);
        indexTip = viewGroup.findViewById(R.id.index_tip);
        rootView = viewGroup;
        // The keyboard starts hidden and pans the window rather than resizing it; the container
        // height is tracked separately by readPerformanceStart.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.WeexPageFragment");
        return viewGroup;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated; without it the listener would keep
        // firing for a view that is gone.
        mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info("cmshow_fragment" + "WeexPageFragment", 2, "onActivityCreated uri:" + mPageUri + " activity:" + mActivity);
        // On an unsupported CPU the page is never loaded and the layout listener is never
        // registered, so only the tip text is left showing.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            progressBar.setVisibility(View.INVISIBLE);
            indexTip.setText(R.string.cpu_not_support_tip);
            return;
        }

        // Reset so each activity creation gets a fresh budget of load attempts.
        loadAttempts = 0;
        // mFirstLoad is inherited and separate from the static firstLoad; the layout listener
        // below is registered whether or not a load starts.
        if (mFirstLoad) {
             loadUrlAfterWeexInitialized(getUrl());
        }
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    private void loadUrlAfterWeexInitialized(final String url) {
        final boolean initialized = WXSDKEngine.isInitialized();
        Logger.info("cmshow_fragment" + "WeexPageFragment", 1, "loadUrlAfterWeexInitialized url:" + url + " init:" + initialized);
        // A null or empty URL ends the chain without scheduling any retry.
        if(TextUtils.isEmpty(url)){
            return;
        }
        if(loadAttempts > maxLoadAttempts){
            return;
        }
        loadAttempts++;
        if (initialized) {
            // On the first load the task goes to the bridge thread and then back to the main
            // thread through handler, so loadUrl waits until the bridge thread reaches this task.
            if(firstLoad){
                firstLoad = false;
                // first load goes through the bridge thread before loading on the main thread
                WXBridgeManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on both threads, because mActivity may become null, or
                        // isBackAllowed() may become true, between posting and running.
                        if(mActivity == null || isBackAllowed()){
                            return;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity == null || isBackAllowed()) {
                                    return;
                                }
                                loadUrl(url);
                            }
                        });
                    }
                });
            }else {
                loadUrl(url);
            }
        } else {
            // wait for initialized
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mActivity == null || isBackAllowed()) {
                        return;
                    }
                    loadUrlAfterWeexInitialized(url);
                }
            }, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebroadcasts the code, permissions and grants locally under the action
        // "requestPermission", so receivers registered for that action get results that arrive at
        // this fragment.
        Intent intent = new Intent("requestPermission");
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        // Only success hides both views; onException hides just the progress bar and leaves the
        // tip visible.
        progressBar.setVisibility(View.GONE);
        indexTip.setVisibility(View.GONE);
        if (renderListener != null) {
            renderListener.onRendered(this);
        }
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        super.onException(instance, errCode, msg);
        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.WeexPageFragment");
        super.onResume();
        // pageResume fires only while the user-visible hint is set, but pagePause always fires;
        // both carry the instance id under "id".
        if (getUserVisibleHint()) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", mWeexInstance.getInstanceId());
            mWeexInstance.fireGlobalEventCallback("pageResume", map);
        }
        EventBus.getDefault().post(new ExtraData(11));
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.WeexPageFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), getUserVisibleHint());
        super.onPause();
        Map<String, Object> map = new HashMap<>();
        map.put("id", mWeexInstance.getInstanceId());
        mWeexInstance.fireGlobalEventCallback("pagePause", map);

    }

    @Override
    protected void pausePage() {
        super.pausePage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from a scan, so those
        // results only reach super.
        com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan ended without producing a code.
            if(result.getContents() == null){
                ToastHelper.makeInfoText(BaseApplication.getContext(), "Cancelled", 1).showToast();
            }else {
                handleUri(result.getContents());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleUri(String uri) {
        if(TextUtils.isEmpty(uri)){
            return;
        }
        Uri parseUri = Uri.parse(uri);
        // The branch is chosen by query parameter names, with bundle checked first. For example,
        // "?bundle=X&debug=true" sets dynamic mode true and the dynamic URL to X, then finishes
        // the activity, even if _wx_devtool is also present.
        if(parseUri.getQueryParameterNames().contains("bundle")) {
            // debug defaults to false when it is absent, so a bundle URI without it switches back
            // to normal mode.
            WXEnvironment.sDynamicMode = parseUri.getBooleanQueryParameter("debug", false);
            WXEnvironment.sDynamicUrl = parseUri.getQueryParameter("bundle");

            ToastHelper.makeInfoText(BaseApplication.getContext(), WXEnvironment.sDynamicMode ? "Has switched to Dynamic Mode" : "Has switched to Normal Mode", 0).showToast();
            if(mActivity != null) {
                mActivity.finish();
            }
        }else if(parseUri.getQueryParameterNames().contains("_wx_devtool")){
            // Stores the devtool proxy URL and marks the debug server connectable, then reloads
            // the engine.
            WXEnvironment.sRemoteDebugProxyUrl = parseUri.getQueryParameter("_wx_devtool");
            WXEnvironment.sDebugServerConnectable = true;
            WXSDKEngine.reload();
            ToastHelper.makeInfoText(BaseApplication.getContext(), "devtool", 0).showToast();
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("WeexBundle", Uri.parse(uri).toString());
                // Any other non-empty URI opens a new WeexPageActivity with the URI as its intent
                // data.
                Intent intent = new Intent(mActivity, WeexPageActivity.class);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending retry and main-thread load runnable, so none of them runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        renderListener = null;
    }


    // resizes the container to the currently visible window height
    private void readPerformanceStart() {

        // The visible display frame leaves out window areas covered by system UI such as the soft
        // keyboard, so its height shrinks when the keyboard opens.
        mContainer.getWindowVisibleDisplayFrame(visibleFrame);
        int height = visibleFrame.height();
        ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
        // The cast requires the container's parent to be a FrameLayout; with any other parent it
        // throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        // Only a change in height requests a layout. For example, when the keyboard opens and the
        // height drops from 1920 to 1100, the container is set to 1100 and lastHeight becomes
        // 1100. The layout pass this triggers then sees 1100 again and stops, which avoids an
        // endless layout loop.
        if (height != lastHeight) {
            params.height = height;
            mContainer.requestLayout();
            lastHeight = height;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.WeexPageFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.WeexPageFragment");
    }
}
