/*
 * Hosts a Weex page inside a fragment. onCreateView reads the url argument, derives the render URL
 * and the query-free report URL, and starts reading the local bundle on a background thread.
 * onActivityCreated creates or takes over a WeexInstance, starts the load trace and registers the
 * reload receiver and the EventBus subscriber. loadUrl, renderCurrentPage and the reload listener
 * all lead into renderPage, which prefers a local package file and otherwise uses a permitted
 * network URL. Render callbacks and recordStepTime fill in the timestamps reported as trace steps,
 * and the trace ends once, on render success or in onDestroy.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.AbsWeexActivity;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.util.SystemInfo;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.RscContentUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.ThrowableTagger;
import com.tencent.util.net.NetworkUtil;
import com.tencent.weex.JsonConverter;
import com.tencent.weex.WeexInstance;
import com.tencent.weex.WeexLifecycleListener;
import com.tencent.weex.storage.WeexStorage;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts one Weex page. The page URL comes from the "url" argument. The page renders from the local
 * package directory when JsonConverter.useLocalWeex is set and the file exists; otherwise it loads
 * over the network if the URL is allowed. Load timings go to trace 50 as steps 1 to 6.
 */
@QAPMInstrumented
public class AbsWeexFragment extends CmFragment implements Handler.Callback, IWXRenderListener {
    /**
     * Reference time for every logged step duration and the start of trace step 1. It comes from
     * the activity_click_time extra, or from the time onCreateView ran when that extra is absent
     * or zero.
     */
    private long mClickTime;
    /**
     * Set in onActivityCreated, and reset by a later loadUrl. It ends trace step 1 and starts step
     * 2.
     */
    private long mCreateTime;
    /**
     * Set when renderPage starts a real load. It ends trace step 2 and starts step 3.
     */
    private long mRenderStartTime;
    /**
     * Set by recordStepTime for step value 10. It ends trace step 3 and starts steps 4 and 5.
     */
    private long mBundleLoadTime;
    private long mViewCreateTime;
    /**
     * Set by recordStepTime for step value 11. It starts trace step 6; while it is 0, step 6
     * starts and ends at the render-success time.
     */
    private long mDomFinishTime;
    private long mRenderSuccessTime;
    private String mLogTag = "cmshow_fragmentAbsWeexFragment";
    /**
     * Set at the end of the instance setup in onActivityCreated. The delayed destroy message calls
     * onActivityDestroy only when this is true.
     */
    private boolean mCreated;
    protected Activity mActivity;
    protected FrameLayout mContainer;
    protected WeexInstance mWeexInstance;
    private View mWeexView;
    protected boolean mVisible;
    /**
     * Nonzero while a load is in progress. onViewCreated reports the elapsed time as weexLoadDone
     * and resets this to 0, so each load is reported once.
     */
    protected long mLoadStartTime = 0;
    /**
     * mUrl up to the first '?', used as the key for trace 50 and for report events; it stays empty
     * when no url argument is given.
     */
    protected String mReportUrl = "";
    protected Uri mPageUri;
    private String mUrl;
    /**
     * Written by the background task in preloadJsContent and consumed once by the local-file path
     * of renderPage, which clears it. If it is still empty when rendering starts, renderPage reads
     * the file itself.
     */
    private String mPreloadedJs;
    protected BroadcastReceiver receiver;
    protected boolean mIsActivityCreated = false;
    /**
     * Delay in milliseconds for the resume/pause runnables posted by setUserVisibleHint. At 0 they
     * still run on a later loop pass, not inline.
     */
    protected int mPostDelay = 0;
    private AbsWeexActivity.ReloadListener mReloadListener;
    /**
     * Set once renderPage gets past the empty-URL check. The trace is ended only when this is
     * true.
     */
    private boolean mRendered;
    /**
     * Reported as trace dimension 1 when the background-loaded script was used and 2 otherwise.
     */
    private boolean mUsedPreloadJs;
    private AbsWeexActivity.LifecycleCallback mPageListener;
    protected Handler mHandler;
    /**
     * Main-looper handler that dispatches to handleMessage; it carries the delayed instance
     * release.
     */
    protected SafeHandler mMainHandler = new SafeHandler(Looper.getMainLooper(), this);

    private static final int MSG_CODE_SHOW_VIEW = 100;
    private static final int MSG_CODE_CHECK_SET_BK = 101;
    private static final int MSG_DESTROY_INSTANCE = 102;

    /**
     * Makes sure trace 50 is ended at most once, whichever of onRenderSuccess and onDestroy comes
     * first.
     */
    private boolean mReportDone;
    protected PageStyle mPageHelper;
    protected WeexLifecycleListener mLifecycleListener;
    /**
     * Static, so it is shared by every instance of this fragment in the process. It is only ever
     * set to true, by the first onViewCreated.
     */
    private static boolean weexViewAttached;
    /**
     * When false, loadUrl restarts the click and create timestamps. It is also reported as trace
     * dimension 1 when true and 2 when false.
     */
    protected boolean mFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The QAPMFragmentSession begin/end calls bracket the whole method, so new work belongs
        // between them.
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.tencent.kapu.fragment.AbsWeexFragment");
        // The intent read below comes from the superclass. It may be null, in which case the click
        // time falls back to now.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (intent != null) {
            mClickTime = intent.getLongExtra("activity_click_time", 0);
        }
        if (mClickTime == 0) {
            mClickTime = System.currentTimeMillis();
            Logger.error(mLogTag, 1, "onCreateView mClickTime==0");
        }

        mPageUri = getArgumentUri();
        mUrl = resolveUrl(mPageUri);
        if (!TextUtils.isEmpty(mUrl)) {
            // Only a '?' after index 0 splits off the query. For example, "pages/home.js?id=3"
            // gives "pages/home.js", while "?id=3" is kept whole.
            int idx = mUrl.indexOf("?");
            if (idx > 0) {
                mReportUrl = mUrl.substring(0, idx);
            } else {
                mReportUrl = mUrl;
            }
            // The background read starts this early so the script may already be in memory when
            // onActivityCreated leads to a render.
            preloadJsContent();
        }
        // A PageStyle already assigned, for example by a subclass, is kept.
        if (mPageHelper == null) {
            mPageHelper = new PageStyle(mUrl);
        }
        Logger.info(mLogTag, 1, "onCreateView this:" + this + " mUrl:" + mUrl);

        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                "com.tencent.kapu.fragment.AbsWeexFragment");

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The later rule wins here. White is the default, the transparent extra replaces it, and a
        // wv_bgColor query value replaces both. For example, wv_bgColor=ff0000 becomes "#ff0000";
        // an unparsable value is logged and the earlier color stays.
        int bgColor = Color.WHITE;
        if (intent != null && intent.getBooleanExtra("extra_key_weex_bg_transparent", false)) {
            bgColor = Color.TRANSPARENT;
        }
        if (mPageUri != null) {
            String value = mPageUri.getQueryParameter("wv_bgColor");
            if (!TextUtils.isEmpty(value)) {
                try {
                    bgColor = android.graphics.Color.parseColor("#" + value);
                } catch (IllegalArgumentException e) {
                    Logger.error(mLogTag, 1, e);
                }
            }
        }

        if (rootView != null) {
            rootView.setBackgroundColor(bgColor);
        }
        if (mPageHelper != null) {
            // The title bar is bound before super.onActivityCreated, using the back and
            // right-button listeners defined at the end of this class.
            mPageHelper.bindTitleBar(mContainer, mBackClickListener, mRightClickListener);
        }
        super.onActivityCreated(savedInstanceState);
        mCreateTime = System.currentTimeMillis();
        long stepTime = mCreateTime - mClickTime;
        // Trace 50 starts here. Step 1 is recorded after the fact, from mClickTime to mCreateTime.
        TraceReporter.start(50, "", mReportUrl);
        Logger.debug(mLogTag, 1, "onPageStepNotify step:" + 1 + " stepTime:" + stepTime);
        TraceReporter.stepStart(50, mReportUrl, 1, mClickTime);
        TraceReporter.stepEnd(50, mReportUrl, 1, mCreateTime, 0, new Object[0]);

        // mHandler must exist before mIsActivityCreated is set, because setUserVisibleHint posts
        // to it once that flag is true.
        mHandler = new Handler();
        // mActivity must be set before createWeexInstance, because a new WeexInstance is built
        // with it.
        mActivity = getActivity();
        createWeexInstance();
        mWeexInstance.onActivityCreate();

        mCreated = true;

        // A null receiver makes registerReloadReceiver install a DefaultBroadcastReceiver and, if
        // none is set, the default reload listener.
        registerReloadReceiver(receiver, null);
        initStub();

        // This needs mWeexInstance, so it must run after createWeexInstance.
        readPerformanceStart();

        // Unregistered in onDestroy. EventBus throws if the same subscriber registers twice, so
        // registration is skipped when the view is recreated before onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mIsActivityCreated = true;
        if (Logger.isColorLevel()) {
            Logger.info(mLogTag, 2, "onActivityCreated");
        }
    }

    /**
     * Changes the title bar's right button on the main thread. From another thread the change is
     * posted through mActivity, which is only assigned in onActivityCreated.
     */
    public void showOverlay(final boolean show, final String text, final String icon, final String iconPressed) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (mPageHelper != null) {
                mPageHelper.setRightButton(mContainer, show, text, icon, iconPressed);
            }
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPageHelper != null) {
                        mPageHelper.setRightButton(mContainer, show, text, icon, iconPressed);
                    }
                }
            });
        }
    }

    /**
     * Returns null when there are no arguments or the url argument is empty; callers then end up
     * with an empty mUrl.
     */
    public Uri getArgumentUri() {
        if (getArguments() != null) {
            String url = getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                return Uri.parse(url);
            }
        }

        return null;
    }

    /**
     * Null gives an empty string. For a hierarchical http or https URI, a nonempty _wx_tpl query
     * parameter replaces the whole URL. In every other case uri.toString() is returned. The
     * isHierarchical check comes first because getQueryParameter throws on opaque URIs.
     */
    public String resolveUrl(Uri uri) {
        String url = "";
        if (uri != null) {
            url = uri.toString();
            String scheme = uri.getScheme();
            if (uri.isHierarchical() && (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https"))) {
                String tplUrl = uri.getQueryParameter("_wx_tpl");
                if (!TextUtils.isEmpty(tplUrl)) {
                    url = tplUrl;
                }
            }
        }
        return url;
    }

    /**
     * Copies a positive performanceStart argument into the instance's performance data; zero or
     * absent values are skipped.
     */
    private void readPerformanceStart() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            long performanceStart = bundle.getLong("performanceStart", 0);
            if (performanceStart > 0) {
                mWeexInstance.putPerformance("performanceStart", performanceStart);
            }
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public final View getWeexView() {
        return mWeexView;
    }

    /**
     * The render listener is detached before destroy so the dying instance cannot call back into
     * this fragment. mWeexInstance keeps the old reference afterwards, and exceptions from destroy
     * are only logged.
     */
    protected void releaseWeexInstance() {
        if (mWeexInstance != null) {
            mWeexInstance.registerRenderListener(null);
            try {
                mWeexInstance.destroy();
            } catch (Exception e) {
                Logger.error(mLogTag, 1, e);
            }
        }
    }

    /**
     * Replaces the current instance; onActivityCreated and the default reload listener call it.
     */
    protected void createWeexInstance() {
        releaseWeexInstance();

        // Cancels a destroy still pending from onDestroyView. Otherwise, when it fired,
        // releaseWeexInstance would destroy the instance created here.
        mMainHandler.removeMessages(MSG_DESTROY_INSTANCE);

        // The main fragment may hand over an instance prepared for mUrl. Such an instance is
        // rebound to this fragment; when none is returned, a new one is built.
        mWeexInstance = KapuApp.getAppRuntime().getMainFragment().takePreloaded(mUrl);
        if (mWeexInstance == null) {
            mWeexInstance = new WeexInstance(mActivity, this);
        } else {
            mWeexInstance.setFragment(this);
        }
        mWeexInstance.registerRenderListener(this);
    }

    /**
     * Runs on TaskExecutor and only fills mPreloadedJs, which renderPage picks up if it arrives in
     * time. It maps mReportUrl to a file path: a URL with a scheme is reduced with getSubPath, a
     * leading '/' is dropped, and the rest is appended to getWeexPkgDir(). For example,
     * "/pages/a.js" becomes pkgDir + "pages/a.js".
     */
    private void preloadJsContent() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.info(mLogTag, 1, "preLoadJsContent mReportUrl:", mReportUrl);
                if (!TextUtils.isEmpty(mReportUrl)) {
                    if (JsonConverter.useLocalWeex) {
                        Uri uri = Uri.parse(mReportUrl);
                        String filePath = mReportUrl;
                        if (!TextUtils.isEmpty(uri.getScheme())) {
                            filePath = JsonConverter.getSubPath(mReportUrl);
                        }
                        String filePathLoad;
                        if (filePath.startsWith("/")) {
                            filePathLoad = RscContentUtil.getWeexPkgDir() + filePath.substring(1);
                        } else {
                            filePathLoad = RscContentUtil.getWeexPkgDir() + filePath;
                        }
                        File file = new File(filePathLoad);
                        if (file.exists()) {
                            Logger.info(mLogTag, 1, "preLoadJsContent file:", filePathLoad);
                            mLoadStartTime = System.currentTimeMillis();
                            long start = System.currentTimeMillis();
                            mPreloadedJs = WXFileUtils.loadFileOrAsset(filePathLoad, BaseApplication.getContext());
                            Logger.info(mLogTag, 1,
                                    " preLoadJsContent loadFileOrAsset use:" + (System.currentTimeMillis() - start));
                            mPreloadedJs = JsonConverter.loadJs(filePathLoad, BaseApplication.getContext());
                            // An empty result leaves mPreloadedJs empty, so renderPage treats the
                            // script as not preloaded and reads the file again.
                            if (TextUtils.isEmpty(mPreloadedJs)) {
                                return;
                            }
                            Logger.info(mLogTag, 1,
                                    " preLoadJsContent renderPageByURL loadFileOrAsset use:" + (System.currentTimeMillis()
                                            - start));
                        } else {
                            Logger.info(mLogTag, 1, "preLoadJsContent file not exist:", filePathLoad);
                        }
                    } else {
                        // When useLocalWeex is off, nothing is preloaded and renderPage goes
                        // straight to the network path.
                        Logger.info(mLogTag, 1, "preLoadJsContent, weex load force by http");
                    }

                } else {
                    Logger.info(mLogTag, 1, "preLoadJsContent, url null");
                }
            }
        });
    }

    /**
     * synchronized so the mHadRender and mHadPreRender checks and updates run under one lock per
     * fragment. The checks come in a fixed order: an instance that has already rendered does
     * nothing. A real render after a pre-render only applies the pre-render. An empty URL returns
     * before mRendered is set.
     */
    protected synchronized void renderPage(String url, boolean preRender) {
        String renderUrl = url;
        if (Logger.isColorLevel()) {
            Logger.info(mLogTag, 2, "renderPageByURL url:" + url + " preRender:" + preRender);
        }
        if (mWeexInstance.mHadRender) {
            Logger.info(mLogTag, 1, "renderPageByURL mInstance.mHadRender,return");
            return;
        }
        if (!preRender && mWeexInstance.mHadPreRender) { //已经预渲染过后一定要执行真实渲染
            mWeexInstance.applyPreRender(mActivity);
            mWeexInstance.mHadRender = true;
            Logger.info(mLogTag, 1, "renderPageByURL had preload, now real render");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        mRendered = true;
        // Throws the given RuntimeException when mContainer is null, so a render cannot begin
        // without a container.
        DisplayUtil.checkNotNull(mContainer, new RuntimeException("Can't render page, container is null"));
        HashMap<String, Object> optionsMap = new HashMap<>();
        // A URL without a scheme is treated as relative and prefixed with
        // JsonConverter.getBaseUrl().
        if (TextUtils.isEmpty(Uri.parse(url).getScheme())) {
            renderUrl = JsonConverter.getBaseUrl() + url;
        }
        Logger.info(mLogTag, 1, "renderPageByURL renderUrl=", renderUrl);

        // Page and common storage are passed only when the storage adapter is a WeexStorage. The
        // page storage is keyed by the original url, not renderUrl.
        IWXStorageAdapter storage = WXSDKManager.getInstance().getIWXStorageAdapter();
        if (storage instanceof WeexStorage) {
            WeexStorage weexStorage = (WeexStorage) storage;
            optionsMap.put("pageStorage", weexStorage.getPageStorage(url));
            optionsMap.put("weex_common_storage", weexStorage.getCommonStorage());
        }

        //检查本地文件是否存在
        if (JsonConverter.useLocalWeex) {
            // tempUrl loses its query so it can be used as a file path. subPath keeps the query
            // for the log, and the bundleUrl option gets the full renderUrl.
            String tempUrl = JsonConverter.getSubPath(renderUrl);
            String subPath = tempUrl;

            int index = tempUrl.indexOf('?');
            if (index >= 0) {
                tempUrl = tempUrl.substring(0, index);
            }
            optionsMap.put("bundleUrl", renderUrl);

            Logger.info(mLogTag, 1, "renderPageByURL subPath=", subPath);
            String filePathLoad;
            if (tempUrl.startsWith("/")) {
                filePathLoad = RscContentUtil.getWeexPkgDir() + tempUrl.substring(1);
            } else {
                filePathLoad = RscContentUtil.getWeexPkgDir() + tempUrl;
            }
            File file = new File(filePathLoad);
            if (file.exists()) {
                if (Logger.isColorLevel()) {
                    Logger.info(mLogTag, 2, "renderPageByURL local:" + filePathLoad);
                }
                mLoadStartTime = System.currentTimeMillis();
                mRenderStartTime = System.currentTimeMillis();
                String jsContent;
                // The preloaded script is used once and cleared, so a later render of the same
                // fragment reads the file again.
                if (!TextUtils.isEmpty(mPreloadedJs)) {
                    jsContent = mPreloadedJs;
                    mPreloadedJs = null;
                    mUsedPreloadJs = true;
                    Logger.info(mLogTag, 1, "renderPageByURL preLoad js success");
                } else {
                    jsContent = JsonConverter.loadJs(filePathLoad, BaseApplication.getContext());
                    // An empty script ends rendering here; the network path is not tried.
                    if (TextUtils.isEmpty(jsContent)) {
                        return;
                    }
                    Logger.info(mLogTag, 1,
                            "renderPageByURL loadFileOrAsset use:" + (System.currentTimeMillis() - mRenderStartTime));
                }
                // Trace step 2 runs from mCreateTime to mRenderStartTime.
                long stepTime = System.currentTimeMillis() - mClickTime;
                Logger.debug(mLogTag, 1, "onPageStepNotify step:" + 2 + " stepTime:" + stepTime);
                TraceReporter.stepStart(50, mReportUrl, 2, mCreateTime);
                TraceReporter.stepEnd(50, mReportUrl, 2, mRenderStartTime, 0, new Object[0]);
                if (preRender) {
                    // Pre-render height is the PageStyle content height when there is one,
                    // otherwise the screen height; the width is always the screen width.
                    int renderHeight = mPageHelper != null ? mPageHelper.getContentHeight() : (int) SystemInfo.getScreenHeight();
                    optionsMap.put("preRender", "1");

                    mWeexInstance.preRender(getPageUrl(), jsContent, optionsMap, null,
                            (int) SystemInfo.getScreenWidth(), renderHeight, WXRenderStrategy.APPEND_ASYNC, 0, 1e-08F);
                    mWeexInstance.mHadPreRender = true;
                } else {
                    mWeexInstance.render(getPageUrl(), jsContent, optionsMap, null,
                            WXRenderStrategy.APPEND_ASYNC);
                    mWeexInstance.mHadRender = true;
                }
                // The path recorded on the instance is the query-free tempUrl.
                mWeexInstance.setPagePath(tempUrl);
                ReportUtils.reportCommEvent("basicFunction", null, url, null, "weexLoadStart", null, null, null, null, null, null, null);
                // A successful local render returns here, so the offline toast and the network
                // path below are skipped.
                return;
            } else {
                Logger.error(mLogTag, 1, "renderPageByURL file not exist:" + filePathLoad);
            }
        }

        // When offline, a toast is shown, but the network render below is still attempted.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.makeTextResource(BaseApplication.getContext().getApplicationContext(), 1,
                    R.string.tips_network_invalid, 0).showToast();
        }

        // Only URLs accepted by JsonConverter.isAllowedUrl are loaded. Others are only logged, and
        // mRendered stays true.
        if (JsonConverter.isAllowedUrl(renderUrl)) {
            if (Logger.isColorLevel()) {
                Logger.info(mLogTag, 2, "renderPageByURL by weburl:" + renderUrl);
            }
            mLoadStartTime = System.currentTimeMillis();
            mRenderStartTime = System.currentTimeMillis();
            long stepTime = System.currentTimeMillis() - mClickTime;
            Logger.debug(mLogTag, 1, "onPageStepNotify step:" + 2 + " stepTime:" + stepTime);
            TraceReporter.stepStart(50, mReportUrl, 2, mCreateTime);
            TraceReporter.stepEnd(50, mReportUrl, 2, mRenderStartTime, 0, new Object[0]);
            if (preRender) {
                int renderHeight = mPageHelper != null ? mPageHelper.getContentHeight() : (int) SystemInfo.getScreenHeight();
                optionsMap.put("preRender", "1");
                mWeexInstance.preRenderByUrl(getPageUrl(), renderUrl, optionsMap, null,
                        (int) SystemInfo.getScreenWidth(), renderHeight, WXRenderStrategy.APPEND_ASYNC, 0, 1e-08F);
                mWeexInstance.mHadPreRender = true;
            } else {
                // A real network render sizes itself from DisplayUtil's activity dimensions, while
                // pre-render uses the SystemInfo values.
                mWeexInstance.renderByUrl(getPageUrl(), renderUrl, optionsMap, null,
                        DisplayUtil.getScreenWidth(mActivity), DisplayUtil.getScreenHeight(mActivity),
                        WXRenderStrategy.APPEND_ASYNC);
                mWeexInstance.mHadRender = true;
            }
            ReportUtils.reportCommEvent("basicFunction", null, renderUrl, null, "weexLoadStart", null, null, null, null, null, null, null);
            // Trace 29 is started only on this network path.
            TraceReporter.start(29);
            TraceReporter.setDimensions(29, "", mReportUrl, mReportUrl, new int[0]);
        } else {
            Logger.error(mLogTag, 1, "renderPageByURL url no permission:" + renderUrl);
        }
    }

    public String getPageUrl() {
        return mUrl;
    }

    @Override
    public void onStart() {
        // The QAPMFragmentSession start and end calls surround the lifecycle forwarding, as in the
        // other overridden callbacks.
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.tencent.kapu.fragment.AbsWeexFragment");
        super.onStart();
        if (mWeexInstance != null) {
            mWeexInstance.onActivityStart();
        }
        if(mLifecycleListener != null) {
            mLifecycleListener.onStart();
        }
        Logger.info(mLogTag, 1, "onStart:" + this);
        if (Logger.isColorLevel()) {
            Logger.debug(mLogTag, 2, "onStart mUrl:" + mUrl);
        }
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.AbsWeexFragment");
    }

    /**
     * When the fragment is shown, onResume is called directly, so the page resumes only if the
     * user-visible hint is also true.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.info(mLogTag, 1, "onHiddenChanged hidden:" + hidden + " " + this);
        if (getContext() instanceof UnityHost) {
            ((UnityHost) getContext()).showFragment(this, !hidden);
        }
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.tencent.kapu.fragment.AbsWeexFragment");
        super.onResume();
        Logger.info(mLogTag, 1, "onResume:" + this + " getUserVisibleHint():" + getUserVisibleHint());
        if (Logger.isColorLevel()) {
            Logger.debug(mLogTag, 2, "onResume mUrl:" + mUrl);
        }

        // The fragment default for the user-visible hint is true. A fragment whose hint was set
        // false resumes its page later through setUserVisibleHint instead.
        if (getUserVisibleHint()) {
            resumePage();
        }

        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.tencent.kapu.fragment.AbsWeexFragment");
    }

    @Override
    public void onPause() {
        // Unlike resume, pause is forwarded without checking the user-visible hint.
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), getUserVisibleHint());
        super.onPause();
        if (mWeexInstance != null) {
            mWeexInstance.onActivityPause();
        }
        if(mLifecycleListener != null) {
            mLifecycleListener.onPause();
        }
        Logger.info(mLogTag, 1, "onPause:" + this);
        if (Logger.isColorLevel()) {
            Logger.debug(mLogTag, 2, "onPause mUrl:" + mUrl);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWeexInstance != null) {
            mWeexInstance.onActivityStop();
        }
        if(mLifecycleListener != null) {
            mLifecycleListener.onStop();
        }
        Logger.info(mLogTag, 1, "onStop:" + this);
        if (Logger.isColorLevel()) {
            Logger.debug(mLogTag, 2, "onStop mUrl:" + mUrl);
        }
    }

    /**
     * The instance gets the permission result before the superclass does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mWeexInstance != null) {
            mWeexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The instance gets the activity result before the superclass does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWeexInstance != null) {
            mWeexInstance.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This also clears the reload and page listeners.
        unregisterReceiver();
        if(mLifecycleListener != null) {
            mLifecycleListener.onDestroy();
        }

        // Pairs with the guarded register in onActivityCreated.
        EventBus.getDefault().unregister(this);

        Logger.info(mLogTag, 1, "onDestroy:" + this);
        if (Logger.isColorLevel()) {
            Logger.debug(mLogTag, 2, "onDestroy mUrl:" + mUrl);
        }
        // If the page was rendered but render success never arrived, the trace is ended here.
        // Dimensions are preloaded-script (1 yes, 2 no) and first load (1 yes, 2 no).
        if (!mReportDone && mRendered) {
            TraceReporter.setDimensions(50, "", mReportUrl, mReportUrl,
                    new int[]{mUsedPreloadJs ? 1 : 2, mFirstLoad ? 1 : 2});
            TraceReporter.end(50, mReportUrl);
            mReportDone = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release the instance a little later unless it is recreated in the meantime
        mMainHandler.removeMessages(MSG_DESTROY_INSTANCE);
        // If onActivityCreated runs again within 1000 ms, createWeexInstance removes this message
        // and releases the old instance itself.
        mMainHandler.sendEmptyMessageDelayed(MSG_DESTROY_INSTANCE, 1000);
    }

    public void setReloadListener(AbsWeexActivity.ReloadListener listener) {
        mReloadListener = listener;
    }

    /**
     * A null receiver is replaced by DefaultBroadcastReceiver, and a null filter by an empty one.
     * The js_framework_reload action is always added. Registration is with the local broadcast
     * manager, so only in-process broadcasts arrive.
     */
    public void registerReloadReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        this.receiver = receiver == null ? new DefaultBroadcastReceiver() : receiver;
        if (filter == null) {
            filter = new IntentFilter();
        }
        filter.addAction("js_framework_reload");
        LocalBroadcastManager.getInstance(BaseApplication.getContext()).registerReceiver(this.receiver, filter);
        // The default reload listener is installed only when none is set. It builds a fresh
        // instance and renders mUrl again.
        if (mReloadListener == null) {
            setReloadListener(new AbsWeexActivity.ReloadListener() {
                @Override
                public void onReload() {
                    createWeexInstance();
                    renderCurrentPage();
                }
            });
        }

    }

    /**
     * The receiver is set to null after unregistering, so a second call does nothing to the
     * broadcast manager. Both listeners are cleared either way.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).unregisterReceiver(receiver);
            this.receiver = null;
        }

        this.setReloadListener((AbsWeexActivity.ReloadListener) null);
        this.setPageListener((AbsWeexActivity.LifecycleCallback) null);
    }

    public void setPageListener(AbsWeexActivity.LifecycleCallback listener) {
        mPageListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    protected void setUrl(String url) {
        mUrl = url;
    }

    public void loadUrl(String url) {
        // For a second or later load, both trace start points move to now, so step durations are
        // measured from this call.
        if (!mFirstLoad) {
            mClickTime = System.currentTimeMillis();
            mCreateTime = System.currentTimeMillis();
        }
        // On the main thread, exceptions are printed and swallowed. Off it, the work is posted
        // through getActivity(), or dropped when that is null. The posted path also returns early when
        // isBackAllowed() is false.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                setUrl(url);
                renderCurrentPage();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isBackAllowed()) {
                        return;
                    }

                    setUrl(url);
                    renderCurrentPage();
                }
            });
        }
    }

    /**
     * Does nothing before the instance exists. It stamps performanceCreate and requests a real
     * render, so an instance that was only pre-rendered gets its pre-render applied.
     */
    protected void renderCurrentPage() {
        if (mWeexInstance == null) {
            return;
        }

        mWeexInstance.putPerformance("performanceCreate", System.currentTimeMillis());

        renderPage(mUrl, false);
    }

    /**
     * Returning false tells the handler the message was not fully consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Resets the root background to white, overriding any transparent or query-chosen
            // color.
            case MSG_CODE_CHECK_SET_BK:
                if (rootView != null) {
                    rootView.setBackgroundColor(Color.WHITE);
                }
                Logger.info(mLogTag, 1, "handleMessage MSG_CODE_CHECK_SET_BK mRootView:" + rootView);
                break;
            case MSG_CODE_SHOW_VIEW:
                if (mContainer != null) {
                    mContainer.setAlpha(1);
                }
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(200);
                animation.setFillAfter(true);
                Logger.info(mLogTag, 1, "handleMessage MSG_CODE_SHOW_VIEW mRootView:" + rootView);
                break;
            // Runs about one second after onDestroyView unless createWeexInstance cancelled it.
            // onActivityDestroy is only called if setup reached the end of onActivityCreated.
            case MSG_DESTROY_INSTANCE:
                releaseWeexInstance();
                if (mCreated && mWeexInstance != null) {
                    mWeexInstance.onActivityDestroy();
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Each error code gets its own reporting category. For example, errCode "-1002" is reported as
     * "weex_exception_-1002" with message "errCode:-1002,msg:<msg>".
     */
    @Override
    public void onException(WXSDKInstance weexInstance, String errCode, String msg) {
        if(mLifecycleListener != null) {
            mLifecycleListener.onException(weexInstance, errCode, msg);
        }
        String errMsg = new StringBuilder().append("errCode:").append(errCode).append(",msg:").append(msg).toString();
        String errCategory = "weex_exception_" + errCode;
        ThrowableTagger.reportCaughtException(new Throwable(errCategory), errCategory, errMsg);
        if (Logger.isColorLevel()) {
            Logger.error(mLogTag, 2, "onException " + errMsg);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        if(mLifecycleListener != null) {
            mLifecycleListener.onRenderSuccess(instance);
        }
        if (Logger.isColorLevel()) {
            Logger.info(mLogTag, 2, "onWeexRenderSuccess");
        }
        mRenderSuccessTime = System.currentTimeMillis();
        long stepTime = System.currentTimeMillis() - mClickTime;
        Logger.debug(mLogTag, 1, "onPageStepNotify step:" + 4 + " stepTime:" + stepTime + " mWeexDomFinishTime:"
                + mDomFinishTime);
        // Trace step 6 runs from DOM finish to render success. If no step value 11 was recorded,
        // both ends are the render-success time.
        TraceReporter.stepStart(50, mReportUrl, 6, mDomFinishTime == 0 ? mRenderSuccessTime : mDomFinishTime);
        TraceReporter.stepEnd(50, mReportUrl, 6, mRenderSuccessTime, 0, new Object[0]);
        // Ends trace 50 here with the same dimensions as onDestroy; mReportDone then stops
        // onDestroy from ending it again.
        if (!mReportDone && mRendered) {
            TraceReporter.setDimensions(50, "", mReportUrl, mReportUrl,
                    new int[]{mUsedPreloadJs ? 1 : 2, mFirstLoad ? 1 : 2});
            TraceReporter.end(50, mReportUrl);
            mReportDone = true;
        }

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View content) {
        mViewCreateTime = System.currentTimeMillis();
        long useTime = mViewCreateTime - mClickTime;
        // Trace step 4 runs from the bundle-load time to view creation. Its start is 0 if
        // recordStepTime never received step value 10.
        TraceReporter.stepStart(50, mReportUrl, 4, mBundleLoadTime);
        TraceReporter.stepEnd(50, mReportUrl, 4, mViewCreateTime, 0, new Object[0]);
        Logger.debug(mLogTag, 1, "onPageStepNotify step:" + 3 + " stepTime:" + useTime);
        mWeexInstance.putPerformance("performanceRenderFinish", System.currentTimeMillis());
        View resultView = null;
        // The lifecycle listener may wrap or replace the Weex view; a null result keeps the
        // original content view.
        if(mLifecycleListener != null) {
            resultView = mLifecycleListener.onViewCreated(instance, content);
        }
        if(resultView == null) {
            resultView = content;
        }
        mWeexView = resultView;

        if (mContainer != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Inserted at index 0, so the Weex view is drawn beneath any children already in the
            // container, such as a bound title bar.
            mContainer.addView(resultView, 0, params);
            mContainer.setAlpha(1);
            if (mPageHelper != null) {
                mPageHelper.bindWeexLayout(mContainer, resultView);
            }
        }

        // The load-done event fires only once per load, because mLoadStartTime is reset to 0.
        if (mLoadStartTime != 0) {
            long time = System.currentTimeMillis() - mLoadStartTime;
            mLoadStartTime = 0;
            ReportUtils.reportCommEvent("basicFunction", null, mReportUrl, null, "weexLoadDone", null, null, null,
                    null, null, String.valueOf(time), null);
        }
        if (Logger.isColorLevel()) {
            Logger.info(mLogTag, 2, "onWeexViewCreated");
        }
        if (!weexViewAttached) {
            weexViewAttached = true;
        }
    }

    public WeexInstance getWeexInstance() {
        return mWeexInstance;
    }

    /**
     * Inner class, so it reads the fragment's mReloadListener when the broadcast arrives; after
     * unregisterReceiver clears it, broadcasts are ignored.
     */
    public class DefaultBroadcastReceiver extends BroadcastReceiver {
        public DefaultBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("js_framework_reload".equals(action)) {
                if (mReloadListener != null) {
                    mReloadListener.onReload();
                }
            }
        }
    }

    /**
     * Turns externally reported step values into trace steps. Value 10 closes step 3 (render start
     * to bundle load), and value 11 closes step 5 (bundle load to DOM finish). Any other value is
     * only logged, and only at color level.
     */
    public void recordStepTime(int step, long time) {
        if (Logger.isColorLevel()) {
            Logger.debug(mLogTag, 1, "onPageStepNotify step:" + step + " stepTime:" + (time - mClickTime));
        }

        if (step == 10) {
            mBundleLoadTime = time;
            TraceReporter.stepStart(50, mReportUrl, 3, mRenderStartTime);
            TraceReporter.stepEnd(50, mReportUrl, 3, mBundleLoadTime, 0, new Object[0]);
        } else if (step == 11) {
            mDomFinishTime = time;
            TraceReporter.stepStart(50, mReportUrl, 5, mBundleLoadTime);
            TraceReporter.stepEnd(50, mReportUrl, 5, mDomFinishTime, 0, new Object[0]);
        }
    }

    /**
     * Delivered on the main thread. Each known payload status fires one named event into the
     * instance. Statuses 2 and 3 send no data, and any other status, such as 6, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(MapPayload payload) {
        if (payload.status == 1) {
            JsonConverter.fireEvent(mWeexInstance, "CMSHOW_WEEX_GLOBAL_NOTIFICATION", payload.data);
        } else if (payload.status == 2) {
            JsonConverter.fireEvent(mWeexInstance, "CMSHOW_NATIVE_TO_WEEX_LOGIN_SUCCESS", null);
        } else if (payload.status == 3) {
            JsonConverter.fireEvent(mWeexInstance, "CMSHOW_NATIVE_TO_WEEX_LOGOUT_SUCCESS", null);
        } else if (payload.status == 4) {
            JsonConverter.fireEvent(mWeexInstance, "CMSHOW_SAVE_AVATAR_SUCCESS", payload.data);
        } else if (payload.status == 5) {
            JsonConverter.fireEvent(mWeexInstance, "CMSHOW_CUSTOM_BODY_PART", payload.data);
        } else if (payload.status == 7) {
            JsonConverter.fireEvent(mWeexInstance, "CMSHOW_HOME_MAIN_TAB_BTN_CLICK", payload.data);
        } else if (payload.status == 8) {
            JsonConverter.fireEvent(mWeexInstance, "CMSHOW_ROOM_ITEM_NUM_CHANGE", payload.data);
        } else if (payload.status == 9) {
            JsonConverter.fireEvent(mWeexInstance, "CMSHOW_ROOM_EDIT_STATE_CHANGE", payload.data);
        } else if (payload.status == 10) {
            JsonConverter.fireEvent(mWeexInstance, "Event_Music_PlayStatus_Notify",
                    payload.data);
        } else if (payload.status == 11) {
            JsonConverter.fireEvent(mWeexInstance, "Event_Delete_Music", payload.data);
        } else if (payload.status == 12) {
            JsonConverter.fireEvent(mWeexInstance, "Event_Goto_Music_Search", payload.data);
        } else if (payload.status == 13) {
            JsonConverter.fireEvent(mWeexInstance, "FeedAlreadyDeleted",
                    payload.data);
        } else if (payload.status == 14) {
            JsonConverter.fireEvent(mWeexInstance, "Event_Goto_Music_Add_and_Search", payload.data);
        } else if (payload.status == 15) {
            JsonConverter.fireEvent(mWeexInstance, "Event_Switch_Music",
                    payload.data);
        } else if (payload.status == 16) {
            JsonConverter.fireEvent(mWeexInstance, "PUBLISH_MOMENTS_SUC", payload.data);
        }
    }

    /**
     * The current hint is compared with the new value before super stores it, so only real
     * transitions act. Becoming hidden also lets a CmShowActivity host cache this fragment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info(mLogTag, 1, "setUserVisibleHint:" + this +
                " mIsActivityCreated:" + mIsActivityCreated +
                " isVisibleToUser:" + isVisibleToUser +
                " getUserVisibleHint:" + getUserVisibleHint());
        if (getUserVisibleHint() && !isVisibleToUser) {
            if (getContext() instanceof CmShowActivity) {
                ((CmShowActivity) getContext()).cacheUnityView(this);
            }
        }
        // Before onActivityCreated nothing is posted; onResume later applies the hint.
        if (mIsActivityCreated) {
            if (isVisibleToUser && (!getUserVisibleHint())) {
                // Removing all pending callbacks means only the latest transition runs. The
                // runnable rechecks the hint, because it may flip again before mPostDelay passes.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        if (getUserVisibleHint()) {
                            resumePage();
                        }
                    }
                }, mPostDelay);
            } else if (!isVisibleToUser && getUserVisibleHint()) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        if (!getUserVisibleHint()) {
                            pausePage();
                        }
                    }
                }, mPostDelay);
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Throwables from the instance or listener are swallowed, so a failing resume does not
     * interrupt the caller; they are logged only at color level.
     */
    protected void resumePage() {
        Logger.info(mLogTag, 1, "resumePage:" + this);
        try {
            if (mWeexInstance != null) {
                mWeexInstance.onActivityResume();
            }
            if (mLifecycleListener != null) {
                mLifecycleListener.onResume();
            }
        } catch (Throwable e) {
            if (Logger.isColorLevel()) {
                Logger.info(mLogTag, 2, "resumePage error:" + e.getMessage());
            }
        }
    }

    /**
     * Same forwarding and error handling as resumePage, but for pause.
     */
    protected void pausePage() {
        Logger.info(mLogTag, 1, "pausePage:" + this);
        try {
            if (mWeexInstance != null) {
                mWeexInstance.onActivityPause();
            }
            if (mLifecycleListener != null) {
                mLifecycleListener.onPause();
            }
        } catch (Throwable e) {
            if (Logger.isColorLevel()) {
                Logger.info(mLogTag, 2, "pausePage error:" + e.getMessage());
            }
        }
    }

    /**
     * Back button behavior: a UnityHost or CmShowActivity host gets this fragment back through
     * addFragment; any other host activity is finished.
     */
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            if (mActivity instanceof UnityHost) {
                ((UnityHost) mActivity).addFragment(AbsWeexFragment.this);
            } else if (mActivity instanceof CmShowActivity) {
                ((CmShowActivity) mActivity).addFragment(AbsWeexFragment.this);
            } else {
                mActivity.finish();
            }
            QAPMActionInstrumentation.onClickEventExit();
        }
    };

    private View.OnClickListener mRightClickListener = new View.OnClickListener() {
        // Kept per listener, so the throttle applies only to this fragment's right button.
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            long now = System.currentTimeMillis();
            // Clicks within 1000 ms of the last accepted one are dropped. For example, with an
            // accepted click at t, a click at t+600 is ignored and one at t+1200 fires
            // onTitleBarRightClick.
            if (now - lastClickTime < 1000) {
                QAPMActionInstrumentation.onClickEventExit();
                return;
            }
            lastClickTime = System.currentTimeMillis();

            JsonConverter.fireEvent(mWeexInstance, "onTitleBarRightClick",
                    new HashMap<String, Object>());
            QAPMActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Touches are only passed to the lifecycle listener; returning false never consumes them.
     */
    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        if(mLifecycleListener != null) {
            mLifecycleListener.onTouchEvent(ev);
        }
        return false;
    }

    private void initStub() {
    }

    /**
     * Tracing starts before super.onCreate so the whole creation is covered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
}
