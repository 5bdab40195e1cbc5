/*
 * Drives a group-photo editing screen shown over an embedded Unity player. It reads a JSON "data"
 * extra from the host activity, loads a scene, and starts one avatar per listed user. Once every
 * avatar has reported back, it imports the chosen template. A horizontal background list lets the
 * user pick an album image (position 0), the default background (position 1) or a downloadable
 * item, and each choice ends in a changeBackground call. Finishing takes a screenshot, builds a
 * backdrop bitmap into static fields of TakePhotoActivity, and then either opens that activity or
 * posts a publish event. Order matters: onActivityCreated runs initData before initUI, initUI
 * queues initViewData on the player, and the destroyed flag stops late callbacks.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.BaseApplication;
import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.GroupPhotoBackgroundAdapter;
import com.tencent.kapu.activity.MediaSelectorActivity;
import com.tencent.kapu.activity.TakePhotoActivity;
import com.tencent.kapu.feeds.event.ImagePublishItem;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.safety.GroupPhotoSafetyChecker;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.KapuBackgroundItem;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileNameUtil;
import com.tencent.util.NotchUtils;
import com.tencent.view.ClipPathFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The QAPM calls in the lifecycle overrides below wrap each super call with begin/end session
 * markers for this class name.
 */
@QAPMInstrumented
public class GroupPhotoFragment extends BaseUnityFragment
{
    /**
     * One static checker is shared by every instance; onFinishClicked starts it only when the
     * background came from the album.
     */
    public static GroupPhotoSafetyChecker safetyChecker = new GroupPhotoSafetyChecker();
    /**
     * Background selection index: 0 is an album image, 1 is the built-in default, and any higher
     * value is a list item whose picture is downloaded. It starts at 1 and is corrected in initUI
     * from photoBgId.
     */
    protected int backgroundPosition = 1;
    /**
     * Holds the album file path or the cached download path; choosing the default background
     * leaves it unchanged.
     */
    protected String backgroundPath;
    GroupPhotoBackgroundAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Created in initData on the thread that runs onActivityCreated; screenshot post-processing is
     * posted to it, and onDestroy clears it.
     */
    public Handler handler;
    /**
     * Raw "data" JSON last read by initViewData; onResume compares the current extra against it.
     */
    public String groupPhotoData;
    /**
     * Remembered only once a scene load has actually started, so a later intent without "data" can
     * fall back to it.
     */
    private Intent savedIntent;
    /**
     * Stays empty until the scene callback parses "uids", so finishing before that sends an empty
     * user list.
     */
    private String[] uids = new String[0];
    private boolean isGuest;
    private String templateId;
    private String qrcodeUrl;
    /**
     * Reported with each analytics event: "0" for the album, "1" for the default, or the item's
     * backgroundId.
     */
    private String itemId;
    private View finishButton;
    private View backButton;
    private ClipPathFrameLayout playerContainer;
    /**
     * Set at the end of onDestroy; every asynchronous callback below checks it before touching
     * views or the player.
     */
    private boolean destroyed;
    /**
     * When true, finishing posts an EventBus item instead of opening TakePhotoActivity, and the
     * title button text changes.
     */
    private boolean shareToMoments;

    /**
     * 选中的背景项布局完成后自动点击它
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            // findViewByPosition returns null until the item has been laid out, so the listener
            // keeps waiting across frames.
            if (layoutManager.findViewByPosition(backgroundPosition) != null)
            {
                // The click goes through the adapter's normal item handler, so the preselected
                // background follows the same path as a user tap.
                layoutManager.findViewByPosition(backgroundPosition).performClick();
                recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The listener is removed first, so it fires once; returning false cancels this
                // draw pass because the click changes state.
                return false;
            }
            // The item isn't laid out yet, so this frame is allowed to draw and the check repeats
            // on the next pre-draw.
            return true;
        }
    };

    /**
     * 背景切换回调
     */
    private CmShowUnityPlayer.UnityCallback backgroundChangeListener = new CmShowUnityPlayer.UnityCallback()
    {

        @Override
        public void onBackgroundChanged(boolean result)
        {
            Logger.info("GroupPhotoFragment", 1, "[onChangeBackground], result:" + result);
            // The result is only logged; the returned player is not used.
            GroupPhotoFragment.this.getHostUnityPlayer();
        }
    };
    /**
     * Read from the extras in initData and forwarded to TakePhotoActivity as "source".
     */
    private int fromCreateTab;
    /**
     * Background id requested through the extras; it is 0 when absent, and initUI maps it to a
     * list position.
     */
    private int photoBgId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.GroupPhotoFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        pageName = "photoeditingPage";
        // Inflated with no parent; the base class keeps rootView for initUI.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_group_photo, null);

        pageId = "GroupPhotoFragment";

        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.GroupPhotoFragment");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Logger.debug("GroupPhotoFragment", 2, "onActivityCreated");

        pageId = "GroupPhotoFragment";
        // initData must run first because initUI reads shareToMoments and photoBgId, which
        // initData parses.
        initData();
        initUI();
    }

    @Override
    public void onDestroy()
    {
        CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
        if (unityPlayer != null)
        {
            // Puts the player into scene 0 with a callback that ignores the result, then pauses it
            // under a tag naming this call site.
            unityPlayer.setScene(0, new CmShowUnityPlayer.UnityCallback()
            {
                @Override
                public void onSceneLoaded(boolean result)
                {
                }
            });
            unityPlayer.pauseFrom("GroupPhoto.onDestroy");
        }

        if (handler != null)
        {
            // A null token removes every pending runnable, so queued screenshot work cannot run
            // after teardown.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        // Assigned after super.onDestroy; callbacks that arrive later see it and return early.
        destroyed = true;
    }

    private void initData()
    {
        handler = new Handler();
        // backgroundPosition is still its initial 1 here, so itemId starts as "1".
        itemId = String.valueOf(backgroundPosition);
        if (activity == null)
        {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent != null)
        {
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data))
            {
                try
                {
                    JSONObject object = new JSONObject(data);
                    // optString turns a number into text, so both "1" and 1 enable sharing; any
                    // other value leaves it false.
                    shareToMoments = "1".equals(object.optString("shareToMoments"));
                    fromCreateTab = object.optInt("fromCreateTab");
                    photoBgId = object.optInt("photoBgId");
                    // String.valueOf of a missing key yields "null", so only a value whose text is
                    // "1" marks a guest; for example {"guest":1} becomes "1" and sets isGuest.
                    String guest = String.valueOf(object.opt("guest"));
                    if ("1".equals(guest))
                    {
                        isGuest = true;
                        pageName = "photoeditingguestPage";
                    }
                }
                catch (Exception e)
                {
                    // On malformed JSON the log is the only effect, and fields not yet assigned
                    // keep their defaults, such as isGuest false.
                    Logger.error("GroupPhotoFragment", 1, "initData failed!", e);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.GroupPhotoFragment");
        super.onResume();
        Intent intent = activity.getIntent();
        boolean needInit = false;
        String data = intent.getStringExtra("data");
        // needInit becomes true only when a player exists and the extra differs from what
        // initViewData last loaded.
        if (getHostUnityPlayer() != null && !TextUtils.isEmpty(data))
        {
            if (!data.equals(groupPhotoData))
            {
                needInit = true;
            }
        }
        // needInit decides only which message is logged.
        if (needInit)
        {
            Logger.debug("GroupPhotoFragment", 2, "onResume, onSetScene start");
        }
        else
        {
            Logger.debug("GroupPhotoFragment", 1, "[onResume] unityPlayer not update");
        }
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.GroupPhotoFragment");
    }

    protected void initViewData()
    {
        if (activity == null)
        {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent != null)
        {
            groupPhotoData = intent.getStringExtra("data");
            if (Logger.isDebugEnabled())
                Logger.info("GroupPhotoFragment", 2, "mGroupPhotoData:" + groupPhotoData);

            // Falls back to the previously remembered intent when the current one carries no data.
            if (TextUtils.isEmpty(groupPhotoData) && savedIntent != null)
            {
                groupPhotoData = savedIntent.getStringExtra("data");
            }
            final CmShowUnityPlayer unityPlayer2 = getHostUnityPlayer();
            if (!TextUtils.isEmpty(groupPhotoData) && unityPlayer2 != null)
            {
                savedIntent = intent;
                // The guest flag parsed in initData is passed to the scene load; everything below
                // runs in its callback.
                unityPlayer2.setSceneWithGuest(1, isGuest, new CmShowUnityPlayer.UnityCallback()
                {
                    @Override
                    public void onSceneLoaded(boolean result)
                    {
                        Logger.log("GroupPhotoFragment", 2, "initViewData, onSetScene result:", result);

                        if (result)
                        {
                            // The scene may finish loading after the fragment is gone, so nothing
                            // more is applied to the player then.
                            if (destroyed)
                            {
                                return;
                            }

                            unityPlayer2.enableZoom(true);
                            unityPlayer2.setDragRotateFlag(1);
                            //同步Home切换
                            String showStr = "{\"uid\":\"" + AccountManager.getInstance().getUid() + "\", \"show\":0}";
                            // Sends a payload such as {"uid":"<current uid>", "show":0}; the reply
                            // is only logged.
                            unityPlayer2.sendMessageToUnityWithParam("Home_showSwitch", showStr, new CmShowUnityPlayer.UnityCallback()
                            {

                                @Override
                                public void onHomeSwitch(String result)
                                {
                                    if (Logger.isDebugEnabled())
                                    {
                                        Logger.log("GroupPhotoFragment", 1, "onSwitchHome, result=", result);
                                    }
                                }

                            });


                            try
                            {
                                JSONObject groupPhotoDataObject = new JSONObject(groupPhotoData);
                                // This local int shadows the field: the int goes to
                                // importTemplate, while the field keeps its text for reports and
                                // extras. A missing key gives 0, so the field becomes "0".
                                int templateId = groupPhotoDataObject.optInt("templateId");
                                GroupPhotoFragment.this.templateId = String.valueOf(templateId);
                                qrcodeUrl = groupPhotoDataObject.optString("qrcodeUrl");
                                JSONArray dataArray = groupPhotoDataObject.optJSONArray("uids");
                                // With a missing or empty array, no avatar is started, so neither
                                // the template import nor the background auto-click happens.
                                if (dataArray != null && dataArray.length() > 0)
                                {
                                    final int CurrentprCount = dataArray.length();
                                    uids = new String[CurrentprCount];
                                    int uidCount = CurrentprCount;
                                    // Avatar callbacks arrive asynchronously, so an atomic counter
                                    // tracks how many have finished.
                                    final AtomicInteger loadedCount = new AtomicInteger();
                                    for (int i = 0; i < uidCount; i++)
                                    {
                                        JSONObject uidObject = dataArray.optJSONObject(i);

                                        if (uidObject != null)
                                        {
                                            String uid = uidObject.optString("uid");
                                            // Entries stay positional, so uids[i] matches the i-th
                                            // JSON entry.
                                            uids[i] = uid;
                                            int roleId = uidObject.optInt("roleId");
                                            JSONArray dressIdArray = uidObject.optJSONArray("dressIds");
                                            int[] dressIds = null;
                                            // dressIds stays null when the array is missing or
                                            // empty.
                                            int count = dressIdArray != null ? dressIdArray.length() : 0;
                                            if (count > 0)
                                            {
                                                dressIds = new int[count];
                                                for (int d = 0; d < count; d++)
                                                {
                                                    dressIds[d] = dressIdArray.optInt(d);
                                                }
                                            }
                                            String faceDataUrl = uidObject.optString("faceDataUrl");

                                            // diy 数据通过参数传入
                                            Map<Integer, String> diyDress = null;
                                            // Maps each DIY id to its URL; getJSONObject throws on
                                            // a non-object entry, and the outer catch then stops
                                            // processing the remaining users.
                                            JSONArray diyArray = uidObject.optJSONArray("diyDress");
                                            if (diyArray != null && diyArray.length() > 0)
                                            {
                                                diyDress = new HashMap<>();
                                                for (int e = 0; e < diyArray.length(); e++)
                                                {
                                                    JSONObject diyObject = diyArray.getJSONObject(e);
                                                    diyDress.put(diyObject.optInt("id"), diyObject.optString("url"));
                                                }
                                            }

                                            if (unityPlayer2 != null)
                                            {
                                                if (Logger.isDebugEnabled())
                                                    Logger.debug("GroupPhotoFragment", 2, "initData uidObject:" + uidObject);
                                                // The mode is set before each avatar init, so it is
                                                // in place even for the first user.
                                                unityPlayer2.setModeType("groupPhoto");
                                                unityPlayer2.initAvatarWithDiy(uid, roleId, dressIds, faceDataUrl,
                                                        "groupPhoto", null, diyDress, new CmShowUnityPlayer.UnityCallback()
                                                        {
                                                            @Override
                                                            public void onAvatarInit(int result)
                                                            {
                                                                Logger.error("GroupPhotoFragment", 1, "initData [initAvatar] onInitAvatar, result=", result);
                                                                loadedCount.incrementAndGet();
                                                                // Only the final callback passes this test; with 3
                                                                // users, the third increment reaches 3 and triggers
                                                                // the import.
                                                                if (loadedCount.get() == CurrentprCount)
                                                                {
                                                                    // No further setup happens once the fragment is
                                                                    // destroyed or isBackAllowed() reports true.
                                                                    if (destroyed || isBackAllowed())
                                                                    {
                                                                        return;
                                                                    }

                                                                    addPreDrawListener();
                                                                    // setSuspended receives result == 0 from the last
                                                                    // avatar callback only.
                                                                    if (GroupPhotoFragment.this.getContext() instanceof UnityHost)
                                                                    {
                                                                        ((UnityHost) GroupPhotoFragment.this.getContext()).setSuspended(result == 0);
                                                                    }
                                                                    // Runs after all avatars exist, using the int
                                                                    // template id and the fully filled uids array.
                                                                    importTemplate(templateId, uids);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Throwable throwable)
                            {
                                // Parse errors are logged and otherwise dropped; the finally block
                                // still reports the page view.
                                Logger.error("GroupPhotoFragment", 1, "initData e:" + throwable);
                            }
                            finally
                            {
                                // templateId here is the String field because the try-block local
                                // is out of scope, so a failed parse reports whatever value it
                                // held before.
                                ReportUtils.reportCommEvent("groupPhoto", null, pageName, null, "pageview", null, null, templateId, null, null, itemId, null);
                            }
                        }
                    }
                });
            }
        }
    }

    private void addPreDrawListener()
    {
        // postInvalidate forces a draw pass so the pre-draw listener runs even if nothing else
        // redraws.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        recyclerView.postInvalidate();
    }

    private void importTemplate(int templateId, String[] uid)
    {
        if (Logger.isDebugEnabled())
            Logger.debug("GroupPhotoFragment", 2, "importTemplate tplId:" + templateId);

        CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
        // The import callback only logs the result.
        if (unityPlayer != null)
            unityPlayer.importTemplate(templateId, uid, new CmShowUnityPlayer.UnityCallback()
            {
                @Override
                public void onPhotoTemplateImported(boolean result)
                {
                    super.onPhotoTemplateImported(result);
                    Logger.info("GroupPhotoFragment", 1, "importTemplate result:" + result);
                }
            });
    }

    protected void initUI()
    {
        // The static backdrop is cleared so one left from an earlier screen isn't reused.
        TakePhotoActivity.backgroundBitmap = null;

        if (activity == null || rootView == null)
        {
            return;
        }

        NotchUtils.adaptNotch(BaseApplication.getContext(), getActivity(), (View) rootView.findViewById(R.id.view_notch));
        backButton = rootView.findViewById(R.id.back);
        finishButton = rootView.findViewById(R.id.finish);

        // Sharing mode relabels the right-hand title with the finish string.
        if (shareToMoments)
        {
            TextView titleRight = rootView.findViewById(R.id.title_right_tv);
            titleRight.setText(R.string.button_finish);
        }

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Back navigation is delegated to registerToActivity from the base class.
                GroupPhotoFragment.this.registerToActivity();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                onFinishClicked();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupPhotoBackgroundAdapter(this);
        adapter.setPhotos(ResourceCacheManager.getInstance().getBackgroundList());
        // The adapter gets the attach callback explicitly before setAdapter, with the background
        // list already loaded.
        adapter.onAttachedToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        // photoBgId is looked up in the adapter; a negative result means it wasn't found.
        backgroundPosition = adapter.findPositionById(photoBgId);
        if (backgroundPosition < 0)
        {
            // Falls back to the default background without scrolling.
            backgroundPosition = 1;
        }
        else
        {
            layoutManager.scrollToPosition(backgroundPosition);
        }

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                outRect.bottom = 0;
                outRect.top = 0;
                outRect.right = 0;
                // The first item gets a 15dp left inset and later items get 4dp, so items sit 4dp
                // apart after a wider leading margin.
                if (parent.getChildLayoutPosition(view) == 0)
                {
                    outRect.left = DisplayUtil.dpToPx(activity, 15.0F);
                }
                else
                {
                    outRect.left = DisplayUtil.dpToPx(activity, 4.0F);
                }
            }
        });
        playerContainer = (ClipPathFrameLayout) rootView.findViewById(R.id.container_player);
        // Clips the player container to a rounded rectangle.
        playerContainer.setPathProvider(new RoundRectPathProvider());

        // The host activity places its player view inside this container.
        if (activity instanceof UnityHost)
        {
            ((UnityHost) activity).attachContainer(playerContainer);
        }

        CmShowUnityPlayer unityPlayer2 = getHostUnityPlayer();
        if (unityPlayer2 != null)
        {
            unityPlayer2.setPageId(getPageKey());
            unityPlayer2.notifyPageState("PageViewAppear", getPageKey());
            unityPlayer2.resumeFrom("groupPhoto.initUI");
            // The engine is cleared before the scene for this page is set up.
            unityPlayer2.clearEngine();
            // Posting defers initViewData until the player handles the runnable; by then the
            // fragment may be closing, so it is checked again.
            unityPlayer2.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (destroyed || isBackAllowed())
                    {
                        return;
                    }
                    initViewData();
                }
            });
        }
    }

    protected void onFinishClicked()
    {
        final CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
        // Without a player no screenshot can be taken, so the click does nothing.
        if (unityPlayer == null)
        {
            return;
        }
        unityPlayer.resumeFrom("onFinishBtn");
        if (Logger.isDebugEnabled())
        {
            Logger.log("GroupPhotoFragment", 2, "[onFinishBtn], mBackgroundPostion:", backgroundPosition + ",mBackgroundPath:", backgroundPath);
        }

        // Only album images (position 0) are sent to the safety checker.
        if (backgroundPosition == 0)
            safetyChecker.startCheck(backgroundPath);
        ReportUtils.reportCommEvent("groupPhoto", null, pageName, "finish", "finish", null, null, templateId, null, null, null, null);
        // 截图合成

        final int[] location = new int[2];
        // The container's window position is captured now and used later to place the screenshot
        // over the captured window.
        playerContainer.getLocationInWindow(location);
        if (Logger.isDebugEnabled())
        {
            Logger.log("GroupPhotoFragment", 2, "onFinishBtn, location=", location[0], "*", location[1]);
        }
        // The flag is false only for the default background (position 1).
        unityPlayer.screenShotWithBackground(backgroundPosition != 1, new CmShowUnityPlayer.UnityCallback()
        {
            @Override
            public void onScreenShot(final String path)
            {
                if (destroyed || activity == null || isBackAllowed())
                {
                    return;
                }

                if (unityPlayer != null)
                {
                    // The player is paused once the screenshot file exists.
                    unityPlayer.pauseFrom("onFinishBtn");
                }

                // Decoding and drawing run on the handler's thread, which is the one that ran
                // initData.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (destroyed || activity == null || isBackAllowed())
                        {
                            return;
                        }
                        // Cleared first, so a failure below leaves no stale backdrop.
                        TakePhotoActivity.backgroundBitmap = null;

                        try
                        {
                            TakePhotoActivity.photoBitmap = BitmapFactory.decodeFile(path);

                            // An undecodable file shows a toast and stops; no activity opens and
                            // no event is posted.
                            if (TakePhotoActivity.photoBitmap == null)
                            {
                                ToastHelper.makeInfoText(GroupPhotoFragment.this.getContext(), "生成失败！", Toast.LENGTH_SHORT).showToast();
                                return;
                            }

                            // The backdrop is built only on Lollipop and later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                View view = GroupPhotoFragment.this.activity.getWindow().getDecorView();
                                // The bitmap matches the decor view size so the whole window can
                                // be drawn into it.
                                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
                                if (bitmap != null)
                                {
                                    Canvas canvas = new Canvas(bitmap);
                                    view.draw(canvas);

                                    canvas.save();
                                    // Shifts by the container's window offset so the screenshot
                                    // covers the player area; a location of (0, 240) draws it
                                    // 240px down.
                                    canvas.translate(location[0], location[1]);
                                    canvas.drawBitmap(TakePhotoActivity.photoBitmap, 0, 0, null);
                                    canvas.restore();
                                    // A color_black_40 tint is laid over the combined image before
                                    // it is passed to BlurDialog.RenderScriptBlur.blur.
                                    canvas.drawColor(GroupPhotoFragment.this.getResources().getColor(R.color.color_black_40));
                                    TakePhotoActivity.backgroundBitmap = com.tencent.kapu.dialog.BlurDialog.RenderScriptBlur.blur(bitmap, 25, true, GroupPhotoFragment.this.getContext());
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                        }

                        // Reached whether or not a backdrop was built, since errors in that step
                        // are swallowed.
                        if (!shareToMoments)
                        {
                            Intent intent = new Intent(activity, TakePhotoActivity.class);
                            intent.putExtra("photo_path", path);
                            intent.putExtra("template_id", templateId);
                            intent.putExtra("item_id", itemId);
                            intent.putExtra("qrcode_url", qrcodeUrl);
                            // Tells TakePhotoActivity whether the photo uses an album background.
                            intent.putExtra("is_check_safety", backgroundPosition == 0);
                            intent.putStringArrayListExtra("uids", new ArrayList<String>(Arrays.asList(uids)));
                            intent.putExtra("is_guest", isGuest);
                            intent.putExtra("source", fromCreateTab);
                            GroupPhotoFragment.this.startActivity(intent);
                        }
                        else
                        {

                            // Sharing mode hands the path and users to FeedsPublishFragment
                            // through EventBus.
                            EventBus.getDefault().post(new ImagePublishItem(path, new ArrayList<String>(Arrays.asList(uids)), FeedsPublishFragment.class));
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a clockwise rounded rectangle covering the whole layout, with 11dp corner radii on
     * both axes.
     */
    private class RoundRectPathProvider implements ClipPathFrameLayout.PathProvider
    {
        @Override
        public void buildPath(ClipPathFrameLayout layout, Path path)
        {
            path.addRoundRect(new RectF(0, 0, layout.getWidth(), layout.getHeight()), DisplayUtil.dpToPx(activity, 11.0F),
                    DisplayUtil.dpToPx(activity, 11.0F), Path.Direction.CW);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the album picker started in onBackgroundChanged for position 0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null)
        {
            ArrayList<String> paths = data.getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
            if (paths != null && paths.size() > 0)
            {
                // Single mode is requested, so only the first path is used.
                setBackgroundFromPath(paths.get(0));
            }
        }
    }

    protected void setBackgroundFromPath(String path)
    {
        // An empty path or a file that doesn't exist is ignored, and the previous selection stays.
        if (TextUtils.isEmpty(path))
        {
            return;
        }
        File bfile = new File(path);
        if (!bfile.exists())
        {
            return;
        }

        // The selection switches to the album only after the picked file is confirmed to exist.
        backgroundPosition = 0;
        backgroundPath = path;

        final CmShowUnityPlayer unityPlayer2 = getHostUnityPlayer();
        if (unityPlayer2 != null)
        {
            unityPlayer2.resumeFrom("onGetBackgroundFromAlbum");
            unityPlayer2.changeBackground(backgroundPath, backgroundChangeListener);
        }
    }

    /**
     * Returns null until initUI has run.
     */
    public RecyclerView getRecyclerView()
    {
        return recyclerView;
    }

    /**
     * Applies a tapped background. Position 0 opens the album picker, position 1 applies the
     * default, and any higher position uses the item's picture, downloading it when it isn't
     * cached.
     */
    public void onBackgroundChanged(final int position, KapuBackgroundItem item)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.log("GroupPhotoFragment", 2, "[onBackgroundChanged], pos:", position);
        }
        // backgroundPosition isn't changed here; it becomes 0 only when setBackgroundFromPath
        // receives an existing file.
        if (position == 0)
        {
            itemId = "0";
            ReportUtils.reportCommEvent("groupPhoto", null, pageName, "album", "clickentrance", null, null, templateId, null, null, itemId, null);

            Intent intent = new Intent(activity, MediaSelectorActivity.class);
            intent.putExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA", 4);
            intent.putExtra("PhotoConst.IS_SINGLE_MODE", true);
            startActivityForResult(intent, 1);
        }
        else if (position == 1)
        {
            // 默认背景
            itemId = "1";
            ReportUtils.reportCommEvent("groupPhoto", null, pageName, "systembackground", "clickbackground", null, null, templateId, null, null, itemId, null);

            backgroundPosition = position;

            CmShowUnityPlayer unityPlayer2 = getHostUnityPlayer();

            if (unityPlayer2 != null)
            {
                unityPlayer2.resumeFrom("onBackgroundChanged, position == 1");
                // The default background is chosen by name rather than by file path.
                unityPlayer2.changeBackground("Default_Bg_Group_Photo", backgroundChangeListener);
            }
        }
        else
        {
            // A null item leaves the selection, itemId and path unchanged.
            if (item != null)
            {
                itemId = String.valueOf(item.backgroundId);
                ReportUtils.reportCommEvent("groupPhoto", null, pageName, "systembackground", "click", null, null, templateId, null, null, itemId, null);

                // download background online
                backgroundPosition = position;

                final String path = ProfileNavigator.getStoragePath() + "/.background";
                // The cache file name is derived from the picture URL, so repeated taps on the
                // same item reuse one file.
                final String filePath = path + "/" + FileNameUtil.toFileName(item.picUrl);
                // The path is recorded before any download completes.
                backgroundPath = filePath;
                File dir = new File(path);
                if (!dir.exists())
                {
                    // The cache directory is created on first use.
                    dir.mkdirs();
                }

                final File file = new File(filePath);

                final CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
                // On a cache hit with a player available, the background applies immediately;
                // otherwise the file is downloaded.
                if (file.exists() && unityPlayer != null)
                {
                    unityPlayer.resumeFrom("onBackgroundChanged, else");
                    unityPlayer.changeBackground(filePath, backgroundChangeListener);
                }
                else
                {
                    DownloadTask task = new DownloadTask(item.picUrl, file);
                    task.category = "res_background";
                    KapuApp.getAppRuntime().getCacheManager().startDownload(task, new DownloadListener()
                    {
                        @Override
                        public boolean onStart(DownloadTask downloadTask)
                        {
                            return super.onStart(downloadTask);
                        }

                        @Override
                        public void onProgress(DownloadTask downloadTask)
                        {
                            super.onProgress(downloadTask);
                        }

                        @Override
                        public void onDone(DownloadTask downloadTask)
                        {
                            super.onDone(downloadTask);
                            final CmShowUnityPlayer unityPlayer = getHostUnityPlayer();
                            // Guards against stale downloads: after tapping position 3 and then 5,
                            // the download for 3 sees backgroundPosition 5 and returns.
                            if (destroyed || isBackAllowed() || unityPlayer == null
                                    || position != backgroundPosition)
                            {
                                return;
                            }
                            // The file is checked again before it is applied.
                            if (new File(filePath).exists())
                            {
                                unityPlayer.resumeFrom("onBackgroundChanged, onDoneFile");
                                unityPlayer.changeBackground(filePath, backgroundChangeListener);
                            }
                        }

                        @Override
                        public void onPause(DownloadTask downloadTask)
                        {
                            super.onPause(downloadTask);
                        }

                        @Override
                        public void onFail(DownloadTask downloadTask)
                        {
                            // A failed download changes nothing, and the tapped position stays
                            // selected.
                            super.onFail(downloadTask);
                        }
                    }, null);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Session pause is recorded with the hidden state before the super call.
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        // The start session wraps super.onStart with matching start and end markers.
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.GroupPhotoFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.GroupPhotoFragment");
    }
}
