/*
 * Runs the launch splash screen. Once the activity exists it checks the OpenGL ES major version,
 * requests splash configuration, and after a two-second delay (or earlier, on a qualifying
 * MapPayload event) plays the cached splash media for the current uid through a MediaView. Media
 * stop, media finish, skip, or a jump-link tap all lead to finishSplash. finishSplash sends a
 * logged-in, ready account to the parent MainFragment and a logged-out one to LoginActivity; a
 * logged-in account that is not ready waits for a ToggleState event. Instance flags make each step
 * act once, and two static flags outlive the fragment.
 */
package com.tencent.kapu.fragment;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.crop.PermissionChecker;
import com.tencent.util.CompatHelper;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.event.ToggleState;
import com.tencent.kapu.fragment.media.MediaFactory;
import com.tencent.kapu.fragment.media.MediaView;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.WorksUploadManager;
import com.tencent.kapu.trace.TraceManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.SplashCacheManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@QAPMInstrumented
public class SplashFragment extends BaseFragment {
    /**
     * Static, so the launch-time event is reported at most once per process, however many times
     * this fragment is recreated.
     */
    private static boolean launchTimeReported = false;
    /**
     * Set by gotoActivityIfReady even when no splash media ends up playing. Other code reads or
     * clears it through the static accessors below.
     */
    private static boolean splashShown = false;
    SplashPagerAdapter pagerAdapter;
    private Handler handler;

    private long startTime = 0;
    /**
     * Makes the body of showSplashIfNeeded run once. It is set whether or not any media was shown.
     */
    private boolean splashChecked;
    private SplashCacheManager splashManager;
    /**
     * True only after a media splash has started loading. onResume and onStop treat the splash as
     * in progress only while this is set.
     */
    private boolean splashShowing;
    private MediaView splashView;
    private FrameLayout splashContainer;
    private View skipButtonView;
    private View staticSplashView;
    /**
     * Set when the media stops or finishes, or one second after a jump link is launched. The skip
     * button does not set it.
     */
    private boolean splashCompleted;
    /**
     * Set by finishSplash when the account is logged in but not ready. onWnsLoginEvent moves to
     * the main page only while this is true.
     */
    private boolean waitingWnsLogin;
    /**
     * Guards gotoMainFragment so removeSplash and the ExtraData post happen at most once.
     */
    private boolean mainShown;
    /**
     * Cleared when the GLES major version is below 3. gotoActivityIfReady then does nothing, so no
     * splash or navigation can start.
     */
    private boolean glesSupported = true;

    Dialog dialog ;
    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.tencent.kapu.fragment.SplashFragment");
        super.onResume();

        // Returning to a splash that is still playing while logged out goes straight to login
        // instead of waiting for the media to end.
        if (splashShowing && !splashCompleted && !AccountManager.getInstance().isLoggedIn()) {
            gotoLogin();
        }
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.tencent.kapu.fragment.SplashFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),isHidden());
        super.onPause();
        if (null != splashView) {
            splashView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen mid-splash pauses the media and moves to the main page, so coming
        // back does not resume a half-played splash.
        if (splashShowing) {
            if (null != splashView) {
                splashView.pause();
            }
            KapuMusicPlayer.getInstance().setSplashVideoEnd();
            gotoMainFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.SplashFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        handler = new Handler();
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.activity_splash, null);
        pageName = "startPage";
        splashContainer = vg.findViewById(R.id.splashContainer);
        skipButtonView = vg.findViewById(R.id.skipButton);
        staticSplashView = vg.findViewById(R.id.staticSplash);
        rootView = vg;
        // Launch time is this value minus the app runtime start time, in milliseconds. For
        // example, a start at 1000 and view creation at 1850 report "850".
        startTime = System.currentTimeMillis();

        if (!launchTimeReported) {
            launchTimeReported = true;
            // Gives "/1/" when storage permission is granted, otherwise "/0/".
            String extra = "/" + (PermissionChecker.hasStoragePermission(getActivity()) ? 1 : 0) + "/";
            ReportUtils.reportCommEvent("basicFunction", null, pageName, null, "appLanuchTime", null,
                    null, null, null, String.valueOf(startTime - KapuApp.getAppRuntime().getStartTime()),
                    ReportUtils.buildDeviceInfo(KapuApp.getContext()), extra);
        }
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,"com.tencent.kapu.fragment.SplashFragment");
        return vg;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        splashManager = SplashCacheManager.getInstance();
        // Subscribes to MapPayload and ToggleState. It is unregistered in onDestroy, or earlier in
        // gotoLogin.
        EventBus.getDefault().register(this);
        try {
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the
            // lower 16, so 0x00030002 gives 3.
            int majorVer = info.reqGlEsVersion >>> 16;
            Logger.info(tag, 1, "gles majorVersion:" + majorVer);
            if (majorVer < 3) {
                glesSupported = false;
                CustomDialogUtils.showNonCancelableDialog(getActivity(),
                        "提示", "检测到你的手机硬件不支持运行卡噗，点击确认后关闭应用，我们将尽快处理，请关注后续新版本.",
                        null,
                        "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }, null);
                // Returning here skips the config request and the delayed runnable, so the splash
                // flow never starts. The dialog's confirm button finishes the activity.
                return;
            }
        } catch (Throwable e) {
            // reading the gles version failed, ignore it.
        }
        Logger.info(tag, 1, "post checkAndGotoActivity");
        splashManager.requestSplashConfig();

        // Fallback trigger after 2000 ms. onUpdate removes it with removeCallbacksAndMessages when
        // a qualifying event arrives first, and gotoLogin removes it too.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same interruption check as onUpdate and finishSplash. It stops navigation from a
                // fragment whose activity is finishing or whose isBackAllowed is true.
                if (isActivityFinishing() || isBackAllowed()) return;
                gotoActivityIfReady();
            }
        }, 2000);
        WorksUploadManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gotoLogin may already have unregistered, so unregister is only called while still
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (null != pagerAdapter) {
            pagerAdapter.clearActivity();
        }

        if (null != splashView) {
            splashView.release();
        }
        if(dialog != null) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Reached from the delayed runnable, from a MapPayload event, and from a tap on the pager
     * adapter's third page. Repeated calls are harmless because showSplashIfNeeded checks
     * splashChecked.
     */
    public void gotoActivityIfReady() {
        if (!glesSupported) return;
        Logger.info(tag, 1, "checkAndGotoActivity");

        splashShown = true;
        showSplashIfNeeded();
    }

    public static boolean isSplashShown() {
        return splashShown;
    }

    public static void resetSplashShown() {
        splashShown = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(MapPayload payload) {
        // 中断返回
        if (isActivityFinishing() || isBackAllowed()) return;

        // Only status 6 with a logged-in account cuts the two-second wait short. Clearing the
        // handler drops the pending runnable so it does not fire later.
        if (payload.status == 6) {
            if (AccountManager.getInstance().isLoggedIn()) {
                handler.removeCallbacksAndMessages(null);

                gotoActivityIfReady();
            }
        }
    }


    /**
     * Looks up the splash resource for the current uid and either finishes at once or builds the
     * media view, wires its listener and the skip button, then starts loading.
     */
    private void showSplashIfNeeded() {
        if (splashChecked) return;

        final String uid = AccountManager.getInstance().getUid();
        final SplashCacheManager.ResInfo info = splashManager.getSplash(uid);
        Logger.debug(tag, 2, "showSplashIfNeeded, ", info);

        // splashView is assigned inside the condition. Finishing happens right away when there is
        // no resource for the uid or MediaFactory returns null for its type.
        if (null == info || null == (splashView = MediaFactory.create(info.type))) {
            finishSplash();
        } else {
            KapuMusicPlayer.getInstance().onSplashVideoStart();
            TraceManager.getInstance().markStage(3);
            View view = splashView.createView(splashContainer.getContext());
            // Index 0 places the media view below the container's existing children, so the static
            // splash and skip button stay drawn above it.
            splashContainer.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            splashView.addListener(new MediaView.Listener() {
                @Override
                public void onStart(MediaView view) {
                    // The static image covers the container until the media reports it has
                    // started.
                    staticSplashView.setVisibility(View.GONE);
                    splashManager.onSplashShown(AccountManager.getInstance().getUid(), info);

                    ReportUtils.reportCommEvent("messageboard", null, "flashScreen", null, "bannerView", null,
                            null, String.valueOf(info.msgId), null, null,
                            null, null);
                    // 闪屏响应跳转链接功能
                    if (!TextUtils.isEmpty(info.jumpUrl)) {
                        // The splashCover view is clickable only when the resource has a non-empty
                        // jump URL.
                        rootView.findViewById(R.id.splashCover).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QAPMActionInstrumentation.onClickEventEnter(v,this);
                                Logger.debug(tag, 2, "showSplashIfNeeded, jump: ", info.jumpUrl);

                                ReportUtils.reportCommEvent("messageboard", null, "flashScreen", null, "clicklink", null, null,
                                        String.valueOf(info.msgId), null, null,
                                        null, null);

                                try {
                                    Intent i = new Intent();
                                    // Setting the package limits the URI intent to activities of
                                    // this app.
                                    i.setPackage(getActivity().getPackageName());
                                    Uri data = Uri.parse(info.jumpUrl);
                                    i.setData(data);
                                    startActivity(i);
                                    // The splash is marked complete and finished one second after
                                    // the jump activity starts. If startActivity throws, this is
                                    // never scheduled and the splash keeps playing.
                                    TaskExecutor.getInstance().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            splashCompleted = true;
                                            finishSplash();
                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    Logger.error(tag, 1, e);
                                }
                                // The ack is recorded whether or not the jump succeeded.
                                splashManager.onSplashAcked(uid, info);
                                QAPMActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                }

                @Override
                public void onStop(MediaView view) {
                    splashCompleted = true;
                    finishSplash();
                    Logger.log(tag, 2,"showSplashIfNeeded, onCompleted");

                    ReportUtils.reportCommEvent("messageboard", null, "flashScreen", null, "wasOver", null, null,
                            String.valueOf(info.msgId), null, null,
                            null, null);
                }

                @Override
                public void onFinish(MediaView view) {
                    splashCompleted = true;
                    finishSplash();
                    Logger.log(tag, 2,"showSplashIfNeeded, onError");
                }
            });

            // Loads the resource with its display duration. The listener above reports start, stop
            // and finish.
            splashView.load(CompatHelper.echo(info.resUrl), info.showTimeSec);

            // Set after load so onResume and onStop can tell a splash is in progress.
            splashShowing = true;
            skipButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v,this);
                    // Skipping routes through finishSplash like the other exits.
                    finishSplash();
                    Logger.log(tag, 2, "showSplashIfNeeded, click skip button");
                    splashManager.onSplashAcked(uid, info);

                    ReportUtils.reportCommEvent("messageboard", null, "flashScreen", null, "clickSkip", null, null,
                            String.valueOf(info.msgId), null, null,
                            null,  null);
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Set on both branches, so a second call returns at once.
        splashChecked = true;
    }

    private void finishSplash() {
        // finishSplash can be reached more than once (media stop, finish, skip, jump, delayed
        // task). gotoMainFragment's mainShown guard keeps the main-page switch to one.
        if (isActivityFinishing() || isBackAllowed()) return;

        KapuMusicPlayer.getInstance().onSplashVideoEnd();

        if ( null != splashView ) {
            splashView.pause();
        }

        // Logged in and ready: main page. Logged in, not ready: wait for ToggleState. Logged out:
        // LoginActivity.
        if (AccountManager.getInstance().isLoggedIn()) {
            if (AccountManager.getInstance().isReady()) {
                gotoMainFragment();
            } else {
                waitingWnsLogin = true;
            }
        } else {
            gotoLogin();
        }
    }

    //当wns登录成功后显示主页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWnsLoginEvent(ToggleState toggleState) {
        Logger.info(tag, 1, "onWnsLoginEvent mIsWaitWnsLogin:" + waitingWnsLogin);
        // The event is acted on only if finishSplash earlier deferred because the account was not
        // ready.
        if(waitingWnsLogin) {
            gotoMainFragment();
        }
    }

    private void gotoMainFragment() {
        if (mainShown) return;
        mainShown = true;
        // 直接回到主界面页卡
        if (getParentFragment() instanceof MainFragment) {
            ((MainFragment) getParentFragment()).removeSplash();
            EventBus.getDefault().post(new ExtraData(2));
        }
    }

    protected void gotoLogin() {
        // Cancels the pending delayed runnable and stops event delivery, so no later event or
        // timer can switch to the main page once login has been launched.
        handler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Carries the jump parameters of the launching intent over to the login screen.
        JumpUtils.copyJumpParams(intent, getActivity().getIntent());
        startActivity(intent);
    }

    /**
     * Pages over a list of image resource IDs, each shown center-cropped. The page at index 2
     * calls back into the owning fragment when tapped.
     */
    protected static class SplashPagerAdapter extends PagerAdapter {
        List<Integer> imageResIds;
        SplashFragment splashFragment;

        @Override
        public int getCount() {
            // A null list yields zero pages.
            if (imageResIds != null) {
                return imageResIds.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own ImageView, so identity comparison matches them.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(BaseApplication.getContext());
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            imageView.setLayoutParams(layoutParams);
            imageView.setContentDescription("照片" + position);
            imageView.setImageResource(imageResIds.get(position));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);
            // Only the third page (index 2) is clickable, and only while splashFragment is still
            // set.
            if (position == 2) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v,this);
                        if (null != splashFragment) {
                            splashFragment.gotoActivityIfReady();
                        }
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
            }
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Called from onDestroy to drop the fragment reference, so later taps on page 2 do
         * nothing.
         */
        protected void clearActivity() {
            splashFragment = null;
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
        QAPMFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),"com.tencent.kapu.fragment.SplashFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(),"com.tencent.kapu.fragment.SplashFragment");
    }
}
