/*
 * Hosts a stack of fragments in one activity and keeps a single shared engine player view alive
 * while moving it between fragment containers. onCreate lets only one instance live per process,
 * builds the FragmentStackManager, opens the fragment described by the launch intent, and parks
 * the player at 1x1 pixels beside a hidden backup TextureView. Engine state arrives over EventBus:
 * on the first awake event a full-size TextureView is laid over the player and its surface is
 * handed to the player, falling back to the backup surface when that texture is destroyed. A
 * main-looper handler runs the timed steps: fading the texture in, hiding a cached-snapshot cover,
 * hiding the Lottie loading overlay, and starting a trace dump if the engine has not started
 * within five seconds. Destroying the last live instance kills the whole process.
 */
package com.tencent.kapu.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.ActivityDumpRegistry;
import com.tencent.kapu.activity.BaseActivity;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.event.ForceUpdateCheckEvent;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.event.StateFlag;
import com.tencent.kapu.event.WeexConfigChangedEvent;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.OnlineManager;
import com.tencent.kapu.managers.UpdateManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.trace.TraceManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.LottieAssets;
import com.tencent.kapu.utils.PerfTimer;
import com.tencent.kapu.utils.PlayerMonitor;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tauth.Tencent;
import com.tencent.util.PermissionPrefs;
import com.tencent.util.SystemInfo;
import com.tencent.util.TraceRecorder;
import com.tencent.wns.WnsLoginManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Handler.Callback, so every delayed message sent through the main-looper handler ends
 * up in handleMessage. The UnityHost overrides are the entry points fragments use to borrow, move
 * and release the shared player.
 */
@QAPMInstrumented
public class CmShowActivity extends BaseActivity
        implements Handler.Callback, UnityHost {
    private static final String TAG = "CmShowActivity";

    private static final int MSG_CODE_HIDE_LOADING = 1;
    /**
     * Sent when the engine reports awake. It is cancelled by the engine-start event, by the two
     * readiness callbacks, and by onPause and onStop, so it only fires if none of these arrive in
     * time.
     */
    private static final int MSG_ENGIN_START_TIMEOUT = 2;
    private static final int MSG_CODE_HIDE_UNITY_CACHE = 3;
    /**
     * This value is only a message code and only has to differ from the other three codes.
     */
    private static final int MSG_CODE_ALPHA_IN = 255;
    /**
     * Delay in milliseconds between the engine-awake event and the timeout handling in
     * handleMessage.
     */
    private static final long ENGIN_START_TIMEOUT = 5000L;

    /**
     * Incremented in every onCreate and decremented in every onDestroy, including for an instance
     * that aborted as a duplicate. A value above 1 after incrementing means another instance is
     * alive. A value of 0 after decrementing ends the process.
     */
    static AtomicInteger instanceCount = new AtomicInteger(0);
    /**
     * Static, so snapshots outlive any one activity instance. The SoftReference values let the
     * collector reclaim bitmaps under memory pressure. cacheUnityView fills the map,
     * attachContainer reads it, and dress or room change events clear it completely.
     */
    public static final HashMap<CmFragment, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
    /**
     * Bound to the main looper with this activity as callback, so handleMessage and the runnables
     * posted here run on the UI thread whatever thread queued them.
     */
    private SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);

    /**
     * Set on the first engine-awake event only, which keeps changeToTextureView from being posted
     * more than once.
     */
    private boolean isEngineAwake = false;

    /**
     * Created lazily by changeToTextureView. It stays null until the engine first reports awake,
     * and the methods that use it check for null.
     */
    public TextureView unityTextureView;
    private FrameLayout unityContainer;
    private View unityCacheBgView;

    /**
     * Set when createUnityPlayer moves the player into a different container, and cleared once the
     * texture fades back in.
     */
    public boolean isUnityViewMoved;

    private PlayerMonitor unityHelper;
    private CmShowUnityPlayer unityPlayer;
    private boolean isFreshStart;
    private boolean hasResumed;
    /**
     * A transparent 1x1 TextureView at the bottom of rootView. Its surface is what the player
     * renders into whenever the main texture's surface is destroyed, so the player always has a
     * surface to draw on.
     */
    private TextureView backupTextureView;
    private boolean isBackupAvailable;
    /**
     * Flips to true the first time the main texture's surface becomes available, which is also the
     * only time StateFlag(3) is posted.
     */
    private boolean isUnitySurfaceChanged = false;
    public FragmentStackManager fragmentLauncher;

    private FrameLayout rootView;
    private LottieAnimationView loadingAnimationView;
    /**
     * Set as arg1 on the timeout-driven hide message. Messages sent with sendEmptyMessage carry
     * arg1 0, so hideLoadingAnimation can tell the 2-second timeout apart from a readiness-driven
     * hide.
     */
    private static final int LOADING_TIMEOUT_IDENTIFY = 0x9999;
    private boolean isLoadingShown;
    private boolean isMainFragmentLoading;
    /**
     * For the main page, the overlay is hidden only once both this flag and isRoomInitDone are
     * true, whichever of the two readiness callbacks comes second. Both flags are volatile so a
     * write from one thread is seen by the other callback.
     */
    private volatile boolean isMainPageReady;
    private volatile boolean isRoomInitDone;
    /**
     * Each composition is parsed from JSON at most once and reused on later shows, unless parsing
     * returned null.
     */
    private LottieComposition homeLoadingComposition;
    private LottieComposition houseLoadingComposition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        // Clearing the saved fragment state under this key before super.onCreate leaves the
        // fragment manager nothing to restore. Fragments then come only from the intent via
        // openFromIntent.
        if (savedInstanceState != null) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 2, "savedInstanceState : " + savedInstanceState.toString());
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        isFreshStart = true;
        hasResumed = false;
        PerfTimer.start("CmShowActivityCreate");
        TraceReporter.endStep(5, 2, 0, new Object[]{"AppCreateEndToActivityCreate"});
        TraceReporter.start(21);
        super.onCreate(savedInstanceState);
        // Forces portrait when the device is currently landscape. It goes through
        // setScreenOrientation because this class's own setRequestedOrientation override ignores
        // every request. Any failure is swallowed.
        try {
            //TODO 第一个运行页面是否应该竖屏
            if (SystemInfo.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                Logger.debug("cmshow_fragment" + "CmShowActivity", 1, "onCreate resetScreenOrientation SCREEN_ORIENTATION_PORTRAIT");
                setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Throwable ignored) {
        }
        // Example: the first instance raises the count to 1 and continues. A second instance
        // raises it to 2 and finishes. The second instance's onDestroy brings it back to 1, so the
        // process survives.
        if (instanceCount.incrementAndGet() > 1) {
            Logger.debug("cmshow_fragment" + "CmShowActivity", 1, "onCreate, abort");
            try{
                finish();
            }catch (Throwable ignored){
                Logger.error("cmshow_fragment" + "CmShowActivity", 1, "onCreate, finish error:"+ ignored);
            }
            // Closes the startup trace as failed and records instrumentation end before returning,
            // since the rest of onCreate is skipped.
            TraceReporter.finish(5, false);
            QAPMAppInstrumentation.activityCreateEndIns();
            return;
        }
        WnsLoginManager.getInstance().autoLogin(this);
        TraceReporter.startStep(5, 3);
        // Must exist before openFromIntent and before the handlers and UnityHost callbacks, which
        // check it for null only as a guard.
        fragmentLauncher = new FragmentStackManager(this);
        KapuApp.getAppRuntime().getCmShowFragment().setActivity(this);

        // Resolves which fragment to open. The order is the explicit parcelable extra, then one
        // derived from jump parameters (written back into the intent so openFromIntent finds it),
        // then a default MainFragment with enter and exit animations set to 0. Any exception is
        // logged and fragmentInfo may stay null.
        CmShowFragmentInfo fragmentInfo = null;
        try {
            Intent intent = getIntent();
            fragmentInfo = (CmShowFragmentInfo) intent.getParcelableExtra("key_CmShowFragmentInfo");
            if (fragmentInfo == null) {
                fragmentInfo = JumpUtils.getJumpMainFragmentInfo(intent);
                if (fragmentInfo != null) {
                    intent.putExtra("key_CmShowFragmentInfo", fragmentInfo);
                }
            }
            if (fragmentInfo == null) {
                intent.putExtra("extra_key_anim_in", 0);
                intent.putExtra("extra_key_anim_out", 0);
                CmShowFragmentInfo.addFragmentInfo(intent, MainFragment.class);
            }
        } catch (Throwable e) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onCreate error:" + e);
        }
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onCreate fragmentInfo:" + fragmentInfo + " this:" + this);
        // The layout must be inflated before rootView and unityContainer are looked up, and both
        // must exist before openFromIntent and release() add views to them.
        setContentView(R.layout.cmshow_main);
        getWindow().setBackgroundDrawable(null);
        rootView = (FrameLayout) findViewById(R.id.rootView);
        unityContainer = (FrameLayout) findViewById(R.id.unityContainer);
        fragmentLauncher.openFromIntent();
        // Registered here and unregistered in onDestroy. It receives StateFlag,
        // ForceUpdateCheckEvent, MapPayload and WeexConfigChangedEvent.
        EventBus.getDefault().register(this);

        // Parks the player in unityContainer and creates the backup texture and cover view. It
        // depends on rootView and unityContainer found above.
        release();

        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onCreate");
        int jumpCode = getIntent().getIntExtra("jumpCode", 0);
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onCreate, jumpCode=" + jumpCode);
        // jumpCode 0 is a normal launch and reports a full start. Code 2 is a jump, whose startup
        // trace is closed as failed. A home jump then reports start type 6 when SetCurrentTab is
        // "room", otherwise 7. Any other code reports nothing.
        if (jumpCode == 0) {
            PerfTimer.stop("CmShowActivityCreate");
            TraceReporter.endStep(5, 3, 0, new Object[]{"ActivityCreate"});
            TraceReporter.end(5);
            TraceManager.getInstance().setStartType(2);
            TraceManager.getInstance().reportStart();
        } else if (jumpCode == 2) {
            TraceReporter.finish(5, false);
            if (fragmentInfo != null && fragmentInfo.data != null) {
                if (fragmentInfo.data.getBoolean("isJumpToHome", false)) {
                    boolean shouldJumpToRoom = "room".equals(fragmentInfo.data.getString("SetCurrentTab"));
                    Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onCreate, jump to home, isRoom=" + shouldJumpToRoom);
                    TraceManager.getInstance().setStartType(shouldJumpToRoom ? 6 : 7);
                    TraceManager.getInstance().reportJumpStart();
                }
            }
        }

        // Created after release(). changeToTextureView only runs later from a posted runnable, and
        // onResume and onStop guard against null.
        unityHelper = new PlayerMonitor();
        PermissionPrefs.put("key_no_activity_create_flag", Boolean.valueOf(false));
        TraceReporter.end(21, "ActivityCreate");
        ActivityDumpRegistry.getInstance(this, true).addListener(UserInfoManager.getInstance());
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The only path in this class that actually changes orientation, because it calls super and
     * bypasses the no-op override below. Failures are logged instead of thrown.
     */
    public void setScreenOrientation(int screenOrientation) {
        try {
            super.setRequestedOrientation(screenOrientation);
        } catch (Throwable e) {
            Logger.error("cmshow_fragment" + "CmShowActivity", 1, "mySetRequestedOrientation error:" + e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("cmshow_fragment" + TAG, 1, "onPause");
        // Dropping the pending engine timeout while paused keeps a trace dump from starting just
        // because the app went to the background.
        handler.removeMessages(MSG_ENGIN_START_TIMEOUT);
        TraceManager.getInstance().cancel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onNewIntent");
        try {
            handleIntent(intent);
        } catch (Throwable e) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onNewIntent error:" + e);
        }
    }

    /**
     * setIntent runs first so that getIntent(), copyJumpParams and openFromIntent all see the new
     * intent. When a login check is requested and the user is not logged in, LoginActivity is
     * opened with the jump parameters copied and nothing else happens here. Otherwise the intent
     * is routed either to jump-code handling or to a plain fragment open.
     */
    public void handleIntent(Intent intent) {
        setIntent(intent);

        boolean isNeedCheckUserStatus = intent.getBooleanExtra("jumpParmas.isNeedCheckUserStatus", false);
        if (isNeedCheckUserStatus) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                Intent loginIntent = new Intent(CmShowActivity.this, LoginActivity.class);
                JumpUtils.copyJumpParams(loginIntent, getIntent());
                startActivity(loginIntent);
                return;
            }
        }

        boolean isNeedMainJump = intent.getBooleanExtra("jumpParmas.isNeedMainJump", false);
        if (isNeedMainJump) {
            handleJumpCode(intent);
        } else if (fragmentLauncher != null) {
            fragmentLauncher.openFromIntent();
        }
    }

    /**
     * Returns true only for code 2 when the URI was opened. Code 1 and unknown codes return false.
     */
    public boolean handleJumpCode(Intent intent) {
        int jumpCode = intent.getIntExtra("jumpCode", 0);
        Logger.info("cmshow_fragment" + TAG, 1, "check jump jumpCode:" + jumpCode);
        switch (jumpCode) {
            case 1:
                handleJumpRefresh(intent);
                break;
            case 2:
                return handleJumpUri(intent);
        }
        return false;
    }

    /**
     * Returns false when the intent carries no URI. Otherwise it returns whatever
     * JumpUtils.openUri reports.
     */
    protected boolean handleJumpUri(Intent intent) {
        Uri uri = intent.getParcelableExtra("jumpParmas.uri");
        if (uri != null) {
            Logger.info("cmshow_fragment" + TAG, 1, "onJumpUri " + uri.toString());
            return JumpUtils.openUri(uri, this);
        } else {
            return false;
        }
    }

    protected void handleJumpRefresh(Intent intent) {
        intent.getBooleanExtra("jumpParmas.refreshMain", false);
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onResume");

        if (unityHelper != null) {
            unityHelper.onResume();
        }
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Each step runs inside try so that a failure is only logged. The finally block always
     * decrements the instance count. When it reaches 0, the process is killed and System.exit
     * runs, which also discards static state such as bitmapCache.
     */
    @Override
    public void onDestroy() {
        try {
            OnlineManager.getInstance().stop();
            SplashFragment.resetSplashShown();
            EventBus.getDefault().unregister(this);

            Logger.debug("cmshow_fragment" + "CmShowActivity", 1, "[onDestroy] super.start");
            super.onDestroy();
            Logger.debug("cmshow_fragment" + "CmShowActivity", 1, "[onDestroy] super.end");
            if (unityHelper != null) {
                unityHelper.exitMonitor();
                unityHelper = null;
            }
        } catch (Throwable e) {
            Logger.exception("cmshow_fragment" + "CmShowActivity", 1, e, new Object[0]);
        } finally {
            if (instanceCount.decrementAndGet() == 0) {
                // 当前进程kill掉
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }
    }

    @Subscribe
    public void onUnityEvent(StateFlag flag) {
        if (flag == null) {
            return;
        }

        if (flag.state == 1) {
            PerfTimer.start("UnityAwake");
            handler.sendEmptyMessageDelayed(MSG_ENGIN_START_TIMEOUT, ENGIN_START_TIMEOUT);
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onUnityEvent ENGINE_AWAKE mIsEngineAwake:"
                    + isEngineAwake + ", activity=" + this);
            if (!isEngineAwake) {
                isEngineAwake = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        changeToTextureView();
                    }
                });
            }
        }

        if (flag.state == 2) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onUnityEvent ENGINE_START, activity=" + this);
            handler.removeMessages(MSG_ENGIN_START_TIMEOUT);
        }
    }

    @Subscribe
    public void onForceUpdateCheckEvent(ForceUpdateCheckEvent event) {
        Logger.debug("cmshow_fragment" + "CmShowActivity", 1, "onForceUpdateCheckEvent");
        if (AccountManager.getInstance().isLoggedIn()) {
            UpdateManager.getInstance().requestUpdateInfo(this);
        }
    }

    public boolean isEngineAwake() {
        return isEngineAwake;
    }

    public boolean isUnitySurfaceChanged() {
        return isUnitySurfaceChanged;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(MapPayload payload) {
        if (payload == null) {
            return;
        }

        if (payload.status == 3) { //切换账号，退出登录
            Logger.info("cmshow_fragment" + TAG, 1, "[logout] mUnityPlayer:", (unityPlayer != null));
            if (unityPlayer != null) {
                unityPlayer.sendMessageToUnityWithParam("SkeletonAnimation_Remove", "{\"isClear\":true}", new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onCommand(String method, String result) {
                        if ("CmMsg.SkeletonAnimation_Remove".equals(method)) {
                            Logger.info("cmshow_fragment" + TAG, 1, "[onCommonUnityCallback] remove avatar, result=", result);
                        }
                    }
                });
                unityPlayer.sendMessageToUnityWithParam("Home_Remove", "{\"isClear\":true}", new CmShowUnityPlayer.UnityCallback() {
                    @Override
                    public void onCommand(String method, String result) {
                        if ("CmMsg.Home_Remove".equals(method)) {
                            Logger.info("cmshow_fragment" + TAG, 1, "[onCommonUnityCallback] remove home, result=", result);
                        }
                    }
                });
            }
        } else if (payload.status == 1) {//更新
            if (payload.data != null) {
                String eventName = (String) payload.data.get("eventName");
                if ("WEEX_DRESS_CHANGE".equals(eventName) || "WEEX_ROOM_CHANGE".equals(eventName)) {
                    bitmapCache.clear();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeexUpdateEvent(WeexConfigChangedEvent event) {
        if (event == null) {
            return;
        }

        if (fragmentLauncher != null) {
            fragmentLauncher.removeSingletonWeexFragment();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (fragmentLauncher != null) {
            Fragment currentFragment = fragmentLauncher.getCurrentFragment();
            if (currentFragment instanceof CmFragment) {
                ((CmFragment) currentFragment).interceptTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        try {
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onBackPressed start");
            if (fragmentLauncher != null && fragmentLauncher.interceptBackEvent(unityPlayer, true)) {
                Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onBackPressed mActivityLauncher.interceptBackEvent()");
                pauseRenderIfNeeded();
                return;
            }
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onBackPressed end");
            super.onBackPressed();
        } catch (Throwable e) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onBackPressed error:" + e);
        }
    }

    /**
     * Pauses the player only when the top fragment is a MainFragment whose current tab is not at
     * its top. It reads fragmentLauncher without a null check, and both callers check it first.
     */
    private void pauseRenderIfNeeded() {
        Fragment topFragment = fragmentLauncher.getCurrentFragment();
        if ((topFragment instanceof MainFragment) && !((MainFragment) topFragment).isCurrentTabAtTop()) {
            if (unityPlayer != null) {
                Logger.info("cmshow_fragment" + "CmShowActivity", 1, "pause Render.");
                unityPlayer.pauseFrom("CmShowActivity.pauseRenderIfNeed");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The engine did not report start within 5 seconds of waking. A failed trace step with
            // code -1 is recorded, then a trace recording is started on a background executor. The
            // file goes into the log directory, named from the current time in the
            // MM_dd_HH_mm_ss_SSS pattern with a trace_ prefix and .txt suffix.
            case MSG_ENGIN_START_TIMEOUT:
                TraceReporter.start(3);
                TraceReporter.startStep(3, 1);
                TraceReporter.endStep(3, 1, -1, new Object[]{""});
                TraceReporter.end(3);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat filterDateFormat = new SimpleDateFormat("MM_dd_HH_mm_ss_SSS");
                        String traceFileFullPath = StoragePaths.logDir
                                + "trace_" + filterDateFormat.format(new Date(System.currentTimeMillis()))
                                + ".txt";
                        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "MSG_ENGIN_START_TIMEOUT" + " start trace file:" + traceFileFullPath);
                        TraceRecorder.startTrace(BaseApplication.getContext(), traceFileFullPath, "", 4, 1);
                    }
                });
                break;
            // Hides the snapshot cover and drops its drawable so the cover no longer holds the
            // bitmap.
            case MSG_CODE_HIDE_UNITY_CACHE:
                Logger.info("cmshow_fragment" + "CmShowActivity", 1, "MSG_CODE_HIDE_UNITY_CACHE");
                if (unityCacheBgView != null) {
                    unityCacheBgView.setVisibility(View.INVISIBLE);
                    unityCacheBgView.setBackgroundDrawable(null);
                }
                break;
            // Makes the live texture fully visible once the surface or the avatar is ready.
            case MSG_CODE_ALPHA_IN:
                Logger.info("cmshow_fragment" + "CmShowActivity", 1, "MSG_CODE_ALPHA_IN");
                if (unityTextureView != null) {
                    unityTextureView.setAlpha(1.0f);
                    if (isUnityViewMoved) {
                        isUnityViewMoved = false;
                    }
                }
                break;
            case MSG_CODE_HIDE_LOADING:
                hideLoadingAnimation(msg);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * For a WeexPageFragment the flag is stored in autoLoad, for a MainFragment in isActive. Any
     * other fragment is left unchanged.
     */
    public void setCanGoBack(boolean canGoBack) {
        Logger.info("cmshow_fragment" + "CmShowActivity", 2, "setCanGoback " + canGoBack);
        if (fragmentLauncher != null) {
            Fragment currentFragment = fragmentLauncher.getCurrentFragment();
            if (currentFragment instanceof WeexPageFragment) {
                ((WeexPageFragment) currentFragment).autoLoad = canGoBack;
            } else if (currentFragment instanceof MainFragment) {
                ((MainFragment) currentFragment).isActive = canGoBack;
            }
        }
    }

    /**
     * Pauses the player before popping, then asks the stack manager to handle a back event with
     * false as its second argument instead of the true used by onBackPressed. The boolean result
     * is ignored.
     */
    public void closeCurrentFragment() {
        if (unityPlayer != null) {
            unityPlayer.pauseFrom("closeCurrentFragment");
        }
        if (fragmentLauncher != null) {
            fragmentLauncher.interceptBackEvent(unityPlayer, false);
            if (unityPlayer != null) {
                Logger.info("cmshow_fragment" + "CmShowActivity", 1, "[closeCurrentFragment]");
            }
            pauseRenderIfNeeded();
        }
    }

    /**
     * Pops the given number of fragments through the stack manager. fragmentLauncher is only null
     * if onCreate aborted, and this call does not check for that.
     */
    public void changeFragment(int depth) {
        fragmentLauncher.popFragments(depth, unityPlayer);
    }

    @Override
    public void release() {
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "keepUnityAlive");
        if (backupTextureView == null) {
            backupTextureView = new TextureView(this);
            backupTextureView.setOpaque(false);
            backupTextureView.setClickable(false);
            backupTextureView.setAlpha(0f);
            backupTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    isBackupAvailable = true;
                    Logger.info("cmshow_fragment" + TAG, 1, "keepUnityAlive mBackupTextureView onSurfaceTextureAvailable");
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
            // Index 0 puts the backup texture beneath every other child of rootView. The 1x1 size
            // keeps it laid out so its surface gets created, while nothing visible is drawn.
            rootView.addView(backupTextureView, 0, new FrameLayout.LayoutParams(1, 1));
        }

        if (unityPlayer == null) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "init UniquePlayer start");
            unityPlayer = CmShowUnityPlayer.acquirePlayer(this);
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "init UniquePlayer end");
        }

        // A view can have only one parent, so the player is detached from wherever a fragment put
        // it before being re-added to unityContainer at 1x1.
        if (unityPlayer.getParent() != unityContainer) {
            if (unityPlayer.getParent() != null) {
                ((ViewGroup) unityPlayer.getParent()).removeView(unityPlayer);
            }
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(1, 1);
            unityContainer.addView(unityPlayer, flp);
            if (Logger.isDebugEnabled()) {
                Logger.info("cmshow_fragment" + "CmShowActivity", 1, "[keepUnityAlive] add to mUnityContainer");
            }
        }

        // The cover is a child of the player itself, so it travels with the player into any
        // container and can overlay the live texture.
        if (unityCacheBgView == null) {
            unityCacheBgView = new View(this);
            unityCacheBgView.setClickable(false);
            unityCacheBgView.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            unityPlayer.addView(unityCacheBgView, flp);
        }
    }

    /**
     * Runs once, because the texture view is created only while it is still null. Its listener
     * hands each new or resized surface to the player. When a surface first becomes available it
     * schedules a fade-in after 300 ms, replacing any pending one, and posts StateFlag(3). When
     * the surface is destroyed it cancels the fade-in, hides the texture and redirects the player
     * to the backup surface.
     */
    private void changeToTextureView() {
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "MSG_CODE_ALPHA_IN changeToTextureView mUnityTextureView:" + unityTextureView);
        if (unityTextureView == null) {
            unityTextureView = new TextureView(CmShowActivity.this);
            unityTextureView.setOpaque(false);
            unityTextureView.setClickable(false);
            unityTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    Logger.info("cmshow_fragment" + TAG, 1, "MSG_CODE_ALPHA_IN keepUnityAlive onSurfaceTextureAvailable" +
                            " mIsUnitySurfaceChanged:" + isUnitySurfaceChanged);
                    if (unityPlayer != null) {
                        unityPlayer.displayChanged(0, new Surface(surfaceTexture));
                    }
                    handler.removeMessages(MSG_CODE_ALPHA_IN);
                    handler.sendEmptyMessageDelayed(MSG_CODE_ALPHA_IN, 300);
                    if (!isUnitySurfaceChanged) {
                        isUnitySurfaceChanged = true;
                        EventBus.getDefault().post(new StateFlag(3));
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                    Logger.info("cmshow_fragment" + TAG, 1, "MSG_CODE_ALPHA_IN keepUnityAlive onSurfaceTextureSizeChanged");
                    if (unityPlayer != null) {
                        unityPlayer.displayChanged(0, new Surface(surfaceTexture));
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    Logger.info("cmshow_fragment" + TAG, 1, "MSG_CODE_ALPHA_IN keepUnityAlive onSurfaceTextureDestroyed" +
                            " mBackupAvailable:" + isBackupAvailable);
                    handler.removeMessages(MSG_CODE_ALPHA_IN);
                    unityTextureView.setAlpha(0f);

                    if (unityPlayer != null && backupTextureView.getSurfaceTexture() != null) {
                        unityPlayer.displayChanged(0, new Surface(backupTextureView.getSurfaceTexture()));
                    } else {
                        Logger.info("cmshow_fragment" + TAG, 1, "keepUnityAlive onSurfaceTextureDestroyed backupTextureDestroyed");
                    }

                    // Returning false tells TextureView not to release the SurfaceTexture itself
                    // when its surface goes away.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // Full size inside the player, so the texture covers whatever container currently
            // holds the player.
            unityPlayer.addView(unityTextureView, flp);
            if (unityHelper != null) {
                unityHelper.startMonitor(unityPlayer, unityTextureView);
            }
        }
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();

        // The engine timeout is dropped here as well, since a stopped activity should not start a
        // trace dump.
        handler.removeMessages(MSG_ENGIN_START_TIMEOUT);
        if (unityHelper != null) {
            unityHelper.onStop();
        }

        Logger.info("cmshow_fragment" + TAG, 1, "onStop");
    }

    @Override
    public void setSuspended(boolean isOnline) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("cmshow_fragment" + TAG, 1, "onUnityAvatarInited success:" + isOnline);
        }
        if (isOnline) {
            handler.removeMessages(MSG_CODE_ALPHA_IN);
            handler.sendEmptyMessageDelayed(MSG_CODE_ALPHA_IN, 150);
        } else {
            Logger.error("cmshow_fragment" + TAG, 1, "onUnityAvatarInited success:" + false);
        }
        if (isLoadingShown && isMainFragmentLoading) {
            isMainPageReady = true;
            if (isRoomInitDone) {
                Logger.debug("cmshow_fragment" + "CmShowActivity", 1, "onUnityAvatarInited, hide loading for main page");
                handler.removeMessages(MSG_CODE_HIDE_LOADING);
                handler.sendEmptyMessage(MSG_CODE_HIDE_LOADING);
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("cmshow_fragment" + TAG, 1, "onUnityAvatarInited mUnityCacheBgView hide");
        }
        // Removing the pending hide restarts the 200 ms window. Example: with calls 100 ms apart,
        // the cover hides 200 ms after the second call.
        if (handler.hasMessages(MSG_CODE_HIDE_UNITY_CACHE)) {
            handler.removeMessages(MSG_CODE_HIDE_UNITY_CACHE);
        }
        handler.sendEmptyMessageDelayed(MSG_CODE_HIDE_UNITY_CACHE, 200);
        handler.removeMessages(MSG_ENGIN_START_TIMEOUT);
    }

    @Override
    public void setMuted(boolean isOnline) {
        Logger.info("cmshow_fragment" + TAG, 1, "onRoomInitDone");
        if (isLoadingShown) {
            if (!isMainFragmentLoading) {
                Logger.debug("cmshow_fragment" + "CmShowActivity", 1, "onRoomInitDone, hide loading for decorate");
                handler.removeMessages(MSG_CODE_HIDE_LOADING);
                handler.sendEmptyMessage(MSG_CODE_HIDE_LOADING);
            } else {
                isRoomInitDone = true;
                if (isMainPageReady) {
                    Logger.debug("cmshow_fragment" + "CmShowActivity", 1, "onRoomInitDone, hide loading for main page");
                    handler.removeMessages(MSG_CODE_HIDE_LOADING);
                    handler.sendEmptyMessage(MSG_CODE_HIDE_LOADING);
                }
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("cmshow_fragment" + TAG, 1, "onRoomInitDone mUnityCacheBgView hide");
        }
        if (handler.hasMessages(MSG_CODE_HIDE_UNITY_CACHE)) {
            handler.removeMessages(MSG_CODE_HIDE_UNITY_CACHE);
        }
        handler.sendEmptyMessageDelayed(MSG_CODE_HIDE_UNITY_CACHE, 200);
        handler.removeMessages(MSG_ENGIN_START_TIMEOUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentLauncher != null) {
            Fragment currentFragment = fragmentLauncher.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    @Override
    public CmShowUnityPlayer createUnityPlayer(FrameLayout container) {
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "buildUnityPlayerView mUnityPlayer:" + unityPlayer);
        if (unityPlayer == null) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            unityPlayer = CmShowUnityPlayer.acquirePlayer(this);
            if (container != null) {
                container.addView(unityPlayer, flp);
                if (fragmentLauncher != null) {
                    fragmentLauncher.tagUnityAdded(container);
                }
            } else {
                unityContainer.addView(unityPlayer, flp);
            }
        }
        unityPlayer.setDisableTouch(false);

        if (container != null && unityPlayer.getParent() != container) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 1, "buildUnityPlayerView mUnityPlayer.getParent():",
                    unityPlayer.getParent(), " ,container:", container);
            if (unityPlayer.getParent() != null) {
                ((ViewGroup) unityPlayer.getParent()).removeView(unityPlayer);
            }
            isUnityViewMoved = true;
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(unityPlayer, flp);

            // Shows the snapshot cached for a fragment containing this container until the engine
            // draws again, so the move does not flash an empty frame.
            attachContainer(container);
            if (fragmentLauncher != null) {
                fragmentLauncher.tagUnityAdded(container);
            }
        }
        unityPlayer.setVisibility(View.VISIBLE);
        unityPlayer.windowFocusChanged(true);
        unityPlayer.resumeFrom("CmShowActivity.buildUnityPlayerView");
        unityPlayer.requestFocus();
        return unityPlayer;
    }

    @Override
    public void showFragment(Fragment fragment, boolean isShow) {
        if (fragment == null) {
            return;
        }
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onFragmentShow visible:" + isShow + " fragment:" + fragment);
        if (isShow && fragmentLauncher != null) {
            fragmentLauncher.checkUnityViewAdded(fragment, unityPlayer);
        }
    }

    /**
     * Only visible fragments whose root view contains the player are cached, and only after the
     * live texture exists. The snapshot is taken at half width and half height, so a 1080x1920
     * texture gives a 540x960 bitmap, a quarter of the pixels. A newer snapshot for the same
     * fragment replaces the old one.
     */
    public void cacheUnityView(AbsWeexFragment absWeexFragment) {
        if (absWeexFragment == null) {
            return;
        }
        if (!absWeexFragment.mVisible) {
            return;
        }
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "checkAndCacheUnityView absWeexFragment:" + absWeexFragment);
        if (ProfileNavigator.isChildView(absWeexFragment.getRootView(), unityPlayer) && unityTextureView != null) {
            try {
                long cacheStart = System.currentTimeMillis();
                Bitmap cacheBitmap = unityTextureView.getBitmap(unityTextureView.getWidth() / 2, unityTextureView.getHeight() / 2);
                bitmapCache.put(absWeexFragment, new SoftReference<>(cacheBitmap));
                Logger.info("cmshow_fragment" + TAG, 1,
                        "checkAndCacheUnityView CmShowUtil.isChildView cache use:" + (System.currentTimeMillis() - cacheStart));
            } catch (Exception e) {
                Logger.error("cmshow_fragment" + TAG, 1, "checkAndCacheUnityView e:" + e);
            }
        }
    }

    @Override
    public void attachContainer(ViewGroup unityContainer) {
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "restoreUnityCache unityContainer:" + unityContainer);
        if (unityContainer == null) {
            return;
        }
        Bitmap bitmap = null;
        for (Map.Entry<CmFragment, SoftReference<Bitmap>> entry : bitmapCache.entrySet()) {
            if (ProfileNavigator.isChildView(entry.getKey().getRootView(), unityContainer)) {
                SoftReference<Bitmap> bitmapReference = entry.getValue();
                if (bitmapReference != null) {
                    bitmap = bitmapReference.get();
                    Logger.info("cmshow_fragment" + TAG, 1, "restoreUnityCache find bitmap:" + bitmap);
                } else {
                    Logger.info("cmshow_fragment" + TAG, 1, "restoreUnityCache can not find bitmap");
                }
            }
        }
        if (unityCacheBgView != null) {
            if (bitmap != null) {
                unityCacheBgView.bringToFront();
                unityCacheBgView.setVisibility(View.VISIBLE);
                unityCacheBgView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                handler.removeMessages(MSG_CODE_HIDE_UNITY_CACHE);
                handler.sendEmptyMessageDelayed(MSG_CODE_HIDE_UNITY_CACHE, 5000);
                Logger.info("cmshow_fragment" + TAG, 1, "restoreUnityCache cache != null" +
                        ", unityContainer:" + unityContainer);
            } else {
                unityCacheBgView.setVisibility(View.INVISIBLE);
                unityCacheBgView.setBackgroundDrawable(null);
            }
        }
    }

    @Override
    public CmShowUnityPlayer getUnityPlayer() {
        return unityPlayer;
    }

    @Override
    public void addFragment(Fragment fragment) {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "onRequestPermissionsResult");
        if (fragmentLauncher != null) {
            Fragment currentFragment = fragmentLauncher.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (Logger.isVerboseEnabled()) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 3, "onRestoreInstanceState this:" + this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Logger.isVerboseEnabled()) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 3, "onSaveInstanceState this:" + this);
        }
    }

    /**
     * 为了监听屏幕旋转过程，记录而已
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Logger.isVerboseEnabled()) {
            Logger.info("cmshow_fragment" + "CmShowActivity", 3, "onConfigurationChanged orientation:" +
                    newConfig.orientation + " this:" + this);
        }
    }

    /**
     * Does nothing before rootView exists. A main-page show resets both readiness flags so that
     * two fresh signals are needed. The view is created once with a white background, and the
     * composition is reused or parsed on first use. An empty JSON string is only logged, and the
     * view keeps whatever composition it already had.
     */
    public void showLoadingAnimation(boolean isMainFragment) {
        if (rootView == null) {
            return;
        }
        isLoadingShown = true;
        isMainFragmentLoading = isMainFragment;
        if (isMainFragment) {
            isMainPageReady = false;
            isRoomInitDone = false;
        }
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "showLoadingAnimation, isMainFragment:" + isMainFragment);
        if (loadingAnimationView == null) {
            loadingAnimationView = new LottieAnimationView(this);
            loadingAnimationView.setBackgroundColor(0xFFFFFFFF);
            loadingAnimationView.setImageAssetsFolder("lottie_res");
        }
        LottieComposition composition = null;
        if (isMainFragment) {
            if (homeLoadingComposition != null) {
                composition = homeLoadingComposition;
            } else {
                String homeLoadingJsonStr = LottieAssets.getHomeLoadingJson();
                if (!TextUtils.isEmpty(homeLoadingJsonStr)) {
                    composition = LottieComposition.Factory.fromJsonSync(homeLoadingJsonStr);
                    homeLoadingComposition = composition;
                } else {
                    Logger.error("cmshow_fragment" + "CmShowActivity", 1,
                            "showLoadingAnimation, homeLoadingJsonStr null");
                }
            }
        } else {
            if (houseLoadingComposition != null) {
                composition = houseLoadingComposition;
            } else {
                String houseLoadingJsonStr = LottieAssets.getHouseLoadingJson();
                if (!TextUtils.isEmpty(houseLoadingJsonStr)) {
                    composition = LottieComposition.Factory.fromJsonSync(houseLoadingJsonStr);
                    houseLoadingComposition = composition;
                } else {
                    Logger.error("cmshow_fragment" + "CmShowActivity", 1,
                            "showLoadingAnimation, houseLoadingJsonStr null");
                }
            }
        }

        if (composition != null) {
            loadingAnimationView.setComposition(composition);
        }
        if (loadingAnimationView.getParent() == null) {
            // -1 is MATCH_PARENT for both sides. The view is added and started only when not
            // already attached, so a second show does not restart the animation.
            rootView.addView(loadingAnimationView, new FrameLayout.LayoutParams(-1, -1));
            // In Lottie, a repeat count of -1 loops forever, so the overlay keeps playing until it
            // is removed.
            loadingAnimationView.setRepeatCount(-1);
            loadingAnimationView.playAnimation();
        }
        // Any earlier hide is replaced by a fresh 2000 ms timeout that carries the timeout marker.
        handler.removeMessages(MSG_CODE_HIDE_LOADING);
        Message msg = Message.obtain(handler, MSG_CODE_HIDE_LOADING,
                LOADING_TIMEOUT_IDENTIFY, 0);
        handler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Clearing isLoadingShown stops the readiness callbacks from scheduling another hide. The view
     * and its compositions are kept for the next show and are only detached from rootView.
     */
    public void hideLoadingAnimation(Message msg) {
        Logger.info("cmshow_fragment" + "CmShowActivity", 1, "hideLoadingAnimation for timeout: " + (msg.arg1 == LOADING_TIMEOUT_IDENTIFY));
        isLoadingShown = false;
        if (loadingAnimationView != null && loadingAnimationView.getParent() != null && rootView != null) {
            rootView.removeView(loadingAnimationView);
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        ActivityDumpRegistry activityDumpRegistry = ActivityDumpRegistry.getInstance(this, false);
        if (activityDumpRegistry != null) {
            activityDumpRegistry.dump(prefix, writer, args);
        }
    }

    @Override
    public int getStatuBarColor() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }
}
