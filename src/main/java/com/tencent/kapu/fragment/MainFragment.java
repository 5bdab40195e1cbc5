/*
 * Hosts the app's main tabbed screen: it builds the tab bar from TabRegistry, chooses the starting
 * tab, creates each tab's page fragment, and covers the screen with a splash fragment until
 * removeSplash takes it away. The starting tab is picked in initPages by priority: a tab named in
 * the "SetCurrentTab" argument, then the A/B-test tab, then tab type 0. Page creation is gated by
 * checkAndInitPages, which runs only once the account is ready, the engine surface has changed and
 * no jump to another page is pending; it is retried from onViewCreated, onActivityCreated,
 * setUserVisibleHint, removeSplash and the login and engine-surface events, and mIsInitPages makes
 * it run once. Main-thread EventBus subscribers route UI, pay, login, engine, screenshot and
 * publish events into tab switches, popups and JS callbacks. Photo-wall events from the
 * FollowStateManager observer reach the main thread through uiHandler, and a DurationTracker
 * reports how long the user stays on certain tabs.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.crop.PermissionChecker;
import com.tencent.util.AppEnvironment;
import com.tencent.env.foreground.ForegroundTracker;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.BaseObserver;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.PicturesFullWndActivity;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.dialog.MusicBoxPopupWindow;
import com.tencent.kapu.dialog.PhotoWallWindow;
import com.tencent.kapu.event.CountHolder;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.event.IdMessage;
import com.tencent.kapu.event.JsCallbackRequest;
import com.tencent.kapu.event.ScreenShotEvent;
import com.tencent.kapu.event.StateFlag;
import com.tencent.kapu.event.ToggleState;
import com.tencent.kapu.feeds.event.ImagePublishItem;
import com.tencent.kapu.feeds.event.VideoPublishItem;
import com.tencent.kapu.fragment.home.BaseTab;
import com.tencent.kapu.fragment.home.TabRegistry;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.FlowerConfigManager;
import com.tencent.kapu.managers.RedPointManager;
import com.tencent.kapu.managers.TabUpdateState;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.managers.UpdateManager;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.kapu.music.MusicPlaybackListener;
import com.tencent.kapu.pay.KapuPayHelper;
import com.tencent.kapu.report.TabStayTimeReporter;
import com.tencent.kapu.tabbubble.TabBubbleDisplayer;
import com.tencent.kapu.tabbubble.TabBubbleInfo;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.DurationTracker;
import com.tencent.kapu.utils.FeatureSwitch;
import com.tencent.kapu.utils.PerfTimer;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.PhotoFrameInfo;
import com.tencent.weex.modules.UserInfoModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@QAPMInstrumented
public class MainFragment extends BaseFragment implements BaseTab.TabHost, MusicPlaybackListener {
    private static final String TAG = "MainFragment";
    /**
     * Key in the "common_config" preferences that stores the notification-permission state last
     * reported, so reportNotificationState reports only when that state changes.
     */
    private static final String PREF_KEY_NOTIFICATION_TURNON = "key_is_notification_turnon";
    public boolean isActive = true;
    /**
     * Page fragment of each tab, keyed by tab type; null until initPages runs, which is why
     * setUserVisibleHint and markClosed check it first.
     */
    private SparseArray<CmFragment> pageFragments;
    /**
     * Type of the selected tab; -1 until initPages or a tab click sets it, so selectDefaultTab
     * looks up type -1 when it runs before pages exist.
     */
    private int currentTabId = -1;
    private ViewGroup tabLayout;
    private View tabContainerView;
    private LottieAnimationView musicBoxAnimView;
    private MusicBoxPopupWindow musicBoxDialog;
    private PhotoWallWindow photoWallDialog;
    private TabStayTimeReporter tabVisibilityHelper;
    /**
     * True after setTabsEnabled(false); the next accepted tab click turns the tabs back on.
     */
    private boolean tabsDisabled;
    /**
     * Set by initPages; afterwards checkAndInitPages does nothing. While it is false, onTabClicked
     * ignores every click.
     */
    private boolean mIsInitPages = false;
    private SharedPreferences commonPrefs;
    /**
     * Fragment of tab type 0, cast in initPages; the photo-wall window is shown against it.
     */
    private WeexPageFragment weexPageFragment;
    /**
     * Non-null while the splash overlay is attached; removeSplash's delayed task clears it after
     * removing the fragment.
     */
    private SplashFragment splashFragment;

    /**
     * Shows tab bubbles, anchored on the tab views that createBadgeController collected by page
     * type.
     */
    private TabBubbleDisplayer badgeController;

    /**
     * Tabs in registry order; every loop over tabs relies on initTabs having run first.
     */
    private List<BaseTab> tabs;
    /**
     * Same tabs keyed by config type; if two tabs share a type, the later one replaces the
     * earlier.
     */
    private SparseArray<BaseTab> tabsById = new SparseArray<>();
    /**
     * Tabs that also implement TabSwitchListener; they hear about every change of tab before it
     * happens.
     */
    private List<BaseTab.TabSwitchListener> tabObservers = new ArrayList<>();
    private BaseTab currentTab;

    /**
     * onTabClicked turns this tracker off before it changes currentTabId and back on after it, so
     * any duration reported when the tracker stops is checked against the tab being left. Only tab
     * type TAB_FEEDS and tab type 5 report anything.
     */
    private DurationTracker stayTimeTracker = new DurationTracker() {
        @Override
        protected void onDurationElapsed(long elapsedTime) {
            // 用户在动态页面的停留时长
            if (currentTabId == MainFragment.TAB_FEEDS) {
                // The elapsed time goes in extra slot 1 as a decimal string; for example, 4500
                // becomes "4500".
                ReportUtils.reportCommEventWithCallback("basicFunction", null, "dongtaipage",
                        null, null, null, "stayTime",
                        null, null, null, null, null,
                        new ReportUtils.ExtraParams().putExtra(1, String.valueOf(elapsedTime)));
            }
            // 用户在创作页面的停留时长
            else if (currentTabId == 5) {
                ReportUtils.reportCommEventWithCallback("basicFunction", null, "chuangzuoPage",
                        null, null, null, "stayTime",
                        null, null, null, null, null,
                        new ReportUtils.ExtraParams().putExtra(1, String.valueOf(elapsedTime)));
            }
        }
    };

    // 照片墙事件转到主线程处理
    protected BaseObserver wallPhotoEventListener = new BaseObserver() {
        // Removing any pending message of the same code before sending keeps only the newest
        // payload; for example, two quick WallPhotoClick events leave one 1002 message carrying
        // the second data. Other event names are only logged.
        @Override
        public void onEvent(String event, JSONObject data) {
            Logger.warn(TAG, 1, "[doNotifyEvent] event=", event);
            if ("WallPhotoShowDetail".equals(event)) {
                uiHandler.removeMessages(1001);
                Message message = uiHandler.obtainMessage(1001);
                message.obj = data;
                uiHandler.sendMessage(message);
            } else if ("WallPhotoClick".equals(event)) {
                uiHandler.removeMessages(1002);
                Message message = uiHandler.obtainMessage(1002);
                message.obj = data;
                uiHandler.sendMessage(message);
            }
        }
    };

    /**
     * The callback returns false without acting when isBackAllowed() reports true, so both
     * photo-wall codes are dropped in that state. Code 1001 opens the preview and code 1002
     * changes the selected photo, each with the JSONObject the observer put in obj.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (isBackAllowed()) {
                return false;
            }
            switch (message.what) {
                case 1001: {
                    JSONObject data = (JSONObject) message.obj;
                    previewPhotoWall(data);
                    break;
                }
                case 1002: {
                    JSONObject data = (JSONObject) message.obj;
                    changePhotoItem(data);
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Builds the tabs, lets each one attach to this host, and collects the switch listeners. Tabs
     * with a group above 0 start hidden until updateTabVisibility shows them from a config. It
     * must run before any code that reads tabs or tabsById; onViewCreated calls it first.
     */
    private void initTabs() {
        tabs = TabRegistry.createTabs();
        for (int i = 0; i < tabs.size(); ++i) {
            BaseTab tab = tabs.get(i);
            tab.attach(this);
            if (tab instanceof BaseTab.TabSwitchListener) {
                tabObservers.add((BaseTab.TabSwitchListener) tab);
            }
            if (tab.getGroup() > 0) {
                tab.hideTab();
            }
            tabsById.put(tab.getConfig().type, tab);
        }
    }

    /**
     * Called before the old tab is deselected, so listeners see the new tab while currentTab still
     * holds the old one.
     */
    private void notifyTabObservers(BaseTab tab) {
        for (BaseTab.TabSwitchListener observer : tabObservers) {
            observer.onTabSwitched(tab);
        }
    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    @Override
    public ViewGroup getTabContainer() {
        return tabLayout;
    }

    /**
     * The tab classes use these host methods to place their pages in main_fragment_root through
     * the child fragment manager. commit() is asynchronous, so the change takes effect on a later
     * main-thread pass.
     */
    @Override
    public void addFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.main_fragment_root, fragment);
        transaction.commit();
    }

    @Override
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.show(fragment);
        transaction.commit();
    }

    @Override
    public void hideFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(fragment);
        transaction.commit();
    }

    /**
     * Ignores the click when logged out, when pages are not yet created, or when the tab is null.
     * Clicking the tab that is already selected only re-enables disabled tabs; a real switch
     * notifies listeners, deselects the old tab, selects the new one, restarts stay-time tracking
     * and updates the bubble and stay-time reporter.
     */
    @Override
    public void onTabClicked(BaseTab tab) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        } else if (!mIsInitPages) {
            return;
        } else if (tab == null) {
            return;
        }

        // The type is used here only for logging; currentTabId is set later, from currentTab.
        final int position = tab.getType();
        Logger.info(TAG, 1, "[setSelected], position:" + position);
        if (tabsDisabled) {
            // A tab switch while the tabs are disabled enables them again
            Logger.info(TAG, 1, "[setSelected], tab disabled, force enable now.");
            setTabsEnabled(true);
        }
        if (currentTab != tab) {
            notifyTabObservers(tab);
        }
        if (currentTab != tab) {
            if (currentTab != null) {
                currentTab.onDeselected();
            }
            tab.onSelected();
            stayTimeTracker.setActive(false);
            currentTab = tab;
            currentTabId = currentTab.getType();
            stayTimeTracker.setActive(true);
            // Page type, which is separate from the tab type; -1 means the tab has no page for the
            // bubble controller or the stay-time reporter.
            int tabId = currentTab.getPageType();
            if (tabId != -1) {
                if (badgeController != null) {
                    badgeController.onTabClicked(tabId);
                }
                if (tabVisibilityHelper != null) {
                    tabVisibilityHelper.setTab(tabId);
                }
            }
        }
    }

    /**
     * Set by removeSplash to whether autoJumpToPage handled the intent's jump code. While it is
     * true, the login and engine-surface events skip page creation; setUserVisibleHint(true)
     * resets it.
     */
    boolean isRealJumpOtherPage = false;

    // 是否由跳转参数指定了Tab
    private boolean isJumpingToTab;
    /**
     * Set in onActivityCreated; setUserVisibleHint and the screenshot handler do nothing before
     * then.
     */
    private boolean mIsActivityCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These QAPMFragmentSession calls bracket view creation for performance tracing. The
        // layout is inflated with a null parent, so its root gets no layout params from container.
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.MainFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.debug(TAG, 1, "[onCreateView]");
        View rootView = inflater.inflate(R.layout.fragment_main, null);
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.MainFragment");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = (ViewGroup) view;
        PerfTimer.start("MainFragmentCreate");
        TraceReporter.start(22);
        // Order matters: the tab layout must be found before initTabs attaches the tabs to it, and
        // tabs must exist before the bubble controller and the visibility update read them.
        tabLayout = rootView.findViewById(R.id.layout_tab);
        initTabs();
        // Tab type 0's icon is the anchor for the music-box popup; this line needs the registry to
        // define a tab of type 0.
        musicBoxAnimView = tabsById.get(0).getIcon();
        tabContainerView = tabLayout;

        createBadgeController();
        tabVisibilityHelper = new TabStayTimeReporter();
        // Show the correct list of tabs immediately
        updateTabVisibility(null);

        // Passing true defers page creation while a jump to another page is pending; removeSplash
        // or later events retry it.
        checkAndInitPages(true);
        // If pages are not yet created, onTabClicked returns early, so this call has no effect
        // until initPages runs.
        selectDefaultTab();
        reportTabViews();

        // The splash overlay is added only while SplashFragment.isSplashShown() is false;
        // bringToFront makes its container draw above the tabs.
        if (!SplashFragment.isSplashShown()) {
            rootView.findViewById(R.id.splash_container).bringToFront();
            splashFragment = new SplashFragment();
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.splash_container, splashFragment);
            transaction.commit();
        }

        // Registered here and unregistered in onDestroy, so the subscribers below can fire while
        // the view is being torn down or recreated.
        EventBus.getDefault().register(this);

        if (AccountManager.getInstance().isLoggedIn()) {
            UpdateManager.getInstance().requestUpdateInfo(getActivity());
        }

        // Topic, flower-config and head-icon warm-ups are posted to TaskExecutor with a 1000 ms
        // delay, so they start after screen creation.
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                TopicManager.getInstance().fetchTopicTable(null);
                // init flower config
                FlowerConfigManager.getInstance().updateConfig();
                // init heads icons for the find page
                FindFragment.requestRecommendHeadIcons();
            }
        }, 1000);
        PerfTimer.stop("MainFragmentCreate");
        KapuMusicPlayer.getInstance().addListener(this);
        reportNotificationState();
        Logger.debug(TAG, 1, "[onCreateView] report feature");
        // The single trace parameter is 1 when logged in and 2 otherwise.
        TraceReporter.setParams(22, "",
                new int[] {
                        AccountManager.getInstance().isLoggedIn() ? 1 : 2
                });
        TraceReporter.end(22, "MainFragmentCreate");
        TraceReporter.flush();

        //把初始化支付信息放在登录态恢复的情况下
        if (KapuPayHelper.isLoginInfoMissing()) {
            // When the pay login info is missing, the user is logged out instead of initializing
            // pay.
            KapuApp.logout(getActivity());
        } else {
            KapuPayHelper.execInit(getActivity());
        }
    }

    /**
     * Keys into tabsById: type 0 holds the page cast to WeexPageFragment, and type 1 is the feeds
     * tab used by the publish events and stay time.
     */
    private static final int TAB_WEEX_PAGE = 0;
    private static final int TAB_FEEDS = 1;

    /**
     * Sends three fixed tab-view events each time the view is created, whether or not those tabs
     * are visible.
     */
    private void reportTabViews() {
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null, "homeTabView", null, null, null, null, null, null, null);
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null, "feedTabView", null, null, null, null, null, null, null);
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null, "findTabView", null, null, null, null, null, null, null);
    }

    /**
     * Answers with the current tab's canSwitchAway(), and false before any tab is selected.
     */
    @Override
    public boolean needsNetData() {
        if (currentTab != null) {
            return currentTab.canSwitchAway();
        }
        return false;
    }

    /**
     * Runs on TaskExecutor. It compares the system notification permission with the stored value
     * and reports only a change; the report carries "0" when enabled and "1" when disabled. For
     * example, with nothing stored (read as false), an enabled permission reports "0" and stores
     * true; the next launch with the same state reports nothing.
     */
    private void reportNotificationState() {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                // The fragment may be detached by the time the task runs, and then getContext()
                // returns null.
                if (context == null) {
                    return;
                }
                NotificationManagerCompat compat = NotificationManagerCompat.from(context);
                boolean areNotificationsEnabled = compat.areNotificationsEnabled();
                if (Logger.isDebugEnabled()) {
                    Logger.warn(TAG, 2, "areNotificationsEnabled:", areNotificationsEnabled);
                }
                if (commonPrefs == null) {
                    commonPrefs = BaseApplication.getContext().getSharedPreferences("common_config", Context.MODE_PRIVATE);
                }
                boolean wasNotificationsEnabled = commonPrefs.getBoolean(PREF_KEY_NOTIFICATION_TURNON, false);
                if (wasNotificationsEnabled != areNotificationsEnabled) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, 2, "report switch");
                    }
                    ReportUtils.reportCommEvent("information", null, null, null, "open", null, areNotificationsEnabled ? "0" : "1", null, null, "0", null, null);
                    // commit() writes synchronously, which is acceptable here because this runs on
                    // the executor thread.
                    commonPrefs.edit().putBoolean(PREF_KEY_NOTIFICATION_TURNON, areNotificationsEnabled).commit();
                }
            }
        });
    }

    /**
     * configs maps a tab group id to 1 (show) or any other value (hide); keys and values must be
     * Integers, or the casts throw. Each key affects only the first tab in list order whose group
     * equals it. For example, {2:1} shows the first group-2 tab. With null, the config saved for
     * the current uid is restored, and the tabBtn report is skipped.
     */
    public void updateTabVisibility(Map<Object/*Integer*/, Object/*Integer*/> configs) {
        TabUpdateState.setTabUpdated(true);
        boolean hasConfigs = configs != null;
        if (configs == null) {
            Logger.info(TAG, 1, "configs is null.");
            configs = UpdateManager.getInstance().restoreTabConfig(AccountManager.getInstance().getUid());
        }
        if (configs != null) {
            for (Object keyObj : configs.keySet()) {
                int id = (int) keyObj;
                int isShow = (int) configs.get(keyObj);
                Logger.info(TAG, 1, "[updateTab], id:" + id + ", isShow:" + isShow);
                for (BaseTab tab : tabs) {
                    if (tab.getGroup() == id) {
                        if (isShow == 1) {
                            tab.showTab();
                        } else {
                            tab.hideTab();
                        }
                        break;
                    }
                }
            }
        }
        if (hasConfigs) {
            reportTabButtons();
        }
    }

    /**
     * Runs once, through checkAndInitPages. It picks currentTabId in priority order (jump
     * argument, then A/B-test tab, then type 0), creates every tab's fragment, and only then
     * selects the chosen tab.
     */
    public void initPages() {
        Logger.info(TAG, 1, "initPages");
        pageFragments = new SparseArray<>();
        boolean isTabsReady = false;
        // 功能入口最高（打开指定Tab）
        String jumpTab = null;
        if (getArguments() != null) {
            // The "" default lets the isEmpty check treat a missing key as no jump.
            jumpTab = getArguments().getString("SetCurrentTab", "");

            // When this flag is true, the jump tab is still chosen now, but isJumpingToTab stays
            // false, so a later updateDefaultTab event can replace it.
            boolean viceTabForcePriority = getArguments().getBoolean("flag_jump_tab_override_by_abtest", false);

            Logger.warn(TAG, 1, "initPages, jump tab=", jumpTab,
                    ", shouldOverride=", viceTabForcePriority);
            if (!TextUtils.isEmpty(jumpTab)) {
                if (!viceTabForcePriority) {
                    isJumpingToTab = true;
                }
                // The first tab matching the tag wins. If that tab is hidden, the loop stops and
                // the A/B-test choice is tried instead.
                for (int i = 0; i < tabs.size(); ++i) {
                    if (tabs.get(i).matchesTag(jumpTab)) {
                        if (!tabs.get(i).isTabVisible()) {
                            Logger.info(TAG, 1, "initPages, jump tab invisible");
                            break;
                        }
                        currentTabId = tabs.get(i).getType();
                        isTabsReady = true;
                        Logger.info(TAG, 1, "initPages, jump tab=" + jumpTab);
                        break;
                    }
                }
            }
        }

        if (!isTabsReady) {
            // 次要入口（AbTest）
            currentTabId = FeatureSwitch.getAbTestTabId();

            // The A/B-test tab is used only if it exists and is visible; otherwise the code falls
            // through to type 0.
            if (tabsById.get(currentTabId) != null
                    && tabsById.get(currentTabId).isTabVisible()) {
                Logger.info(TAG, 1, "initPages, defaults to abTest=" + currentTabId);
                isTabsReady = true;
            }
        }

        if (!isTabsReady) {
            // 默认入口（无AbTest和跳转）
            currentTabId = 0;

            // Type 0 is kept even when it is missing or hidden; the only effect is the error log.
            if (tabsById.get(currentTabId) == null
                    || !tabsById.get(currentTabId).isTabVisible()) {
                Logger.error(TAG, 1, "invalid MainTabFactory.DEFAULT_PAGE_ID=", 0);
            }
        }

        // 根据策略赋予Tab默认内容
        for (int i = 0; i < tabs.size(); ++i) {
            // Every tab gets the arguments and jumpTab, which stays null when there are no
            // arguments, and its fragment is stored under its type.
            BaseTab tab = tabs.get(i);
            tab.initFragment(getArguments(), jumpTab);
            pageFragments.put(tab.getType(), tab.getFragment());
        }

        // This cast requires tab type 0's fragment to be a WeexPageFragment.
        weexPageFragment = (WeexPageFragment) tabsById.get(TAB_WEEX_PAGE).getFragment();

        // The flag must be set before selectDefaultTab, because onTabClicked ignores clicks while
        // it is false.
        mIsInitPages = true;
        resumeUnityScene();
        selectDefaultTab();
        stayTimeTracker.setActive(true);
    }

    protected void selectDefaultTab() {
        onTabClicked(tabsById.get(currentTabId));
    }

    /**
     * Works only with a CmShowActivity host. When the engine is awake and a scene other than 0 is
     * loaded, it clears the engine and loads scene 0, ignoring the load result.
     */
    protected void resumeUnityScene() {
        if (getActivity() instanceof CmShowActivity) {
            CmShowActivity activity = (CmShowActivity) getActivity();
            CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
            boolean isEngineAwake = activity.isEngineAwake();

            if (isEngineAwake && unityPlayer != null && unityPlayer.getCurrentScene() != 0) {
                unityPlayer.clearEngine();
                unityPlayer.setScene(0, new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onSceneLoaded(boolean success) {
                        // do nothing
                    }
                });
            }
        }
    }

    /**
     * Does nothing once the splash is gone. If the intent asks for another page, it tries that
     * jump first, and if the jump was not handled it creates pages without the jump check. One
     * second later it hides the container and removes the fragment; clearing splashFragment makes
     * a second scheduled run return early.
     */
    public void removeSplash() {
        Logger.debug(TAG, 2, "removeSplash");
        if (splashFragment == null)
            return;

        if (needJumpToOtherPage()) {
            isRealJumpOtherPage = autoJumpToPage();
            if (!isRealJumpOtherPage)
                checkAndInitPages(false);
        }
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isBackAllowed()) {
                    return;
                }
                if (splashFragment == null) {
                    return;
                }
                try {
                    rootView.findViewById(R.id.splash_container).setVisibility(View.GONE);
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.remove(splashFragment);
                    transaction.commit();
                    splashFragment = null;
                } catch (Throwable e) {
                    // Exceptions such as a commit after the state is saved are logged, and
                    // splashFragment then stays set.
                    Logger.warn(TAG, 1, "[removeSplash], msg:" + e.getMessage());
                }
            }
        }, 1000);

    }

    /**
     * Another chance to create pages, now that the activity exists. The event names are registered
     * on the observer here; the observer itself is added in onResume and removed in onPause.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, 2, "onActivityCreated");
        mIsActivityCreated = true;
        checkAndInitPages(true);
        wallPhotoEventListener.addEventName("WallPhotoShowDetail");
        wallPhotoEventListener.addEventName("WallPhotoClick");
        // The foreground tracker is attached only with storage permission; setUserVisibleHint
        // attaches and detaches it the same way.
        if (PermissionChecker.hasStoragePermission(getActivity())) {
            ForegroundTracker.getInstance().attach(getContext());
        }
        RedPointManager.getInstance().updateAppBadgePush();
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.MainFragment");
        super.onStart();
        // Stay time is tracked only between onStart and onStop.
        stayTimeTracker.setActive(true);
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.MainFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        stayTimeTracker.setActive(false);
    }

    /**
     * Calls initPages only when pages are not yet created, the account is ready and the engine
     * surface has changed, and, if isCheckNeedJumpToOtherPage is true, no jump is pending. For
     * example, a cold start with jumpCode 2 waits in onViewCreated and then proceeds from
     * removeSplash with false. The host must be a CmShowActivity.
     */
    protected void checkAndInitPages(boolean isCheckNeedJumpToOtherPage) {
        Logger.debug(TAG, 2, "checkAndInitPages isCheckNeedJumpToOtherPage:" + isCheckNeedJumpToOtherPage);
        CmShowActivity activity = (CmShowActivity) getActivity();
        boolean isUnitySurfaceChanged = activity.isUnitySurfaceChanged();
        boolean isNeedJumpToOtherPage = needJumpToOtherPage();
        boolean isWnsLogin = AccountManager.getInstance().isReady();
        // Holds the fragment's user-visible hint and is used only in the log.
        boolean isScreenOff = getUserVisibleHint();
        Logger.info(TAG, 1, "checkAndInitPages " +
                " mIsInitPages:" + mIsInitPages +
                " isUnitySurfaceChanged:" + isUnitySurfaceChanged +
                " isWnsLogin:" + isWnsLogin + " isNeedJumpToOtherPage:" + isNeedJumpToOtherPage +
                " UserVisibleHint:" + isScreenOff);

        if (mIsInitPages
                || !isWnsLogin
                || !isUnitySurfaceChanged
                || (isCheckNeedJumpToOtherPage && isNeedJumpToOtherPage))
            return;
        initPages();
    }

    // 是否跳转到其它页面
    protected boolean needJumpToOtherPage() {
        // True when the arguments do not set IsJumpToMain (or there are no arguments) and the
        // activity intent has jumpCode 2. For example, IsJumpToMain true returns false whatever
        // the intent says.
        boolean isJumpToMain = getArguments() != null ? !getArguments().getBoolean("IsJumpToMain", false) : true;
        return isJumpToMain &&
                getActivity() != null &&
                getActivity().getIntent() != null &&
                getActivity().getIntent().getIntExtra("jumpCode", 0) == 2;
    }

    /**
     * Tries the jump only when the account is ready and IsJumpToMain is not true; it returns
     * whether CmShowActivity.handleJumpCode handled the intent, and false otherwise.
     */
    protected boolean autoJumpToPage() {
        Logger.debug(TAG, 2, "autoJumpToPage isWnsLogin:" + AccountManager.getInstance().isReady());
        if (AccountManager.getInstance().isReady()) {
            boolean isJumpToMain = getArguments() != null ? getArguments().getBoolean("IsJumpToMain", false) : false;
            Logger.debug(TAG, 2, "autoJumpToPage isJumpToMain:" + isJumpToMain + " getArguments:" + getArguments());
            if (!isJumpToMain) {
                CmShowActivity activity = (CmShowActivity) getActivity();
                return activity.handleJumpCode(activity.getIntent());
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.MainFragment");
        super.onResume();

        if (photoWallDialog != null)
            photoWallDialog.resumeSystemUi();
        if (getActivity().getIntent() != null) {
            final int jumpCode = getActivity().getIntent().getIntExtra("jumpCode", 0);
            Logger.info(TAG, 1, "onResume, jumpCode=" + jumpCode);
            // A nonzero jumpCode in the intent dismisses a visible photo wall, so the jump's
            // target is not covered by it.
            if (jumpCode != 0 && photoWallDialog != null && photoWallDialog.isShowing()) {
                Logger.info(TAG, 1, "onResume, hide photo wall window");
                photoWallDialog.dismiss();
            }
        }
        AppEnvironment.reportOnline("mainfragment");
        // Paired with the removal in onPause, so photo-wall events are handled only while the
        // fragment is resumed.
        FollowStateManager.getInstance().addObserver(wallPhotoEventListener);
        Logger.info("WeexPageFragment", 2, "MainFragment onResume + getUserVisibleHint:" + getUserVisibleHint());
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.MainFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), getTag());
        super.onPause();
        Logger.info("WeexPageFragment", 2, "MainFragment onPause");
        // Pausing closes the music box, the tab bubble and the photo wall, and flushes the music
        // stay-time report.
        if (musicBoxDialog != null && musicBoxDialog.isShowing()) {
            musicBoxDialog.dismiss();
        }
        if (badgeController != null) {
            badgeController.dismissBubble();
        }
        if (photoWallDialog != null) {
            photoWallDialog.onViewDetached();
        }
        KapuMusicPlayer.getInstance().reportStayTime();
        FollowStateManager.getInstance().removeObserver(wallPhotoEventListener);
    }

    /**
     * Only tabs with a page type above 0 get a bubble anchor, keyed by page type; a tab sharing a
     * page type with an earlier one replaces it.
     */
    private void createBadgeController() {
        HashMap<Integer, View> tabMap = new HashMap<>();
        for (BaseTab tab : tabs) {
            if (tab.getPageType() > 0) {
                tabMap.put(tab.getPageType(), tab.getTabView());
            }
        }
        badgeController = new TabBubbleDisplayer(tabMap);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, 1, "onDestroy");
        super.onDestroy();
        // Matches the EventBus registration in onViewCreated and the music listener added there.
        EventBus.getDefault().unregister(this);
        KapuMusicPlayer.getInstance().removeListener(this);
        if (badgeController != null) {
            badgeController.onDestroy();
        }
    }

    /**
     * request.code selects the action: 1 initializes pay, 2 starts a payment, and 3 fetches
     * promote info; other codes are ignored. Results go back through request.callback as a map
     * with errorCode, plus goodsId for payments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(final JsCallbackRequest request) {
        if (request == null) {
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.warn("KapuPayHelper", 2, "[onPayEvent], type:", request.code);
        }

        if (request.code == 1) {
            KapuPayHelper.execInit(getActivity());
        } else if (request.code == 2) {
            // If the message is not valid JSON, goodsId stays "" and the payment still starts with
            // the raw message.
            String goodsId = "";
            try {
                JSONObject json = new JSONObject(request.message);
                goodsId = json.optString("goodsId");
            } catch (Throwable t) {
            }
            final String goodsIdValue = goodsId;
            KapuPayHelper.execPay(request.message, getActivity(), new IAPMidasPayCallBack() {

                @Override
                public void MidasPayNeedLogin() {
                    Logger.info("KapuPayHelper", 2, "[MidasPayNeedLogin]");
                    try {
                        if (request.callback != null) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("goodsId", goodsIdValue);
                            // The need-login case reports -3 and then starts a logout.
                            result.put("errorCode", -3); //RESULT_OTHER
                            request.callback.invoke(result);
                        }
                        UserInfoModule.startLogout(null, getActivity());
                    } catch (Throwable t) {
                    }
                }

                @Override
                public void MidasPayCallBack(APMidasResponse response) {
                    try {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("KapuPayHelper", 2, "[MidasPayCallBack]");
                        }
                        Logger.info("KapuPayHelper", 2, "errCode:" + response.resultCode);

                        // Maps the pay result code: -1 to -2, 0 to 0, 2 to 1 and 3 to -1; anything
                        // else keeps -3. For example, resultCode 1 reports -3.
                        int error = -3;
                        if (response.resultCode == -1) {
                            error = -2; // RESULT_CANCEL
                        } else if (response.resultCode == 0) {
                            error = 0; // RESULT_SUCCESS
                        } else if (response.resultCode == 2) {
                            error = 1; // RESULT_FAIL
                        } else if (response.resultCode == 3) {
                            error = -1; // RESULT_NOT_LOGIN
                        }

                        if (request.callback != null) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("goodsId", goodsIdValue);
                            result.put("errorCode", error);
                            request.callback.invoke(result);
                        }
                    } catch (Throwable t) {
                        // Any throwable while mapping or invoking leads to a second attempt with
                        // errorCode -3; a failure in that attempt is swallowed.
                        if (request.callback != null) {
                            try {
                                Map<String, Object> result = new HashMap<>();
                                result.put("goodsId", goodsIdValue);
                                result.put("errorCode", -3); //RESULT_OTHER
                                request.callback.invoke(result);
                            } catch (Throwable tt) {
                            }
                        }
                    }
                }
            });
        } else if (request.code == 3) {
            try {
                JSONObject json = new JSONObject(request.message);
                String reqType = json.optString("reqType");
                // An empty reqType, or one other than "mp" or "friendspay", becomes "mp".
                String defaultReqType = "mp";
                if (TextUtils.isEmpty(reqType)) {
                    reqType = defaultReqType;
                }
                if (!"mp".equals(reqType)
                        && !"friendspay".equals(reqType)) {
                    reqType = defaultReqType;
                    Logger.warn("KapuPayHelper", 1, "reqType is invalid, reqType:" + reqType);
                }
                KapuPayHelper.getPromoteInfo(getActivity(), reqType, new IAPMidasNetCallBack() {
                    @Override
                    public void MidasNetError(final String reqType, int errCode, String errMsg) {
                        Logger.error("KapuPayHelper", 1, "[MidasNetError], reqType:" + reqType + ","
                                + "resultCode:" + errCode + "," + "resultMsg:" + errMsg);

                        // Uses the same mapping as the pay result, except that unknown codes go to
                        // -3 through the else branch; the initial 1 is overwritten on every path.
                        int errId = 1;
                        if (errCode == -1) {
                            errId = -2; // RESULT_CANCEL
                        } else if (errCode == 0) {
                            errId = 0; // RESULT_SUCCESS
                        } else if (errCode == 2) {
                            errId = 1; // RESULT_FAIL
                        } else if (errCode == 3) {
                            errId = -1; // RESULT_NOT_LOGIN
                        } else {
                            errId = -3; // RESULT_OTHER
                        }

                        if (request.callback != null) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("errorCode", errId);
                            request.callback.invoke(result);
                        }
                    }

                    @Override
                    public void MidasNetStop(String reqType) {
                        // A stopped request is only logged, and the callback is not invoked.
                        Logger.error("KapuPayHelper", 1, "[MidasNetStop], reqType:" + reqType);
                    }

                    @Override
                    public void MidasNetFinish(String reqType, String resultStr) {
                        Logger.info("KapuPayHelper", 1, "[MidasNetFinish], reqType:" + reqType + ","
                                + "result:" + resultStr);

                        // Success reports errorCode 0 and passes the raw result string through
                        // unchanged.
                        if (request.callback != null) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("errorCode", 0);
                            result.put("result", resultStr);
                            request.callback.invoke(result);
                        }
                    }
                });
            } catch (Throwable t) {
                // A message that fails to parse is only logged, so the callback is never invoked
                // for it.
                Logger.error("KapuPayHelper", 1, t);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void qapmEvent(IdMessage event) {
    }

    /**
     * The screenshot is forwarded to the page as UserCaptureScreen only after the activity is
     * created and while tab type 0 is current; the file path is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemScreenShotEvent(ScreenShotEvent event) {
        if (event == null) {
            return;
        }
        if (Logger.isVerboseEnabled()) {
            Logger.info(TAG, 3, "onSystemScreenShotEvent path:" + event.path);
        }

        if (mIsActivityCreated && getCurrentTabId() == 0) {
            FollowStateManager.getInstance().dispatchEvent("UserCaptureScreen", new JSONObject());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(ExtraData event) {
        if (event == null) {
            return;
        }
        // Dispatch by event.type: 1 shows or hides the tab bar, 3 sets its alpha and enabled
        // state, 5 previews the photo wall, 6 shows or hides the music box, 7 shows all tabs, 8
        // shows a bubble, 9 marks stay-time enter or exit, 10 and 11 pause and resume the engine,
        // and 12 changes the default tab. Type 4 does nothing.
        if (event.type == 1) {//进入主页面 头部tabhead 显隐
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "======case 1==========");
            }
            if (event.subType == 0) {
                // INVISIBLE hides the bar but keeps its layout space, so the pages below do not
                // shift.
                tabContainerView.setVisibility(View.INVISIBLE);
            } else if (event.subType == 1) {
                tabContainerView.setVisibility(View.VISIBLE);
            }
        } else if (event.type == 3) {//禁用头部
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "======case 2==========");
            }
            if (event.extras == null) {
                return;
            }
            // extras must hold a Float under "alpha" and a Boolean under "isDisableTab"; either
            // may be absent. isDisableTab true disables the tabs, and false enables them.
            Float alpha = (Float) event.extras.get("alpha");
            Boolean isDisableTab = (Boolean) event.extras.get("isDisableTab");
            if (alpha != null) {
                tabContainerView.setAlpha(alpha);
            }
            if (isDisableTab != null) {
                setTabsEnabled(isDisableTab == true ? false : true);
            }
        } else if (event.type == 4) {

        } else if (event.type == 5) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "======case 3==========");
            }

            // The extras map becomes the preview's JSON; previewPhotoWall returns early when it
            // has no userID.
            previewPhotoWall(new JSONObject(event.extras));
        } else if (event.type == 6) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "======case UIEVENT_MUSIC_BOX_SHOWORHIDE==========");
            }
            if (event.extras == null) {
                return;
            }
            // Both Integer extras must be present, because unboxing a missing one throws.
            showMusicBox(((Integer) event.extras.get("showOrHide")).intValue(),
                    ((Integer) event.extras.get("pageStatus")).intValue(),
                    (String) event.extras.get("title"));
        } else if (event.type == 7) {
            refreshTabs();
        } else if (event.type == 8) {
            if (event.payload instanceof TabBubbleInfo) {
                if (badgeController != null) {
                    badgeController.showTabBubble((TabBubbleInfo) event.payload);
                }
            }
        } else if (event.type == 9) {
            if (event.subType == 1) {
                if (tabVisibilityHelper != null) {
                    tabVisibilityHelper.onTabEnter();
                }
            } else if (event.subType == 2) {
                if (tabVisibilityHelper != null) {
                    tabVisibilityHelper.onTabExit();
                }
            }
        } else if (event.type == 10) {
            pauseContent();
        } else if (event.type == 11) {
            resumeContent();
        } else if (event.type == 12) {
            updateDefaultTab(event.subType);
        }
    }

    /**
     * Records the opposite of enabled in tabsDisabled so onTabClicked can turn the tabs back on.
     */
    private void setTabsEnabled(boolean enabled) {
        for (BaseTab tab : tabs) {
            tab.setTabEnabled(enabled);
        }
        tabsDisabled = !enabled;
    }

    /**
     * Ignored when an explicit jump tab was given without the override flag. Values 0 and 1 select
     * that tab type through onTabClicked, so login and created pages are still required; other
     * values are ignored.
     */
    private void updateDefaultTab(int defaultTabId) {
        Logger.warn(TAG, 1, "updateDefaultTab, defaultTabId=", defaultTabId,
                ", mIsJump=", isJumpingToTab,
                ", mCurrentItem=", currentTabId);
        if (isJumpingToTab) {
            return;
        }
        switch (defaultTabId) {
            case 0:
                onTabClicked(tabsById.get(0));
                break;
            case 1:
                onTabClicked(tabsById.get(1));
                break;
            default:
                break;
        }
    }

    /**
     * 显示全部Tab并启用聊天
     */
    private void refreshTabs() {
        // Shows every tab, including those a group config had hidden, until the next
        // updateTabVisibility.
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).showTab();
        }
        ChatUtils.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWnsLoginEvent(ToggleState event) {
        if (event == null) {
            return;
        }
        Logger.info(TAG, 1, "onWnsLoginEvent isAutoLogin:" + event.enabled);
        // Acts only on an enabled event while logged in; page creation is retried unless the
        // intent's jump was already handled.
        if (AccountManager.getInstance().isLoggedIn() && event.enabled) {
            UpdateManager.getInstance().requestUpdateInfo(getActivity());
            if (!isRealJumpOtherPage)
                checkAndInitPages(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnityEvent(StateFlag event) {
        if (event == null) {
            return;
        }
        // State 3 is the engine surface change logged below, one of the conditions
        // checkAndInitPages waits for.
        if (event.state == 3) {
            Logger.info(TAG, 1, "onUnityEvent ENGINE_CHANGE_SURFACE mIsRealJumpOtherPage:" + isRealJumpOtherPage);
            if (!isRealJumpOtherPage)
                checkAndInitPages(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatSoftInput(CountHolder event) {
        // Uses the page of tab type 3, and only when it is visible: count 2 shows the tab bar and
        // count 1 hides it.
        Fragment currentPage = pageFragments.get(3);
        if (currentPage == null) {
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.warn(TAG, 2, "onChatSoftInput type:", event.count, ",visible:", currentPage.getUserVisibleHint());
        }
        if (currentPage.getUserVisibleHint()) {
            if (event.count == 2) {
                tabContainerView.setVisibility(View.VISIBLE);
            } else if (event.count == 1) {
                tabContainerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isScreenOff) {
        Logger.info(TAG, 1, "setUserVisibleHint:" + this
                + " mIsActivityCreated:" + mIsActivityCreated
                + " isVisibleToUser:" + isScreenOff
                + " getUserVisibleHint:" + getUserVisibleHint());

        if (mIsActivityCreated) {
            // Before super runs, getUserVisibleHint() still returns the old value, so this detects
            // a change from hidden to visible and then resets the scene and the badge.
            if (isScreenOff && !getUserVisibleHint()) {
                resumeUnityScene();
                RedPointManager.getInstance().updateAppBadgePush();
            }
            // Every true call clears the jump flag and retries page creation; a false call
            // detaches the foreground tracker.
            if (isScreenOff) {
                isRealJumpOtherPage = false;
                checkAndInitPages(false);
                if (PermissionChecker.hasStoragePermission(getActivity())) {
                    ForegroundTracker.getInstance().attach(getContext());
                }
            } else {
                ForegroundTracker.getInstance().detach(getContext());
            }
        }
        super.setUserVisibleHint(isScreenOff);

        // The current tab's page gets the same visibility flag as this fragment; any throwable is
        // printed and ignored.
        try {
            // 页面隐藏时,其当前Tab也应该隐藏
            if (pageFragments != null) {
                CmFragment fragment = pageFragments.get(getCurrentTabId());
                if (fragment != null) {
                    fragment.setUserVisibleHint(isScreenOff);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private long lastMusicBoxTime = 0;

    /**
     * Calls within 1000 ms of the last accepted call are dropped, including hides; for example, a
     * show at t and a hide at t+500 ms leaves the box showing. A showOrHide of 2 dismisses the box
     * and 1 shows it; a new window is built whenever none is showing.
     */
    public void showMusicBox(int showOrHide, int pageStatus, String title) {
        if ((System.currentTimeMillis() - lastMusicBoxTime) < 1000) { // 避免js重复调用该函数
            return;
        }
        lastMusicBoxTime = System.currentTimeMillis();
        if (Logger.isDebugEnabled()) {
            Logger.warn(TAG, 2, "[showMusicBox], showOrHide:", showOrHide, ",pageStatus:", pageStatus, ",title:", title);
        }
        if (2 == showOrHide) { // 隐藏弹出框
            if (musicBoxDialog != null) {
                musicBoxDialog.dismiss();
            }
        } else if (1 == showOrHide) {
            if (musicBoxDialog == null || !musicBoxDialog.isShowing()) {
                musicBoxDialog = new MusicBoxPopupWindow(getContext());
            }
            if (!musicBoxDialog.isShowing()) {
                musicBoxDialog.showWithAnimation(getActivity().getWindow(), musicBoxAnimView, title, pageStatus);
            } else {
                Logger.info(TAG, 2, "music box has already been showing.");
            }

        }
    }

    /**
     * Permission results go only to the splash fragment while it is attached.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (splashFragment != null) {
            splashFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    protected int getCurrentTabId() {
        return currentTabId;
    }

    /**
     * Engine rendering is paused only when the player exists and is initialized; any throwable is
     * logged.
     */
    @Override
    public void pauseContent() {
        try {
            CmShowUnityPlayer player = getHostUnityPlayer();
            if (player != null && player.isEngineInit()) {
                player.pauseFrom("MainFragment.pauseRender");
            }
        } catch (Throwable t) {
            Logger.error(TAG, 1, t);
        }
    }

    @Override
    public void resumeContent() {
        try {
            CmShowUnityPlayer player = getHostUnityPlayer();
            if (player != null && player.isEngineInit()) {
                player.resumeFrom("MainFragment.resumeRender");
            }
        } catch (Throwable t) {
            Logger.error(TAG, 1, t);
        }
    }

    // 将播放器状态转换为js状态值后通知页面
    @Override
    public void onPlaybackEvent(int code) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "[onMusicStatusChanged], status:" + code);
        }
        // Player codes 3, 4 and 5 become states 1, 2 and 3, and every other code becomes -1; the
        // state is sent to the page as MusicStateChange.
        int state = -1;
        if (code == 3) {
            state = 1;
        } else if (code == 4) {
            state = 2;
        } else if (code == 5) {
            state = 3;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("eventName", "MusicStateChange");
            json.put("state", state);
            FollowStateManager.getInstance().dispatchEvent("MusicStateChange", json);
        } catch (Throwable t) {
            Logger.error(TAG, 1, t);
        }
    }

    /**
     * Switches to the feeds tab, reopens the main page on top of the stack, and then opens the
     * publish screen with the shared media.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareVideoEvent(VideoPublishItem event) {
        onTabClicked(tabsById.get(TAB_FEEDS));
        launchPublish();
        new FeedsPublishFragment.FeedsPublishBuilder(getContext())
                .setFromPage(pageName).setSelectedMedia(event.media).setDefaultWording("").launch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupPhotoEvent(ImagePublishItem event) {
        // Acts only on events addressed to MainFragment; the event's extraPaths are passed as the
        // selected at-uids.
        if (MainFragment.class.equals(event.clazz)) {
            onTabClicked(tabsById.get(TAB_FEEDS));
            launchPublish();
            new FeedsPublishFragment.FeedsPublishBuilder(getContext())
                    .setFromPage(pageName).setSelectedMedia(event.media).setSelectedAtUids(event.extraPaths).setDefaultWording("").launch();
        }
    }

    /**
     * Builds a CLEAR_TOP intent for CmShowActivity with MainFragment as its fragment info, and
     * opens it through the app runtime's fragment.
     */
    private void launchPublish() {
        Intent intent = new Intent(getContext(), CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_key_clear_top", true);
        CmShowFragmentInfo.addFragmentInfoWithOrientation(intent, MainFragment.class, false);
        KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, getContext());
    }

    /**
     * Appends "2", "3" and "4" for visible tab types 0, 1 and 2; for example, types 0 and 2
     * visible report "24". Tab types 0 to 2 must exist.
     */
    private void reportTabButtons() {
        StringBuilder builder = new StringBuilder();
        if (tabsById.get(0).isTabVisible()) {
            builder.append("2");
        }
        if (tabsById.get(1).isTabVisible()) {
            builder.append("3");
        }
        if (tabsById.get(2).isTabVisible()) {
            builder.append("4");
        }
        ReportUtils.reportCommEvent("basicFunction", null, "homepage", null, "tabBtn", null, null, null, null, null,
                builder.toString(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1 returns picked photos; only the first path goes to the photo wall, and an
            // empty list is ignored.
            case 1:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
                    if (photos == null || photos.size() <= 0) {
                        return;
                    }
                    if (photoWallDialog != null) {
                        photoWallDialog.onPhotoSelected(photos.get(0));
                    }
                }
                break;

            case 113:
                // For request 113, an OK result succeeds only if both the crop file and its
                // thumbnail exist; otherwise, including when data is null, the wall is told the
                // crop failed. A result that is not OK does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    boolean photoCropped = false;

                    if (data != null) {
                        String path = data.getStringExtra("cropPath");
                        String thumb = data.getStringExtra("cropThumbnailPath");
                        if (!TextUtils.isEmpty(path) && new File(path).exists()
                                && !TextUtils.isEmpty(thumb) && new File(thumb).exists()) {
                            if (photoWallDialog != null) {
                                photoWallDialog.onPhotoCropped(path, thumb);
                                photoCropped = true;
                            }
                        }
                    }

                    if (!photoCropped && photoWallDialog != null) {
                        photoWallDialog.onPhotoCropFailed();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Needs a userID and frame infos for that user. For another user it opens a full-screen viewer
     * over the listed items; for the current user it shows or updates the photo-wall window.
     */
    private void previewPhotoWall(JSONObject data) {
        Logger.debug(TAG, 1, "[previewPhotoWall] data=" + data);
        if (data == null) {
            return;
        }
        String uid = data.optString("userID");
        if (TextUtils.isEmpty(uid)) {
            Logger.error(TAG, 1, "[previewPhotoWall] invalid param, uid null");
            return;
        }
        List<PhotoFrameInfo> frameInfos = PhotoFrameInfo.frameInfosByGroup.get(uid);
        if (frameInfos == null || frameInfos.size() == 0) {
            Logger.error(TAG, 1, "[previewPhotoWall] no frame info");
            ToastHelper.makeTextResource(BaseApplication.getContext(),
                    1, R.string.photo_wall_data_error, Toast.LENGTH_SHORT).showToast();

            try {
                JSONObject params = new JSONObject();
                params.putOpt("userID", uid);
                // The page is told to leave detail mode, so it does not wait on a preview that
                // will not open.
                FollowStateManager.getInstance().dispatchEvent("WallPhotoExitDetail", params);
            } catch (Throwable t) {
                Logger.error(TAG, 1, "[previewPhotoWall] no frame info, err:", t);
            }
            return;
        }

        if (!uid.equals(AccountManager.getInstance().getUid())) {
            Logger.debug(TAG, 1, "[previewPhotoWall] for other user");
            JSONArray array = data.optJSONArray("itemUIDs");
            int selectedId = data.optInt("selectedUID");
            int selectedIndex = 0;
            final ArrayList<PicturesFullWndActivity.Item> items = new ArrayList<>();
            final ArrayList<Long> itemIds = new ArrayList<>();
            // Items follow the order of itemUIDs, and each id takes the first matching frame: its
            // photoUrl, or else the default photo file. For example, itemUIDs [7,9,4] with frames
            // only for 7 and 4 gives two items.
            for (int i = 0; i < array.length(); i++) {
                int id = array.optInt(i);
                for (PhotoFrameInfo s : frameInfos) {
                    if (s.itemUid == id) {
                        if (!TextUtils.isEmpty(s.photoUrl)) {
                            items.add(new PicturesFullWndActivity.Item(Uri.parse(s.photoUrl), null));
                        } else {
                            File targetFile = new File(s.defaultPhotoPath);
                            items.add(new PicturesFullWndActivity.Item(Uri.fromFile(targetFile), null));
                        }
                        itemIds.add(Long.valueOf(s.itemUid));
                        break;
                    }
                }
            }
            // The selected index is the position of selectedUID in the built list, or 0 when it is
            // absent; in the example above, selectedUID 4 gives index 1.
            for (int i = 0; i < itemIds.size(); i++) {
                if (itemIds.get(i) == selectedId) {
                    selectedIndex = i;
                    break;
                }
            }

            if (items.size() == 0) {
                Logger.error(TAG, 1, "[previewPhotoWall] photo path list empty");
                ToastHelper.makeTextResource(BaseApplication.getContext(),
                        2, R.string.photo_wall_empty, Toast.LENGTH_SHORT).showToast();
                return;
            }
            Logger.warn(TAG, 1, "[previewPhotoWall] friend, size=", items.size(),
                    ", selected index=", selectedIndex);
            // After the viewer opens, the page is also told to exit detail mode.
            PicturesFullWndActivity.start(getContext(), items, selectedIndex, true, "PhotoWall");
            try {
                JSONObject params = new JSONObject();
                params.putOpt("userID", uid);
                FollowStateManager.getInstance().dispatchEvent("WallPhotoExitDetail", params);
            } catch (Throwable t) {
                Logger.error(TAG, 1, "[previewPhotoWall] WALL_PHOTO_EXIT_DETAIL err1:", t);
            }
            return;
        }
        // for self
        Logger.debug(TAG, 1, "[previewPhotoWall] for current user");
        // The window is built once and reused; each call refreshes its data, and it is shown only
        // if it is not already visible.
        if (photoWallDialog == null) {
            photoWallDialog = new PhotoWallWindow(getContext(), this);
        }
        photoWallDialog.updateData(data);
        if (!photoWallDialog.isShowing()) {
            photoWallDialog.show(getActivity().getWindow(), weexPageFragment, rootView);
        }
    }

    private void changePhotoItem(JSONObject data) {
        Logger.debug(TAG, 1, "[changeSelectPhotoItem] data=" + data);

        // A selection change is ignored unless the photo-wall window is showing.
        if (photoWallDialog == null || !photoWallDialog.isShowing()) {
            Logger.error(TAG, 1, "[changeSelectPhotoItem] window not showing");
            return;
        }

        photoWallDialog.changeSelectItem(data);
    }

    /**
     * Answers with the current tab's blocksNavigation(), and false before any tab is selected.
     */
    public boolean isCurrentTabAtTop() {
        if (currentTab != null) {
            return currentTab.blocksNavigation();
        }
        return false;
    }

    @Override
    public void markClosed() {
        super.markClosed();
        // Marks every created page as closed as well; before initPages there are none.
        if (pageFragments != null) {
            for (int i = 0; i < pageFragments.size(); i++) {
                pageFragments.valueAt(i).markClosed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These calls bracket onCreate for QAPM performance tracing.
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

}
