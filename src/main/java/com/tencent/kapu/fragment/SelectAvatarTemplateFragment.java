/*
 * Shows a picker of avatar templates taken from the cached head-action resources, with a dynamic
 * tab and a static tab on API 23 and up, and a static tab only below that. Each grid cell gets a
 * preview rendered by the host's Unity player. Entering the page switches Unity to scene 3 and
 * downloads each item's resources. Each successful download goes into pendingItems, which
 * generateNext works through one Avatar_Create request at a time. A loading dialog stays up, and
 * taps are refused, until that work drains. Tapping a thumbnail opens the editor, while
 * long-pressing a dynamic one previews its animation until the finger lifts.
 */
package com.tencent.kapu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.NotchUtils;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.StaticAvatarAdapter;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.RscDownloader;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.view.magicindicator.MagicIndicator;
import com.tencent.view.magicindicator.UIUtil;
import com.tencent.view.magicindicator.ViewPagerHelper;
import com.tencent.view.magicindicator.commonnavigator.CommonNavigator;
import com.tencent.view.magicindicator.commonnavigator.indicators.LinePagerIndicator;
import com.tencent.view.magicindicator.commonnavigator.titles.SimplePagerTitleView;
import com.tencent.weex.JsonConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

/**
 * 选择形象
 */
@QAPMInstrumented
public class SelectAvatarTemplateFragment extends BaseUnityFragment implements StaticAvatarAdapter.AvatarActionListener {

    private static final String TAG = "SelectAvatarTemplateFragment";
    /**
     * Guards pendingItems and generating when download and Unity callbacks finish items. Java
     * monitors are reentrant, so generateNext can call itself while already holding this lock.
     */
    protected Object lock = new Object();
    private ViewPager viewPager;
    private MagicIndicator tabIndicator;
    private CommonNavigator commonNavigator;
    private ArrayList<String> tabTitles;
    /**
     * With dynamic support, dynamic is page 0 and static is page 1. initView swaps them when only
     * static is shown, so dynamicTabIndex becomes 1 while the pager has just one page.
     */
    private int dynamicTabIndex = 0;
    private int staticTabIndex = 1;
    private AvatarPagerAdapter pagerAdapter;
    // 页面进入时间戳
    private long enterTime;
    /**
     * Filled once by initData: mResSubType 1 goes here, and mResSubType 2 goes into dynamicItems.
     */
    private ArrayList<KapuRscItem> staticItems;
    private ArrayList<KapuRscItem> dynamicItems;
    /**
     * Items whose resources finished downloading and now wait for Unity generation. They are taken
     * from the head, in download-completion order.
     */
    private ArrayList<KapuRscItem> pendingItems;
    private FrameLayout unityContainer;
    /**
     * True while one item is being generated or its cached file is being handled. Only one item is
     * processed at a time.
     */
    private boolean generating;
    private boolean supportsDynamic;
    /**
     * hideLayout holds the Unity container out of sight (shrunk to 1×1 px after a preview), and
     * showLayout holds it during a long-press preview.
     */
    private RelativeLayout hideLayout;
    private RelativeLayout showLayout;
    private RelativeLayout fullScreenLayout;
    /**
     * Set in onPause. generateNext does nothing while it is set, and onResume uses it to discard
     * queued work.
     */
    private boolean paused = false;
    /**
     * Downloads started but not yet finished. It is incremented before each request and
     * decremented in its callback whether or not the download succeeded.
     */
    AtomicInteger pendingCount = new AtomicInteger(0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.SelectAvatarTemplateFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_select_avatar_template, null);
        pageId = "SelectAvatarTemplateFragment";
        // initView also starts the Unity scene switch and shows the loading dialog, so all of this
        // happens before the view is returned.
        initView();
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.SelectAvatarTemplateFragment");
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.SelectAvatarTemplateFragment");
        super.onResume();
        // Returning after a pause: generateNext stopped while paused. So instead of resuming, the
        // queue and flag are reset and the dialog is dismissed, and items not yet generated keep
        // their current images.
        if (paused) {
            paused = false;
            generating = false;
            pendingItems.clear();

            dismissLoadingDialog();
        }
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.SelectAvatarTemplateFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
        // From here on generateNext returns at once, leaving queued items in place.
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stay time is reported first. releaseFragment then drops the pager adapter's reference
        // back to this fragment.
        reportStayTime();
        if (pagerAdapter != null)
            pagerAdapter.releaseFragment();
    }

    @Override
    public boolean needsNetData() {
        Logger.info(TAG, 1, "[onBackEvent]");
        // Returns the host Unity player to scene 0 with a no-op callback before deferring to the
        // base class; the log text calls this the back event.
        CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
        if (unityPlayer != null) {
            unityPlayer.setScene(0, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean result) {
                }
            });
        }
        return super.needsNetData();
    }

    protected void initData() {
        pageName = "avatartemplatePage";
        staticItems = new ArrayList<KapuRscItem>();
        dynamicItems = new ArrayList<KapuRscItem>();
        pendingItems = new ArrayList<KapuRscItem>();

        // Dynamic avatars are offered only on Android 6.0 (API 23) and later. Otherwise dynamic
        // items are still collected but never shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            supportsDynamic = true;
        } else {
            supportsDynamic = false;
        }

        // headActionItems is shared cache state, so the items collected here are the same objects
        // used across visits to this page.
        SparseArray<KapuRscItem> rsArray = ResourceCacheManager.getInstance().headActionItems;
        if (rsArray != null) {
            for (int nIndex = 0; nIndex < rsArray.size(); nIndex++) {
                KapuRscItem rscItem = rsArray.valueAt(nIndex);
                // Strips any localImagePath left on the cached item by an earlier visit.
                // onAvatarClick then finds no path until one is stored again during this visit.
                if (rscItem.mData != null && rscItem.mData.has("localImagePath")) {
                    rscItem.mData.remove("localImagePath");
                }
                // Subtypes other than 1 and 2 are left out of both lists.
                if (rscItem.mResSubType == 1) {
                    staticItems.add(rscItem);
                } else if (rscItem.mResSubType == 2) {
                    dynamicItems.add(rscItem);
                }
            }
        }


        // 页面pv上报
        ReportUtils.reportCommEvent("profile", "avatar", pageName, null,
                "pageview", null, null, null, null, null, null, null);
    }

    protected void initView() {
        // Recorded before data and views are set up, so the reported stay time includes setup.
        enterTime = System.currentTimeMillis();
        initData();

        NotchUtils.adaptNotch(BaseApplication.getContext(), getActivity(), rootView.findViewById(R.id.view_notch));

        tabTitles = new ArrayList<>();
        // Tab order decides page order: titles are added in the order of the tab indices used by
        // AvatarPagerAdapter.
        if (supportsDynamic) {
            tabTitles.add(getString(R.string.select_avatar_tab_dynamic_avatar));
            tabTitles.add(getString(R.string.select_avatar_tab_static_avatar));
        } else {
            tabTitles.add(getString(R.string.select_avatar_tab_static_avatar));
            // Static becomes the only page. dynamicTabIndex moves to 1, which no page reaches
            // because getCount is 1.
            staticTabIndex = 0;
            dynamicTabIndex = 1;
        }
        pagerAdapter = new AvatarPagerAdapter(this, tabTitles);
        hideLayout = (RelativeLayout) rootView.findViewById(R.id.layout_unity_hide);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.layout_unity_show);
        fullScreenLayout = (RelativeLayout) rootView.findViewById(R.id.layout_unity_full_screen);


        unityContainer = (FrameLayout) rootView.findViewById(R.id.layout_unity_container);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabIndicator = (MagicIndicator) rootView.findViewById(R.id.tab);

        rootView.findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                registerToActivity();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new com.tencent.view.magicindicator.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public com.tencent.view.magicindicator.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView mClassicsTitleView = new SimplePagerTitleView(context);
                mClassicsTitleView.setText(tabTitles.get(index));
                mClassicsTitleView.setTextSize(16);
                mClassicsTitleView.setNormalColor(0xFF03081A);
                mClassicsTitleView.setSelectedColor(0xFF000000);
                mClassicsTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        viewPager.setCurrentItem(index);
                        // The reported tab values "1" and "2" match the mResSubType numbers of
                        // static and dynamic items.
                        if (index == staticTabIndex) {
                            ReportUtils.reportCommEvent("profile", "avatar",
                                    pageName, "tabbutton", "clicktab",
                                    null, "1", null, null, null, null, null);
                        } else if (index == dynamicTabIndex) {
                            ReportUtils.reportCommEvent("profile", "avatar",
                                    pageName, "tabbutton", "clicktab",
                                    null, "2", null, null, null, null, null);
                        }
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
                return mClassicsTitleView;
            }

            @Override
            public com.tencent.view.magicindicator.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 12));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.f));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setColors(0xFF5541E6);
                return indicator;
            }
        });

        tabIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
        // The host activity, if it is a UnityHost, places its Unity view inside unityContainer,
        // which starts out inside hideLayout.
        if (activity instanceof UnityHost) {
            ((UnityHost) activity).attachContainer(unityContainer);
        }
        CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
        if (unityPlayer != null) {
            // Registers this page with the player, announces it as appearing and clears the
            // engine. switchScene is posted so that it runs after the player finishes its current
            // work, and only if isBackAllowed() is false.
            unityPlayer.setPageId(getPageKey());
            unityPlayer.notifyPageState("PageViewAppear", getPageKey());
            unityPlayer.clearEngine();
            unityPlayer.post(new Runnable() {
                @Override
                public void run() {
                    if (!isBackAllowed()) {
                        switchScene();
                    }
                }
            });
        }

        // This dialog is dismissed only by checkGenerateFinished or by onResume after a pause.
        showLoadingDialog(getString(R.string.select_avatar_loading_text), false);
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        // showLayout has children only while a long-press preview is running, so any other touch
        // passes through untouched.
        if (showLayout != null && showLayout.getChildCount() > 0) { //如果ShowView正在被使用
            int action = ev.getAction();
            // Masking drops the pointer-index bits, so multi-touch variants are matched by their
            // base action.
            int maskedActon = action & MotionEvent.ACTION_MASK;
            switch (maskedActon) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The container must leave showLayout before it is added to hideLayout,
                    // because Android throws when a view that already has a parent is added
                    // elsewhere. hideLayout is then shrunk to 1×1 px so the container stays
                    // attached but out of sight.
                    showLayout.removeAllViews();
                    ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    hideLayout.addView(unityContainer, rlp);
                    ViewGroup.LayoutParams layoutParams = hideLayout.getLayoutParams();
                    layoutParams.height = 1;
                    layoutParams.width = 1;
                    hideLayout.setLayoutParams(layoutParams);
                    fullScreenLayout.setOnClickListener(null);
                    fullScreenLayout.setClickable(false);
                    CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
                    if (unityPlayer != null) {
                        JSONObject jsonReq = new JSONObject();
                        jsonReq.put("uid", AccountManager.getInstance().getUid());
                        jsonReq.put("actionName", 1);
                        unityPlayer.sendMessageToUnityWithParam("SkeletonAnimation_StopAnimation", jsonReq.toString(), null);
                    }
            }
        }
        // Always false, so ending the preview never consumes the touch itself.
        return false;
    }

    protected void switchScene() {
        CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
        if (unityPlayer != null) {
            // Scene 3 must load before any avatar is generated. If loading fails, nothing is
            // downloaded and the loading dialog stays up.
            unityPlayer.setScene(3, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean result) {
                    Logger.debug(TAG, 2, "switchSence, onSetScene result:", result);
                    if (!result)
                        return;
                    if (!isBackAllowed()) {
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the main thread. It first wipes the avatar temp folder,
                                // then queues dynamic items ahead of static ones.
                                FileUtils.deleteFolder(new File(FileUtils.getAvatarTempDir()));
                                if (supportsDynamic)
                                    generateAvatars(dynamicItems);
                                generateAvatars(staticItems);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Starts one download per item, each with a single-element list, so every callback belongs to
     * exactly one item. Items enter pendingItems in completion order, not list order.
     */
    protected void generateAvatars(final ArrayList<KapuRscItem> items) {
        if (items != null && items.size() > 0) {
            for (int nIndex = 0; nIndex < items.size(); nIndex++) {
                try {
                    final KapuRscItem item = items.get(nIndex);
                    ArrayList<KapuRscItem> arrayList = new ArrayList<KapuRscItem>();
                    arrayList.add(item);

                    // The count is raised before the request so that checkGenerateFinished cannot
                    // see zero while this download is in flight.
                    pendingCount.incrementAndGet();
                    RscDownloader.downloadApolloRes("", new RscDownloader.DownloadCallback() {

                        @Override
                        public void onDownloadFinish(boolean success, String testId, List<KapuRscItem> result, String flag) {
                            Logger.info(TAG, 1, "[generateAvatar] onDownLoadFinish, "
                                    + " type=" + item.mResSubType + " id=" + item.mId + " success=" + success);

                            // Decremented before the branch, so the failure path's
                            // checkGenerateFinished sees the count that is actually left.
                            pendingCount.decrementAndGet();

                            // A successful download while the page is still active joins the
                            // queue. Otherwise the item is dropped and only the finish check runs.
                            if (success && !isBackAllowed()) {
                                synchronized (lock) {
                                    Logger.info(TAG, 1, "[doGenerateAvatar] downFinish id=" + item.mId);
                                    pendingItems.add(item);

                                    generateNext();
                                }
                            } else {
                                checkGenerateFinished();
                            }
                        }
                    }, arrayList, false, "");
                } catch (Throwable e) {
                    // A failure for one item is printed, and the loop goes on to the next item.
                    e.printStackTrace();
                }
            }
        } else {
            Logger.warn(TAG, 2, "generateAvatar list empty");
        }
    }

    protected void checkGenerateFinished() {
        // All three must hold. For example, with two downloads in flight, one failing leaves
        // pendingCount at 1, so the dialog stays up.
        if (!generating && pendingItems.size() <= 0 && pendingCount.get() == 0) {
            // Posted to the main handler because callers run on download or Unity callback
            // threads.
            TaskExecutor.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }
    }

    protected void generateNext() {
        Logger.info(TAG, 1, "[doGenerateAvatar] mIsPaused=" + paused
                + " mIsGeneratingAvatar:" + generating + " mWaitGenerateList:" + pendingItems);
        if (paused)
            return;

        // Checked before the next item is taken. So the call that follows the last completion
        // (generating false, empty queue, pendingCount 0) is the one that dismisses the dialog.
        checkGenerateFinished();

        if (!generating && pendingItems.size() > 0) {
            // Claims the single generation slot and removes the queue head in one step, inside the
            // lock the callers hold.
            generating = true;
            KapuRscItem outputItem = pendingItems.get(0);
            final KapuRscItem item = outputItem;
            pendingItems.remove(0);

            String basePath = FileUtils.getAvatarPreviewDir();
            String currentUid = AccountManager.getInstance().getUid();
            // The current user's semblance timestamp names the cache folder, so previews made for
            // an earlier dress timestamp are not reused.
            int dressTs = UserInfoManager.getInstance().getCurrentUserInfo().semblance_tiemstamp;

            StringBuilder builder = new StringBuilder();
            builder.append(basePath);
            builder.append(currentUid);
            builder.append(File.separator);
            builder.append(dressTs);
            builder.append(File.separator);
            // The builder is reused: saveDir is taken before the id is appended. With basePath
            // "/p/", uid "123", dressTs 456 and id 7, saveDir is "/p/123/456/" and localPath is
            // "/p/123/456/7.png"; basePath is joined to uid with no separator added.
            final String saveDir = builder.toString();
            final String localPath = builder.append(item.mId).append(".png").toString();

            Logger.debug(TAG, 1, "[doGenerateAvatar] dressTs=", dressTs);
            // A dressTs of 0 or less skips the cache lookup and falls through to a fresh Unity
            // generation.
            if (dressTs > 0) {
                if (FileUtils.fileExists(localPath)) {
                    Logger.info(TAG, 1, "[doGenerateAvatar] local file path exist=" + localPath);
                    synchronized (lock) {
                        // Cache hit: the slot is freed and the next item is started before the UI
                        // update is posted. A run of cached items is therefore handled by nested
                        // generateNext calls.
                        generating = false;
                        generateNext();
                    }
                    // The adapter update runs on the UI thread. Dynamic grids are touched only
                    // when supported.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (item.mResSubType == 1) {
                                if (pagerAdapter.getStaticAdapter() != null)
                                    pagerAdapter.getStaticAdapter().updateImage(item.mId, localPath);
                            } else if (item.mResSubType == 2 && supportsDynamic) {
                                if (pagerAdapter.getDynamicAdapter() != null)
                                    pagerAdapter.getDynamicAdapter().updateImage(item.mId, localPath);
                            }
                        }
                    });
                    return;
                } else {
                    Logger.info(TAG, 1, "[doGenerateAvatar] local file path not exist=" + localPath);
                }
            } else {
                Logger.error(TAG, 1, "[doGenerateAvatar] invalid dressTs:" + dressTs + ", plz check it!");
            }

            // The request asks Unity for one id, with uid, type 0 and saveDir, which is the same
            // folder the cache lookup above checks.
            org.json.JSONObject jsonReq = new org.json.JSONObject();
            try {
                JSONArray idsArray = new JSONArray();
                idsArray.put(item.mId);

                jsonReq.put("uid", currentUid);
                jsonReq.put("type", 0);
                jsonReq.put("ids", idsArray);
                jsonReq.put("saveDir", saveDir);
            } catch (Throwable e) {
                return;
            }

            CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
            if (unityPlayer == null) {
                Logger.warn(TAG, 2, "generateAvatar unityPlayer is null");
                return;
            }

            Logger.info(TAG, 1, "[doGenerateAvatar] id=" + item.mId);
            // Only callbacks named "CmMsg.Avatar_Create" are handled. The slot is freed and the
            // next item started before the result is parsed, so an unusable result does not stall
            // the queue.
            unityPlayer.sendMessageToUnityWithCallback("Avatar_Create",
                    jsonReq, new CmShowUnityPlayer.UnityCallback() {
                        @Override
                        public void onCommand(String method, String result) {
                            if ("CmMsg.Avatar_Create".equals(method)) {
                                Logger.debug(TAG, 1, "[doGenerateAvatar] type=" + item.mResSubType
                                        + " id=" + item.mId + " result=", result);

                                synchronized (lock) {
                                    generating = false;
                                    generateNext();
                                }

                                Map<String, Object> resultData = JsonConverter.jsonToMap(result);
                                // ret 0 means success. "paths" maps each item id, written as a
                                // decimal string, to its image file; for example, id 7 is read
                                // from key "7".
                                if (resultData != null && (int) resultData.get("ret") == 0) {
                                    JSONObject pathObj = (JSONObject) resultData.get("paths");
                                    if (pathObj == null) {
                                        return;
                                    }

                                    final String path = pathObj.getString(String.valueOf(item.mId));
                                    // A reported path whose file is missing leaves the cell
                                    // unchanged.
                                    if (FileUtils.fileExists(path)) {
                                        TaskExecutor.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (item.mResSubType == 1) {
                                                    if (pagerAdapter.getStaticAdapter() != null)
                                                        pagerAdapter.getStaticAdapter().updateImage(item.mId, path);
                                                } else if (item.mResSubType == 2 && supportsDynamic) {
                                                    if (pagerAdapter.getDynamicAdapter() != null)
                                                        pagerAdapter.getDynamicAdapter().updateImage(item.mId, path);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Opens CmShowActivity hosting ChangeAvatarFragment with the media path and avatar id. Subtype
     * 1 is passed as an image and subtype 2 as a video; other subtypes, an empty path or a null
     * item do nothing.
     */
    protected void openEditor(String mediaPath, KapuRscItem rscItem) {
        if (TextUtils.isEmpty(mediaPath) || rscItem == null)
            return;

        if (rscItem.mResSubType == 1) {
            Intent intent = new Intent(getActivity(), CmShowActivity.class);
            // CLEAR_TOP reuses an existing CmShowActivity in the task and closes anything above
            // it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("PeakConstants.mediaPath", mediaPath);
            bundle.putString("PeakConstants.mimeType", "image");
            bundle.putInt("AvatarId", rscItem.mId);
            CmShowFragmentInfo.addFragmentInfoWithData(intent, ChangeAvatarFragment.class, false, bundle);
            JumpUtils.startIntent(getActivity(), intent);
        } else if (rscItem.mResSubType == 2) {
            Intent intent = new Intent(getActivity(), CmShowActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("PeakConstants.mediaPath", mediaPath);
            bundle.putString("PeakConstants.mimeType", "video");
            bundle.putInt("AvatarId", rscItem.mId);
            CmShowFragmentInfo.addFragmentInfoWithData(intent, ChangeAvatarFragment.class, false, bundle);
            JumpUtils.startIntent(getActivity(), intent);
        }
    }

    @Override
    public void onAvatarClick(int index, final KapuRscItem item) {
        // The click is reported even when it is refused later for generation or a missing file.
        if (item == null)
            return;
        // click上报
        ReportUtils.reportCommEvent("profile", "avatar",
                pageName, "thumbnail", "click",
                null, String.valueOf(item.mResSubType), String.valueOf(item.mId), null, null, null, null);

        // Taps are refused while any item is being generated or queued. pendingCount is not
        // checked here, so downloads in flight do not block a tap.
        if (generating || pendingItems.size() > 0) {
            ToastHelper.makeInfoTextResource(BaseApplication.getContext(), R.string.select_avatar_is_generating, Toast.LENGTH_SHORT).showToast();
            return;
        }

        String localImagePath = null;
        if (item.mData != null && item.mData.has("localImagePath")) {
            localImagePath = item.mData.optString("localImagePath");
        }
        if (TextUtils.isEmpty(localImagePath))
            return;

        File file = new File(localImagePath);
        // A path whose file has gone is ignored without a message.
        if (file.exists()) {
            openEditor(file.getAbsolutePath(), item);
        }
    }

    @Override
    public void onAvatarLongClick(int index, final KapuRscItem item) {
        // The press is reported before any checks, so refused presses are counted too.
        if (item == null)
            return;
        // press上报
        ReportUtils.reportCommEvent("profile", "avatar",
                pageName, "thumbnail", "press",
                null, String.valueOf(item.mResSubType), String.valueOf(item.mId), null, null, null, null);

        // Only one preview at a time: once showLayout holds the container, further long presses do
        // nothing until interceptTouchEvent ends the preview.
        if (showLayout.getChildCount() <= 0) {
            // Static avatars have no animation to preview.
            if (item.mResSubType == 1)
                return;

            if (generating || pendingItems.size() > 0) {
                ToastHelper.makeInfoTextResource(BaseApplication.getContext(), R.string.select_avatar_is_generating, Toast.LENGTH_SHORT).showToast();
                return;
            }

            // Removed from hideLayout first, because Android refuses to add a view that still has
            // a parent.
            hideLayout.removeView(unityContainer);
            ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            showLayout.addView(unityContainer, rlp);
            // fullScreenLayout stays clickable until interceptTouchEvent clears it when the finger
            // lifts.
            fullScreenLayout.setClickable(true);
            CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
            if (unityPlayer != null) {
                JSONObject jsonReq = new JSONObject();
                jsonReq.put("uid", AccountManager.getInstance().getUid());
                jsonReq.put("action", item.mId);
                jsonReq.put("loopCount", 0);
                // Plays the item's animation, keyed by its id. The callback below only logs a
                // matching reply when debug logging is on.
                unityPlayer.sendMessageToUnityWithParam("SkeletonAnimation_PlayAvatarAnimation", jsonReq.toString(),
                        new CmShowUnityPlayer.UnityCallback() {
                            @Override
                            public void onCommand(String method, String result) {
                                if ("CmMsg.SkeletonAnimation_PlayAvatarAction".equals(method)) {
                                    if (Logger.isDebugEnabled())
                                        Logger.debug(TAG, 1, "REQ_PLAY_AVATAR_ACTION, result=", result);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Reports the stay time at most once per entry: enterTime is zeroed after use, and a clock
     * that moved backwards is skipped. For example, entering at 10000 ms and leaving at 25000 ms
     * reports "15000".
     */
    protected void reportStayTime() {
        long now = System.currentTimeMillis();
        if (enterTime > 0 && now > enterTime) {
            long stayTime = now - enterTime;
            enterTime = 0;

            ReportUtils.reportCommEvent("basicFunction", null,
                    "avatar", null, "stayTime", null,
                    null, null, null, String.valueOf(stayTime), null, null);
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
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.SelectAvatarTemplateFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.SelectAvatarTemplateFragment");
    }

    /**
     * Each page is a plain RecyclerView grid returned as its own key object, which is why
     * isViewFromObject compares by identity.
     */
    protected static class AvatarPagerAdapter extends PagerAdapter {
        SelectAvatarTemplateFragment fragment;
        StaticAvatarAdapter staticAdapter;
        StaticAvatarAdapter dynamicAdapter;
        List<String> titles;

        public AvatarPagerAdapter(SelectAvatarTemplateFragment classfragment, List<String> tabTitles) {
            fragment = classfragment;
            titles = tabTitles;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a new adapter and replaces the stored reference. So updateImage
            // calls reach the grid that was instantiated most recently.
            if (position == fragment.staticTabIndex) {
                RecyclerView recyclerView = new RecyclerView(container.getContext());
                recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                recyclerView.setBackgroundColor(0xFFFFFFFF);
                // Two columns, with 10.5 dp of horizontal padding set below and none at the top or
                // bottom.
                recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 2));
                staticAdapter = new StaticAvatarAdapter(fragment);
                staticAdapter.addItems(fragment.staticItems);
                staticAdapter.onAttachedToRecyclerView(recyclerView);
                recyclerView.setAdapter(staticAdapter);
                int padding = DisplayUtil.dpToPx(BaseApplication.getContext(), 10.5F);
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerView.setPadding(padding, 0, padding, 0);
                container.addView(recyclerView, params);

                return recyclerView;
            } else if (position == fragment.dynamicTabIndex) {
                RecyclerView recyclerView = new RecyclerView(container.getContext());
                recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                recyclerView.setBackgroundColor(0xFFFFFFFF);
                recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 2));
                dynamicAdapter = new StaticAvatarAdapter(fragment);
                dynamicAdapter.addItems(fragment.dynamicItems);
                dynamicAdapter.onAttachedToRecyclerView(recyclerView);
                recyclerView.setAdapter(dynamicAdapter);
                int padding = DisplayUtil.dpToPx(BaseApplication.getContext(), 10.5F);
                ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                recyclerView.setPadding(padding, 0, padding, 0);
                container.addView(recyclerView, params);

                return recyclerView;
            }

            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed. staticAdapter and dynamicAdapter keep pointing at the
            // adapters of the removed grids until those pages are instantiated again.
            container.removeView((View) object);
        }

        public StaticAvatarAdapter getStaticAdapter() {
            return staticAdapter;
        }

        public StaticAvatarAdapter getDynamicAdapter() {
            return dynamicAdapter;
        }

        /**
         * Called from the fragment's onDestroy so that the adapter no longer refers to the
         * fragment.
         */
        public void releaseFragment() {
            fragment = null;
        }
    }
}
