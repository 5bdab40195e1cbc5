/*
 * Hosts a hybrid web page in a fragment and builds it through a run of steps. onCreate resolves
 * the launch Intent, writes creation times into it and gets page components from builderFactory.
 * onCreateView returns one container view that is kept when the view is created again.
 * onActivityCreated starts stepLoop, which runs the createSteps entries one per call and advances
 * createStep. The default stepList reads the url and timings, builds the layout, creates the
 * plugin engine, inserts the WebView, loads the url, then sets up the title bar or fullscreen
 * mode. onDestroy resets the step index and layout flag and releases resources once.
 */
package com.tencent.hybrid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.tencent.hybrid.HybridManager;
import com.tencent.hybrid.Logger;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.hybrid.webview.WebViewUtils;
import com.tencent.hybrid.plugin.PluginEngine;
import com.tencent.hybrid.fragment.builder.BuilderFactory;
import com.tencent.hybrid.fragment.builder.BuilderFactory.FragmentHost;
import com.tencent.hybrid.fragment.builder.PageComponents;
import com.tencent.hybrid.util.ImmersiveHelper;
import com.tencent.hybrid.util.ImmersiveStyle;
import com.tencent.hybrid.timing.TimeRecorder;
import com.tencent.hybrid.ui.Page;
import com.tencent.hybrid.ui.PageLifecycle;
import com.tencent.hybrid.ui.TitleBar;
import com.tencent.kapu.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@QAPMInstrumented
public abstract class HybridFragment extends Fragment implements View.OnClickListener,
        WebViewUtils.TouchProvider, WebViewUtils.EmptyMarker, WebViewUtils.TouchListener, FragmentHost {
    /**
     * Index of the next entry in createSteps. onDestroy() resets it to 0 so the sequence can run again.
     */
    protected int createStep;

    /**
     * Set in onCreate from resolveIntent; readIntentTiming, setupLayout and setupTitleBar all read
     * their extras from this one object.
     */
    protected Intent intent;
    protected PluginEngine pluginEngine;//hybrid引擎对象
    /**
     * Built by builderFactory in onCreate; it carries the page handler, lifecycle, title bar,
     * container and view wrapper that the steps share.
     */
    protected PageComponents pageBuilder;
    protected PageLifecycle pageLifecycle;
    protected Page pageHandler;

    /**
     * Not assigned in this class; stepAddView dereferences it, so it must be set before that step
     * runs, for example by onAddViewStep.
     */
    protected HybridWebView webPage;//WebView
    protected TitleBar titleBar;//标题栏

    /**
     * Read from the "url" extra by stepInit and loaded by loadUrlStep; it stays null when the
     * extra is absent.
     */
    protected String url;
    protected Step[] createSteps;
    /**
     * An uptime-based click time; readIntentTiming falls back to the current uptime when it is
     * missing or in the future.
     */
    protected long pageClickTime;
    /**
     * A wall-clock click time, unlike pageClickTime; it falls back to System.currentTimeMillis()
     * only when missing.
     */
    protected long webPageClickTime;
    /**
     * Field initialisers run before any subclass constructor body, so an override of
     * createTimeRecorder must not rely on the subclass's own fields.
     */
    protected TimeRecorder timeRecorder = createTimeRecorder();

    /**
     * Created during construction, passing this fragment as its FragmentHost, before onCreate or
     * any view exists.
     */
    public final BuilderFactory builderFactory = createBuilderFactory();

    // WebView是否被清理
    private AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Created on the first onCreateView and returned again on later calls. setupLayout and
     * setupTitleBar add views into it.
     */
    private HybridViewContainer viewContainer;

    /**
     * 创建建造者工厂
     */
    private BuilderFactory createBuilderFactory() {
        return new BuilderFactory(this, 2, null);
    }

    /**
     * 创建时间记录对象
     */
    protected abstract TimeRecorder createTimeRecorder();

    /**
     * 创建启动流程
     */
    protected abstract Step[] createSteps();

    /**
     * 一些初始参数解析
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the QAPM trace before super.onCreate; fragmentOnCreateEnd at the end of the
        // method closes the same span.
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // createSteps is read here, before stepLoop runs in onActivityCreated(Bundle). stepList is the default
        // order a subclass may return.
        createSteps = createSteps();
        // 解析Intent
        intent = resolveIntent();
        // putExtra overwrites any earlier value. When the Intent is the host Activity's own,
        // recreating the fragment replaces these stamps on that shared Intent.
        intent.putExtra("webViewActivityOnCreateTime", SystemClock.uptimeMillis());
        intent.putExtra("webActivityCreateTime", System.currentTimeMillis());

        // The page handler and lifecycle cached just below, and the title bar chosen later, all
        // come from this components object.
        pageBuilder = (PageComponents) builderFactory.createComponents(2);

        // A missing "progress_bar_type" extra gives style 0.
        int loadProgressType = intent.getIntExtra("progress_bar_type", 0);
        //根据进度条风格，进度条对象
        pageBuilder.setProgressType(loadProgressType);

        // Kept in fields so the lifecycle callbacks can null-check them directly.
        pageHandler = pageBuilder.page;
        pageLifecycle = pageBuilder.lifecycle;
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // QAPM begin/end calls bracket the view creation for the fragment session.
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), HybridFragment.class.getName());
        super.onCreateView(inflater, container, savedInstanceState);
        View pageView;
        // On a second onCreateView the same container is returned and refreshView runs.
        // onActivityCreated then finds createStep already at createSteps.length, so the runner
        // returns -1 without running any step.
        if (viewContainer != null) {
            // 重用产品同学注意
            refreshView();
        } else {
            viewContainer = new HybridViewContainer(getContext());
            viewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pageView = viewContainer;
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, HybridFragment.class.getName());
        return pageView;
    }

    /**
     * Empty hook, called only when an existing container is reused.
     */
    protected void refreshView() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView because setupLayout needs viewContainer. The runner defined at
        // stepLoop is what this call drives.
        stepLoop.execute(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after stepPluginEngine has created the engine; earlier
        // results are dropped.
        if (pluginEngine != null) {
            pluginEngine.onActivityResult(webPage, requestCode, resultCode, data);
        }
    }

    /**
     * 初始化页面参数
     */
    protected Intent resolveIntent() {
        // Precedence: a Parcelable "intent" argument, else a new Intent holding every argument as
        // an extra, else the host Activity's Intent. The Activity fallback applies only when
        // getArguments() is null, and the result is null when no host Activity exists either.
        Intent intent = null;
        Bundle arg = getArguments();
        if (arg != null) {
            intent = arg.getParcelable("intent");
            if (intent == null) {
                intent = new Intent();//空白意图
                intent.putExtras(arg);//所有的参数都当做Intent的extra参数了
            }
        }
        if (intent == null) {//无数据，尝试使用Activity中的intent
            Activity parent = getHostActivity();
            if (parent != null) {
                intent = parent.getIntent();
            }
        }
        return intent;
    }


    /**
     * Fills url and the four timing keys. Example: the extra pageClickTime is 5000 and the uptime
     * is 4000, so 5000 > 4000 and 4000 is recorded instead. savedInstanceState is not used.
     */
    protected int readIntentTiming(Bundle savedInstanceState) {
        // 初始化页面URL
        if (intent != null) {
            url = intent.getStringExtra("url");
            pageClickTime = intent.getLongExtra("pageClickTime", 0);
            if (pageClickTime == 0 || pageClickTime > SystemClock.uptimeMillis()) {
                pageClickTime = SystemClock.uptimeMillis();
            }
            timeRecorder.recordTime("pageClickTime", pageClickTime);

            // Unlike pageClickTime there is no future-value check here, only the zero fallback.
            webPageClickTime = intent.getLongExtra("webPageClickTime", 0);
            if (webPageClickTime == 0) {
                webPageClickTime = System.currentTimeMillis();
            }
            timeRecorder.recordTime("webPageClickTime", webPageClickTime);

            // fragment 对象的创建时机
            long webViewActivityOnCreateTime = intent.getLongExtra("webViewActivityOnCreateTime", 0);
            if (webViewActivityOnCreateTime == 0) {
                webViewActivityOnCreateTime = SystemClock.uptimeMillis();
            }
            timeRecorder.recordTime("webViewActivityOnCreateTime", webViewActivityOnCreateTime);
            // Both values are uptime-based, so the difference is meaningful: a click at 1000 and a
            // creation at 1350 logs "time: 350".
            Logger.debug("HybridFragment", "time: " + (webViewActivityOnCreateTime - pageClickTime));

            // intent 参数产生的时机
            long webActivityCreateTime = intent.getLongExtra("webActivityCreateTime", 0);
            if (webActivityCreateTime == 0) {
                webActivityCreateTime = System.currentTimeMillis();
            }
            timeRecorder.recordTime("webActivityCreateTime", webActivityCreateTime);
        }
        // Returns 0 like the other default steps; only onLastStep and an exhausted runner return
        // -1.
        return 0;
    }

    /**
     * Each Step wrapper delegates to an overridable method, so a subclass can change one stage
     * without rebuilding the array.
     */
    protected final Step stepInit = new Step() {
        @Override
        public int run(Bundle savedInstanceState) {
            return readIntentTiming(savedInstanceState);
        }
    };

    private int buildLayoutStep(Bundle param) {
        // layoutBuilt keeps a rerun from building the layout twice. onDestroy() clears it.
        if (!pageBuilder.layoutBuilt) {
            // step1:创建标题栏布局和内容布局
            setupLayout();
            //直接创建所有组件
            pageBuilder.composeView(viewContainer, intent, null);

            // buildLayoutTime is uptime-based, while webCreateBuilderTime uses the wall clock to
            // match the other web* keys.
            timeRecorder.recordNow("buildLayoutTime");
            timeRecorder.recordTime("webCreateBuilderTime", System.currentTimeMillis());
        }
        return 0;
    }

    protected final Step stepLayout = new Step() {
        @Override
        public int run(Bundle savedInstanceState) {
            return buildLayoutStep(savedInstanceState);
        }
    };

    private int initPluginStep(Bundle param) {
        // step2 初始化插件引擎
        initPluginEngine();
        return 0;
    }

    protected final Step stepPluginEngine = new Step() {
        @Override
        public int run(Bundle savedInstanceState) {
            return initPluginStep(savedInstanceState);
        }
    };

    /**
     * Runs before the WebView is inserted, and its return value becomes stepAddView's result.
     */
    protected int onAddViewStep(Bundle param) {
        return 0;
    }

    protected final Step stepAddView = new Step() {
        @Override
        public int run(Bundle savedInstanceState) {
            // Called first, so a subclass can create webPage here before getCustomView is read
            // below.
            int result = onAddViewStep(savedInstanceState);

            // step3 把WebView加入内容布局
            View webView = webPage.getCustomView();//初始化自定义的WebView
            // A fixed id lets other code look the WebView up inside the wrapper.
            webView.setId(R.id.hybrid_view);
            // Index 0 puts the WebView first among the wrapper's children, so views added earlier
            // draw on top of it.
            pageBuilder.viewWrapper.addView(webView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The lifecycle was attached in setupLayout and now receives the WebView that was just
            // inserted.
            pageLifecycle.bindPage(webPage);
            return result;
        }
    };

    /**
     * The url is stored on the page with setWebUrl before the load starts.
     */
    protected int loadUrlStep(Bundle param) {
        // step3 request H5 and 绑定URL
        webPage.setWebUrl(url);
        webPage.loadUrl(url);
        return 0;
    }

    protected final Step stepLoadUrl = new Step() {
        @Override
        public int run(Bundle savedInstanceState) {
            return loadUrlStep(savedInstanceState);
        }
    };

    /**
     * Runs after loadUrlStep, so the title bar is bound to a WebView that is already loading.
     */
    protected int composeViewStep(Bundle param) {
        // step4 设置标题栏样式
        setupTitleBar(intent);
        timeRecorder.recordNow("composeViewTime");
        return 0;
    }


    protected final Step stepCompose = new Step() {
        @Override
        public int run(Bundle savedInstanceState) {
            return composeViewStep(savedInstanceState);
        }
    };

    /**
     * The default -1 marks the end of the sequence, matching the value the runner returns once
     * every step has run.
     */
    protected int onLastStep(Bundle param) {
        return -1;
    }

    protected final Step stepFinish = new Step() {
        @Override
        public int run(Bundle savedInstanceState) {
            return onLastStep(savedInstanceState);
        }
    };

    /**
     * The default order; a createSteps() implementation may return this array as is or build its
     * own.
     */
    protected final Step[] stepList = new Step[]{stepInit, stepLayout, stepPluginEngine, stepAddView, stepLoadUrl, stepCompose, stepFinish};

    /**
     * Each call runs one step. createStep++ is evaluated before run, so the index advances even if
     * the step throws. Example: with 7 steps and createStep 6, stepFinish runs and createStep
     * becomes 7; the next call returns -1 without running anything.
     */
    protected final StepLoop stepLoop = new StepLoop(new StepLoop.StepRunner() {
        @Override
        public int run(Bundle param) {
            int index = createStep;
            long start = System.currentTimeMillis();
            // 依次执行下一步，全部执行完后返回-1
            int result = createStep < createSteps.length ? createSteps[createStep++].run(param) : -1;
            // Logs the index before and after the step and the time it took in milliseconds.
            Logger.info("HybridFragment", "CreateLoop:step[" + index + "] -> step[" + createStep + "] cost" + (System.currentTimeMillis() - start) + " ms.");
            return result;
        }
    });

    /**
     * 构建整体的页面布局，包括titlebar和content
     *
     * @return 成功为真，失败为假
     */
    protected boolean setupLayout() {
        // The content is hidden while the page is still being built.
        viewContainer.setContentVisible(false);//隐藏布局容器

        pageBuilder.container = viewContainer;
        //内容区域容器
        pageBuilder.viewWrapper = (ViewGroup) viewContainer.contentView.findViewById(R.id.hybrid_view_wrapper);
        // getHostActivity returns null when the fragment is detached, and that null is passed on
        // unchecked.
        pageHandler.attach(getHostActivity(), pageBuilder.viewWrapper, intent);//页面交互处理
        pageLifecycle.attach(getHostActivity(), pageBuilder.viewWrapper, intent);
        // buildLayoutStep checks this flag, and onDestroy clears it.
        pageBuilder.layoutBuilt = true;//标记布局建造完成
        return true;
    }

    /**
     * Intent中的动作栏布局
     *
     * @param intent 全局的当前页面参数
     */
    protected void setupTitleBar(Intent intent) {
        // Removing the previous bar's view keeps a repeated call from stacking two bars.
        if (titleBar != null) {//移除老的TitleBar
            viewContainer.removeView(titleBar.getView());//删除旧的TitleBar对象
        }

        //加载对应类型的标题栏
        int barType = intent.getIntExtra("title_bar_type", 0);//标题栏风格
        // Setting the type replaces pageBuilder.titleBar, which is read on the next line.
        pageBuilder.setTitleBarType(barType);//设置动作栏类型
        titleBar = pageBuilder.titleBar;
        //页面重要的配置参数
        pageBuilder.parseIntent(intent);
        // windowConfig is filled by parseIntent just above, so that call must come before this
        // check and before any isFullscreen call.
        if (pageBuilder.windowConfig.fullscreen) {
            Activity host = getHostActivity();
            if (host != null) {
                // The callback holds the fragment through a WeakReference, so the listener does
                // not keep the fragment reachable.
                ImmersiveHelper.addListener(host, new FullscreenCallback(this));
                ImmersiveStyle.apply(host);
            }
            // Called even without a host Activity; applyFullscreen does its own null check.
            applyFullscreen();
        } else {
            // In the fullscreen branch the title bar is never initialised or added to the layout.
            titleBar.init(getHostActivity(), intent, this);//初始化动作栏
            titleBar.bindPage(webPage);//绑定页面
            viewContainer.addView(titleBar.getView());//在布局中加入动作栏
            //内容区域留出标题栏的高度
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pageBuilder.viewWrapper.getLayoutParams();
            // The cast requires FrameLayout params on the wrapper. The top margin equals the bar
            // height, which BaseTitleBar reports as 0.
            if (params != null) {
                params.topMargin = titleBar.getHeight();
                pageBuilder.viewWrapper.setLayoutParams(params);
            }
            // bindUrl runs only when the page is not fullscreen.
            pageBuilder.bindUrl(intent, url);
        }

        //响应后续的完成动作
        pageBuilder.finishTitleBar();
    }

    /**
     * 初始化H5引擎
     */
    private void initPluginEngine() {
        // Created once per fragment. onDestroy() does not clear it, so a rerun reuses the same engine.
        if (pluginEngine == null) {//只需要设置一次
            // The engine comes from the HybridManager singleton, together with its device info and
            // activity provider.
            pluginEngine = HybridManager.getInstance().createWebView(getHostActivity(),
                    HybridManager.getInstance().getDeviceInfo(),
                    HybridManager.getInstance().getActivityProvider());
            pluginEngine.attachActivity(getHostActivity());
            // Gives the engine a reference back to this fragment.
            pluginEngine.setExtra(this);
            timeRecorder.recordNow("initPluginEngineTime");
        }
    }

    //
    //=========================================生命周期====================================================================================================================================
    //

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 界面可见
     */
    @Override
    public void onResume() {
        // Forwards resume to the title bar, then the page handler and lifecycle as onStart, then
        // the WebView.
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), HybridFragment.class.getName());
        try {
            super.onResume();
            if (titleBar != null) {
                titleBar.onResume();
            }
            if (pageHandler != null) {
                pageHandler.onStart();
            }
            if (pageLifecycle != null) {
                pageLifecycle.onStart();
            }
            // WebView释放后，不可以调用其方法
            if (webPage != null && !destroyed.get()) {
                webPage.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("HybridFragment", "onResume exception:" + e.getMessage());
        }

        // Outside the try block, so the fullscreen flags are applied again even if a forwarded
        // call threw.
        if (isFullscreen()) {
            applyFullscreen();
        }
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), HybridFragment.class.getName());
    }

    /**
     * 界面销毁
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Together with the layoutBuilt reset, the next onActivityCreated runs every step
            // again, including the layout build. pluginEngine and viewContainer are kept.
            createStep = 0;
            pageBuilder.layoutBuilt = false;
            releaseResources();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("HybridFragment", "onDestroy exception:" + e.getMessage());
        }
    }

    /**
     * 清理资源
     */
    protected void releaseResources() {
        // compareAndSet lets the release run only once; later calls do nothing.
        if (destroyed.compareAndSet(false, true)) {
            // 分离WebView
            if (pluginEngine != null) {
                // The engine detaches from the WebView before the WebView is destroyed.
                pluginEngine.detachWebView(webPage);
            }
            if (webPage != null) {
                webPage.destroy();
            }
            if (pageHandler != null) {
                pageHandler.onDestroy();
            }

            // 清理标题栏
            if (titleBar != null) {
                titleBar.onDestroy();
            }
        }
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), HybridFragment.class.getName());
        super.onStart();
        // 更新标题栏
        if (titleBar != null) {
            titleBar.onStart();
        }
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), HybridFragment.class.getName());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (titleBar != null) {
            // Stopping the fragment maps to the title bar's onHide.
            titleBar.onHide();
        }
    }

    /**
     * 页面可见性变化
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (webPage != null) {
            // The WebView is disabled while the fragment is hidden.
            webPage.setEnabled(!hidden);
            // 通知H5页面可见性变化
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("hidden", hidden);
            // Sends engine event 19 for the current URL with a map holding the "hidden" flag.
            pluginEngine.handleEvent(webPage, webPage.getUrl(), 19, data);
        }
        if (titleBar != null) {
            // Passes true when the fragment becomes visible.
            titleBar.setShown(!hidden);
        }
    }

    /**
     * 失去页面焦点，比如被其他Activity遮挡，或者点击Home键等操作
     */
    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), getUserVisibleHint());
        try {
            super.onPause();
            // 更新标题栏
            if (titleBar != null) {
                titleBar.onPause();
            }
            // Pausing maps to onStop on the page handler and lifecycle, the mirror of onStart in
            // onResume.
            if (pageHandler != null) {
                pageHandler.onStop();
            }
            if (pageLifecycle != null) {
                pageLifecycle.onStop();
            }
            // WebView释放后，不可以调用其方法
            if (webPage != null && !destroyed.get()) {
                webPage.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("HybridFragment", "onPause exception:" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Only brackets the click for QAPM instrumentation; no other handling happens here.
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public Activity getHostActivity() {
        // Returns null when the fragment is not attached.
        return getActivity();
    }

    @Override
    public HybridWebView getWebView() {
        return webPage;
    }

    /**
     * Requires pageBuilder, so it is valid only after onCreate; the value is set when
     * setupTitleBar calls parseIntent.
     */
    public boolean isFullscreen() {
        return pageBuilder.windowConfig.fullscreen;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public HybridFragment getFragment() {
        return this;
    }

    @Override
    public WebViewUtils.TouchListener getListener() {
        return this;
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, so swiped-in bars hide again
     * on their own. The LAYOUT flags let content extend under the bars.
     */
    void applyFullscreen() {
        Activity host = getHostActivity();
        if (host != null) {
            host.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * Listens for ImmersiveHelper state changes and applies fullscreen again to a fragment that is
     * still reachable.
     */
    static class FullscreenCallback implements ImmersiveHelper.StateListener {
        private WeakReference<HybridFragment> fragmentRef;

        FullscreenCallback(HybridFragment fragment) {
            fragmentRef = new WeakReference<HybridFragment>(fragment);
        }

        @Override
        public void onStateChanged(int newState) {
            HybridFragment fragment = fragmentRef.get();
            // Acts only when the fragment has not been collected and newState is below 10.
            if (fragment != null && newState < 10) {
                fragment.applyFullscreen();
            }
        }
    }

    /**
     * Returns the bar height only for an overlay bar; BaseTitleBar is not an overlay, so it gives
     * 0.
     */
    protected int getTitleBarHeight() {
        if (titleBar != null && titleBar.isOverlay()) {
            return titleBar.getHeight();
        }
        return 0;
    }
}
