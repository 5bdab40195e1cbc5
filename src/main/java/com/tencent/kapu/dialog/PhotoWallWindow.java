/*
 * Shows a bottom popup with a swipeable carousel of one user's photo frames. The user can replace
 * the photo in a frame through a media picker and a crop screen, then save or discard the changes.
 * Replacements are held in the static unsavedItems list until a save. Saving uploads the cropped
 * files, writes the returned URLs into the shared room JSON and sends it to the server. Changes
 * are mirrored to the engine through FollowStateManager events and, after a save, to the web page
 * fragment. Callers call updateData and show first; onPhotoSelected and onPhotoCropped only act
 * after openPhotoSelector has recorded which page to replace.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.crop.data.ImagePickerCropParams;
import com.tencent.crop.data.ImagePickerOptions;
import com.tencent.event.FollowStateManager;
import com.tencent.util.FileUtils;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.BaseActivity;
import com.tencent.kapu.activity.ImageCropActivity;
import com.tencent.kapu.activity.MediaSelectorActivity;
import com.tencent.kapu.fragment.BaseFragment;
import com.tencent.kapu.fragment.WeexPageFragment;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ClipViewPager;
import com.tencent.kapu.view.PagerIndicator;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.rscdata.PhotoFrameInfo;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;
import com.tencent.weex.JsonConverter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@QAPMInstrumented
public class PhotoWallWindow extends PopupWindow
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "PhotoWallWindow";
    /**
     * Static, so every instance shares it. Each entry is a new copy of a frame whose photo was
     * cropped but not yet saved, with at most one entry per itemUid. updateData, dismiss and
     * onSaveSuccess clear it, and confirmClose and savePhoto decide their path from whether it is
     * empty.
     */
    public static List<PhotoFrameInfo> unsavedItems = new ArrayList<>();

    private Context context;
    private RelativeLayout contentLayout;
    private WeexPageFragment weexFragment;
    private Window hostWindow;
    private View maskView;
    private PhotoPagerAdapter pagerAdapter;
    private PagerIndicator pageIndicator;
    private ClipViewPager photoPager;
    private TextView pageNumberText;
    private int windowHeight;
    /**
     * The pager index captured when the change-photo button is tapped. onPhotoSelected and
     * onPhotoCropped use it, not the current page, so the cropped result lands on the frame the
     * user chose even if the pager moved meanwhile.
     */
    private int replaceIndex;
    /**
     * Held weakly so the popup does not keep the fragment alive; getHostActivity and the selector
     * and crop launches read it.
     */
    private WeakReference<BaseFragment> fragmentRef;
    private List<PhotoFrameInfo> frameList;
    /**
     * Timestamps of the last accepted taps, one per button, used for the 1000 ms double-tap guard
     * in onClick.
     */
    private long lastChangeClickTime;
    private long lastSaveClickTime;
    private String userId;
    /**
     * Static flag, set in show and cleared in dismiss; isWindowShown and resumeSystemUi read it.
     */
    private static boolean shown;
    private boolean awaitingPhotoSelect;
    /**
     * The room object that saveRoomData edited and sent; onSaveSuccess forwards it to the web
     * page.
     */
    private JSONObject roomData;
    // Notifies the engine of the selected frame once paging has settled
    protected Handler messageHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2002) {
                // onPageSelected stores the page index in obj as a boxed int, so this unboxing
                // cast matches what was posted.
                int index = (int) msg.obj;
                Logger.info(TAG, 1, "notify unity, select item index=", index);
                PhotoFrameInfo selectedFrame = frameList.get(index);
                try {
                    JSONObject data = new JSONObject();
                    // userId is whatever the last updateData stored, so the engine can tell which
                    // user's wall changed.
                    data.putOpt("userID", userId);
                    data.putOpt("itemUID", selectedFrame.itemUid);
                    data.putOpt("ID", selectedFrame.frameId);
                    FollowStateManager.getInstance().dispatchEvent("WallPhotoChangeSelectedItem", data);
                } catch (Throwable throwable) {
                    Logger.error(TAG, 1, "notify unity, select item, err1:" + throwable);
                }
            }
            return true;
        }
    });


    /**
     * Width -1 is MATCH_PARENT, so the popup spans the screen while its height is a fixed
     * dimension. The layout is inflated without a parent because PopupWindow hosts it.
     */
    public PhotoWallWindow(Context context, BaseFragment fragment) {
        super(context);
        this.context = context;
        this.fragmentRef = new WeakReference<>(fragment);
        contentLayout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.popup_win_select_photo, null);
        setWidth(-1);
        windowHeight = (int) this.context.getResources().getDimension(R.dimen.photo_wall_window_height);
        setHeight(windowHeight);
        super.setContentView(contentLayout);
        initViews();
    }

    private void initViews() {
        contentLayout.findViewById(R.id.close_select_photo).setOnClickListener(this);
        contentLayout.findViewById(R.id.btn_save_photo).setOnClickListener(this);
        contentLayout.findViewById(R.id.btn_select_photo).setOnClickListener(this);
        pageNumberText = (TextView) contentLayout.findViewById(R.id.text_page_number);
        photoPager = (ClipViewPager) contentLayout.findViewById(R.id.photo_list_pager);
        // Touches on the wider container are forwarded to the pager so swipes on the visible
        // neighbouring pages also scroll it, not just touches inside the pager's own bounds.
        contentLayout.findViewById(R.id.container_pager).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return photoPager.dispatchTouchEvent(event);
            }
        });
        pageIndicator = (PagerIndicator) contentLayout.findViewById(R.id.indicator_photo_page);
        pagerAdapter = new PhotoPagerAdapter(context);
        photoPager.setPageMargin((int) context.getResources().getDimension(R.dimen.photo_wall_pager_item_gap));
        // Keeps up to three pages on each side attached, so short swipes do not rebuild pages;
        // pages that leave that range go to the adapter's recycle queue.
        photoPager.setOffscreenPageLimit(3);
        // The transformer shrinks side pages; reverse drawing order draws later pages first so the
        // current one sits on top.
        photoPager.setPageTransformer(true, new ScalePageTransformer());
        photoPager.setAdapter(pagerAdapter);
        // The adapter has no frames yet, so the pager starts with a count of 0 until setData runs.
        pagerAdapter.notifyDataSetChanged();
        pageIndicator.setViewPager(photoPager);
        pageIndicator.setViewPagerAdapter(pagerAdapter);
    }

    /**
     * Expects userID, an itemUIDs array giving display order, and selectedUID. Frames come from
     * the per-user cache in PhotoFrameInfo.frameInfosByGroup, and an empty or missing cache shows
     * an error toast and changes nothing. Example: itemUIDs [7,3,9], all cached, selectedUID 9
     * gives the pages 7,3,9 and opens page index 2. If selectedUID is not in the array, the index
     * stays 0.
     */
    public synchronized void updateData(JSONObject data) {
        Logger.debug(TAG, 1, "[updateData] data=" + data);
        if (data == null) return;
        String uid = data.optString("userID");
        JSONArray frameArray = data.optJSONArray("itemUIDs");
        int selectedUid = data.optInt("selectedUID");
        List<PhotoFrameInfo> frames = PhotoFrameInfo.frameInfosByGroup.get(uid);
        if (frames == null || frames.size() == 0) {
            Logger.error(TAG, 1, "[updateData] no frame info");
            ToastHelper.makeTextResource(BaseApplication.getContext(),
                    1, R.string.photo_wall_data_error,
                    0).showToast();
            return;
        }
        // A new list, so later replaceFrame calls change only this page list and never the cached
        // per-user list.
        List<PhotoFrameInfo> orderedFrames = new ArrayList<>();
        int selectedIndex = 0;
        // Each UID is matched by a linear search, and the first cached frame with that itemUid
        // wins. UIDs with no cached frame add no page.
        for (int i = 0; i < frameArray.length(); i++) {
            int frameUid = frameArray.optInt(i);
            if (frameUid == selectedUid) selectedIndex = i;
            for (PhotoFrameInfo frameInfo : frames) {
                if (frameInfo.itemUid == frameUid) {
                    orderedFrames.add(frameInfo);
                    break;
                }
            }
        }
        // New data means edits made against the previous list no longer apply.
        unsavedItems.clear();
        setData(orderedFrames);
        Logger.info(TAG, 1, "[updateData] data size=", orderedFrames.size(), ", selectPage=", selectedIndex);
        // Called after setData so the adapter count already includes the target page.
        photoPager.setCurrentItem(selectedIndex);
        this.userId = uid;
    }

    public static boolean isWindowShown() {
        return shown;
    }

    /**
     * Needs all three arguments, otherwise it only logs. It hides the system bars and puts a
     * clickable full-size mask over the parent so touches behind the popup are consumed. It shows
     * the popup non-focusable and slides it up over 200 ms. It registers the page listener that
     * dismiss removes and the side-page click reporting, then sets the page label.
     */
    public void show(Window window, WeexPageFragment fragment, ViewGroup parent) {
        Logger.debug(TAG, 1, "[show]");
        if (window == null || fragment == null || parent == null) {
            Logger.error(TAG, 1, "[show] invalid param");
            return;
        }
        hideSystemUi(window);
        this.hostWindow = window;
        this.weexFragment = fragment;
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(false);

        long startTime = System.currentTimeMillis();
        // The mask is created once and reused across shows. A view may have only one parent, so it
        // is detached from any earlier parent before addView, which would otherwise throw.
        if (maskView == null) {
            maskView = new View(context);
            maskView.setClickable(true);
        }
        if(maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        parent.addView(maskView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        Logger.debug(TAG, 1, "[show] mMaskView duration=" + (System.currentTimeMillis() - startTime));

        // Y goes from 1 to 0 parent heights: the content starts one full height below its place
        // and slides up into view.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentLayout.startAnimation(animation);
        photoPager.addOnPageChangeListener(this);
        photoPager.setOnItemClickListener(new ClipViewPager.ItemClickListener() {
            @Override
            public void onItemClick(int clickPosition, int currentPosition) {
                // Reports only when the tapped page differs from the current one, that is, a tap
                // on a neighbouring page; the reported frame is the current page's.
                if (clickPosition != currentPosition) {
                    PhotoFrameInfo frameInfo = pagerAdapter.getFrame(currentPosition);
                    if (frameInfo != null) {
                        // "1" when the frame has a local thumbnail, i.e. a photo set on this
                        // device, otherwise "0".
                        String isLocalCostom = !TextUtils.isEmpty(frameInfo.thumbnailPath) ? "1" : "0";
                        ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null,
                                null, "clickPhoto", null, null, String.valueOf(frameInfo.frameId),
                                isLocalCostom, null, null, null);
                    }
                }
            }
        });
        // One-based label, e.g. current item 0 of 5 pages shows "1/5".
        pageNumberText.setText((photoPager.getCurrentItem() + 1) + "/" + pagerAdapter.getCount());
        shown = true;
        awaitingPhotoSelect = false;

        ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null, null, "ixPhotoBox", null, null, null, null, null, String.valueOf(pagerAdapter.getCount()), null);
    }

    /**
     * From API 19 it adds the fullscreen window flag plus hide-navigation, fullscreen,
     * layout-hide-navigation and immersive-sticky flags, so the bars stay hidden and swiping from
     * an edge shows them only briefly. Any error is logged and ignored.
     */
    public void hideSystemUi(Window window) {
        try {
            if (Build.VERSION.SDK_INT < 19) {
                window.getDecorView().setSystemUiVisibility(View.GONE);
            } else {
                if (Build.VERSION.SDK_INT >= 19) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    int uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    final View decorView = window.getDecorView();
                    uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(uiFlags);
                }
            }
        } catch (Throwable e) {
            Logger.info(TAG, 1, e.getMessage());
        }
    }

    /**
     * Moves the carousel when another part of the app selects a frame. It is ignored unless userID
     * matches the user from updateData and pages exist. The page is found by itemUID, and the
     * pager moves only when the target differs from the current page, which in turn fires
     * onPageSelected and its delayed notice back.
     */
    public void changeSelectItem(JSONObject data) {
        Logger.debug(TAG, 1, "[changeSelectItem]");
        if (data == null) return;
        String uid = data.optString("userID");
        if (TextUtils.isEmpty(uid)) {
            Logger.debug(TAG, 1, "[changeSelectItem] uid null");
            return;
        }
        if (!uid.equals(userId)) {
            Logger.debug(TAG, 1, "[changeSelectItem] uid not match");
            return;
        }
        if (frameList == null || frameList.size() == 0) {
            return;
        }
        int currentPos = photoPager.getCurrentItem();
        int frameId = data.optInt("itemUID");
        int targetPos = -1;
        for (int i = 0; i < frameList.size(); i++) {
            if (frameList.get(i).itemUid == frameId) {
                targetPos = i;
                break;
            }
        }
        if (targetPos != currentPos) {
            photoPager.setCurrentItem(targetPos);
        }
    }

    /**
     * The same list object goes to the field and to the adapter, so replaceFrame in the adapter
     * also changes frameList.
     */
    public void setData(List<PhotoFrameInfo> dataList) {
        Logger.debug(TAG, 1, "[setData]");
        frameList = dataList;
        pagerAdapter.setFrames(dataList);
        pagerAdapter.notifyDataSetChanged();
    }

    public void onViewDetached() {
    }

    /**
     * Reapplies the bar hiding only while shown, since hostWindow comes from show.
     */
    public void resumeSystemUi() {
        if (shown) {
            hideSystemUi(hostWindow);
        }
    }

    /**
     * Order matters here. For each unsaved item it finds the cached original by frameId and
     * itemUid and sends WallPhotoChange with the original's photo, so the engine drops the unsaved
     * preview. It then starts the slide-out, sends WallPhotoExitDetail, and clears the unsaved
     * list and the recycled page views. The real PopupWindow dismissal waits for the animation
     * end.
     */
    @Override
    public void dismiss() {
        Logger.debug(TAG, 1, "[dismiss]");
        shown = false;
        if (maskView != null && maskView.getParent() != null) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        if (unsavedItems.size() > 0) {
            List<PhotoFrameInfo> frames = PhotoFrameInfo.frameInfosByGroup.get(userId);
            for (PhotoFrameInfo tmpFrameInfo : unsavedItems) {
                for (PhotoFrameInfo frameInfo : frames) {
                    if (frameInfo.frameId == tmpFrameInfo.frameId && frameInfo.itemUid == tmpFrameInfo.itemUid) {
                        Logger.debug(TAG, 1, "[dismiss] notify engine, restore unsaved items");
                        try {
                            JSONObject data = new JSONObject();
                            data.putOpt("userID", frameInfo.uid);
                            data.putOpt("itemUID", frameInfo.itemUid);
                            data.putOpt("ID", frameInfo.frameId);
                            // A frame with no local thumbnail falls back to its default photo
                            // path.
                            data.putOpt("path",
                                    TextUtils.isEmpty(frameInfo.thumbnailPath)? frameInfo.defaultPhotoPath: frameInfo.thumbnailPath);
                            FollowStateManager.getInstance().dispatchEvent("WallPhotoChange",
                                    data);
                        } catch (Throwable throwable) {
                            Logger.error(TAG, 1, "[onPhotoCrop] err1:" + throwable);
                        }
                        break;
                    }
                }
            }
        }
        // The reverse of the show animation: Y goes from 0 to 1 parent heights, sliding the
        // content down out of view.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);
        contentLayout.startAnimation(animation);
        // The listener is set right after startAnimation; the animation runs on later frames, so
        // onAnimationEnd is still delivered.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the superclass directly; calling dismiss() here would run this override
                // and its events again.
                PhotoWallWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        photoPager.removeOnPageChangeListener(this);
        try {
            JSONObject data = new JSONObject();
            data.putOpt("userID", userId);
            FollowStateManager.getInstance().dispatchEvent("WallPhotoExitDetail", data);
        } catch (Throwable throwable) {
            Logger.error(TAG, 1, "[dismiss] WALL_PHOTO_EXIT_DETAIL err1:", throwable);
        }
        unsavedItems.clear();
        if (pagerAdapter != null) {
            pagerAdapter.clearCache();
        }
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Each of the two action buttons has its own 1000 ms guard. Every early return still calls
        // onClickEventExit so instrumentation enter and exit stay paired.
        int id = v.getId();
        switch (id) {
            case R.id.close_select_photo:
                confirmClose();
                ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null,
                        null, "clickClose", null, null, null, null, null, null, null);
                break;
            case R.id.btn_save_photo:
                long currentTime = System.currentTimeMillis();
                // Example: a tap 600 ms after the last accepted tap is dropped and does not move
                // the timestamp, so the next accepted tap must come at least 1000 ms after the
                // earlier accepted one.
                if (currentTime - lastSaveClickTime < 1000) {
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                lastSaveClickTime = currentTime;
                savePhoto();
                break;
            case R.id.btn_select_photo:
                currentTime = System.currentTimeMillis();
                if (currentTime - lastChangeClickTime < 1000) {
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                lastChangeClickTime = currentTime;
                openPhotoSelector();
                ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null,
                        null, "clickChangePhoto", null, null, null, null, null, null, null);
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * With nothing unsaved the window closes at once. Otherwise a confirm dialog appears: OK
     * dismisses, which also restores the engine's photos, and Cancel only reports and leaves the
     * window open.
     */
    private void confirmClose() {
        if (unsavedItems.size() == 0) {
            dismiss();
            return;
        }
        CustomDialogUtils.showDialog(context,
                context.getResources().getString(R.string.photo_wall_close_confirm_title),
                context.getResources().getString(R.string.photo_wall_close_confirm),
                context.getString(R.string.button_cancel),
                context.getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null,
                                null, "clickYes", null, null, null, null, null, null, null);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null,
                                null, "clickNo", null, null, null, null, null, null, null);
                    }
                });
        ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null,
                null, "ixPromPop", null, null, null, null, null, null, null);
    }

    /**
     * Returns null when the fragment was collected, is detached, or its activity is not a
     * BaseActivity; callers skip the progress dialog then.
     */
    private BaseActivity getHostActivity() {
        BaseFragment fragment = fragmentRef.get();
        BaseActivity activity = null;
        if (fragment != null) {
            FragmentActivity attachedActivity = fragment.getActivity();
            if (attachedActivity != null && attachedActivity instanceof BaseActivity) {
                activity = (BaseActivity) attachedActivity;
            }
        }
        return activity;
    }

    /**
     * With nothing unsaved it reports -1 and closes. Otherwise it shows progress and uploads each
     * unsaved item's groupKey, the crop output path set in onPhotoCropped, with two retries. On
     * code 0 each item takes the URL mapped to its path. Items with a URL get their thumbnail
     * copied to a permanent path. Then saveRoomData runs; any other code goes to onSaveFailed.
     */
    private void savePhoto() {
        Logger.info(TAG, 1, "[savePhoto] savePhoto, new photo size=", unsavedItems.size());
        if (unsavedItems.size() == 0) {
            ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null, null, "clickSave", null, null, null, null, "-1", null, null);
            dismiss();
            return;
        }
        BaseActivity activity = getHostActivity();
        if (activity != null) {
            activity.showProgressDialog();
        }
        List<String> paths = new ArrayList<>(unsavedItems.size());
        for (PhotoFrameInfo info : unsavedItems) {
            paths.add(info.groupKey);
        }
        PublishRequest request = new PublishRequest();
        request.retryCount = 2;
        request.filePaths = paths;
        request.cmd = "cmshowar_cos_auth.apply_upload_file";
        request.resumable = false;
        PublishTaskManager.getInstance().publishFile(
                BaseApplication.getContext(), request,
                new PublishListener() {
                    @Override
                    public void onPublishProgress(int token, String filePath, int percent, long size) {
                    }

                    @Override
                    public void onPublishComplete(int token, PublishResult result) {
                        Logger.info(TAG, 1, "[savePhoto] onPublishComplete, result=", result.code, " ,url=", result.urls);
                        if (result.code == 0) {
                            for (PhotoFrameInfo info : unsavedItems) {
                                // The result map is keyed by the uploaded local path, which is why
                                // groupKey doubles as the upload path.
                                info.photoUrl = result.urls.get(info.groupKey);
                                if (TextUtils.isEmpty(info.photoUrl)) {
                                    Logger.info(TAG, 1, "[savePhoto] photoUrl null, uploadPath=", info.groupKey);
                                    continue;
                                } else {
                                    String storePath = PhotoFrameInfo.buildThumbnailPath(info);
                                    if (!TextUtils.isEmpty(storePath)) {
                                        // The copy result is judged only by whether the target
                                        // file exists afterwards. thumbnailPath switches to the
                                        // permanent copy only then, and keeps the crop output path
                                        // otherwise.
                                        FileUtils.copyFileByPath(info.thumbnailPath, storePath);
                                        File file = new File(storePath);
                                        if (file.exists()) {
                                            Logger.debug(TAG, 1, "[savePhoto] copy success");
                                            info.thumbnailPath = storePath;
                                        } else {
                                            Logger.debug(TAG, 1, "[savePhoto] copy failed");
                                        }
                                    }
                                }
                                Logger.debug(TAG, 1, "[savePhoto] onPublishComplete, item=" + info);
                            }
                            saveRoomData();
                        } else {
                            onSaveFailed();
                        }
                    }
                }
        );
    }

    /**
     * Requires PhotoFrameInfo.configJson, or the save fails at once. It walks
     * roomData.scenes[].gameObject[] and, for each photo-frame object whose id and uid match an
     * unsaved item, writes that item's URL into extInfo.url, creating extInfo if needed. Example:
     * an object with id 5, uid 42 and an unsaved item with frameId 5, itemUid 42 gets extInfo.url
     * set to that item's photoUrl. The shared config JSON is edited in place, then sent to the
     * server as UTF-8 bytes.
     */
    private void saveRoomData() {
        Logger.debug(TAG, 1, "[onUploadSuccess]");
        if (PhotoFrameInfo.configJson == null) {
            Logger.debug(TAG, 1, "[onUploadSuccess] room data null");
            onSaveFailed();
            return;
        }
        try {
            JSONObject jsonObject = PhotoFrameInfo.configJson.optJSONObject("roomData");
            // A config without roomData leaves jsonObject null; the call then throws and the catch
            // at the end reports failure.
            JSONArray scenesArray = jsonObject.optJSONArray("scenes");
            if (scenesArray != null && scenesArray.length() > 0) {
                int count = scenesArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject sceneObj = scenesArray.getJSONObject(i);
                    if (sceneObj == null) continue;
                    JSONArray gameArray = sceneObj.optJSONArray("gameObject");
                    if (gameArray == null || gameArray.length() <= 0) continue;
                    int gameCount = gameArray.length();
                    int id;
                    long uid;
                    for (int j = 0; j < gameCount; j++) {
                        JSONObject gameObj = gameArray.optJSONObject(j);
                        // type 10 marks a photo frame object in the room
                        if (gameObj == null || gameObj.optInt("type") != 10) {
                            continue;
                        }
                        id = gameObj.optInt("id");
                        uid = gameObj.optInt("uid");
                        for (PhotoFrameInfo info : unsavedItems) {
                            if (info.frameId == id && info.itemUid == uid) {
                                JSONObject extInfo = gameObj.optJSONObject("extInfo");
                                if (extInfo == null) {
                                    extInfo = new JSONObject();
                                    gameObj.put("extInfo", extInfo);
                                }
                                extInfo.put("url", info.photoUrl);
                                break;
                            }
                        }
                    }
                }
            }
            roomData = jsonObject;
            // spaceId defaults to 1 when the config lacks it.
            jsonObject.put("spaceid", PhotoFrameInfo.configJson.optInt("spaceId", 1));

            String reqJson = jsonObject.toString();
            Logger.verbose(TAG, 1, "saveRoom reqJson=" + reqJson);
            byte[] reqBuffer = reqJson.getBytes("UTF-8");
            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_mall.save_space_json",
                    reqBuffer, new WnsRequestListener<byte[]>() {
                        @Override
                        public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int type, Object result, byte[] data) {
                            Logger.verbose(TAG, 1, "saveRoom onUISuccess");
                            onSaveSuccess();
                        }

                        @Override
                        public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int type, long retCode, String errInfo, Object result) {
                            Logger.verbose(TAG, 1, "saveRoom onUIFailed retCode:" + retCode + " errMsg:" + errInfo);
                            onSaveFailed();
                        }

                        @Override
                        public int getStatus() {
                            return 0;
                        }
                    }
            );
        } catch (Throwable e) {
            e.printStackTrace();
            onSaveFailed();
        }
    }

    /**
     * Applies a confirmed save. In the per-user cache, each original matching an unsaved item by
     * frameId and itemUid is removed and the saved copy appended, so saved frames move to the end
     * of the cached list; updateData reorders by itemUIDs anyway. The web page gets the edited
     * room data when all inputs exist. unsavedItems is cleared before dismiss so dismiss does not
     * roll the engine back to the old photos.
     */
    private void onSaveSuccess() {
        Logger.debug(TAG, 1, "[onSaveSuccess]");
        List<PhotoFrameInfo> frames = PhotoFrameInfo.frameInfosByGroup.get(userId);
        for (PhotoFrameInfo info : unsavedItems) {
            for (PhotoFrameInfo frame : frames) {
                if (frame.frameId == info.frameId && frame.itemUid == info.itemUid) {
                    // The loop breaks right after this remove and add, so iteration never
                    // continues over the changed list.
                    frames.remove(frame);
                    frames.add(info);
                    break;
                }
            }
        }
        if (PhotoFrameInfo.configJson != null && roomData != null && weexFragment != null) {
            try {
                JSONObject weexData = new JSONObject();
                weexData.put("eventName", "WEEX_ROOM_CHANGE");
                JSONObject roomDataWrapper = new JSONObject();
                roomDataWrapper.put("spaceId",
                        PhotoFrameInfo.configJson.optInt("spaceId", 1));
                roomDataWrapper.put("roomData", roomData);
                roomDataWrapper.put("preview",
                        PhotoFrameInfo.configJson.optString("preview"));
                // The room wrapper is sent as a JSON string inside the data field, not as a nested
                // object.
                weexData.put("data", roomDataWrapper.toString());
                Logger.info(TAG, 1, "[onSaveSuccess] notify weex room change, data=", weexData);
                JsonConverter.fireGlobalEvent(weexFragment.getWeexInstance(),
                        "CMSHOW_WEEX_GLOBAL_NOTIFICATION",
                        JsonConverter.convert(weexData));
            } catch (Throwable e) {
                Logger.error(TAG, 1, "[onSaveSuccess] notify weex, exception=", e);
            }
        } else {
            Logger.info(TAG, 1, "[onSaveSuccess] no room data, check it");
        }
        PhotoFrameInfo.frameInfosByGroup.put(userId, frames);
        BaseActivity activity = getHostActivity();
        if (activity != null) {
            activity.hideProgressDailog();
        }
        ToastHelper.makeTextResource(BaseApplication.getContext(),
                2, R.string.save_photo_wall_success,
                0).showToast();
        unsavedItems.clear();
        dismiss();

        ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null, null, "clickSave", null, null, null, null, "1", null, null);
    }

    /**
     * Leaves unsavedItems and the window as they are, so the user can tap save again; only
     * progress, a toast and a failure report change.
     */
    private void onSaveFailed() {
        Logger.debug(TAG, 1, "[onSaveFailed]");
        BaseActivity activity = getHostActivity();
        if (activity != null) {
            activity.hideProgressDailog();
        }
        ToastHelper.makeInfoTextResource(BaseApplication.getContext(),
                R.string.save_photo_wall_failed,
                0).showToast();

        ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null, null, "clickSave", null, null, null, null, "0", null, null);
    }

    private void openPhotoSelector() {
        // Captured before the picker opens; see replaceIndex.
        replaceIndex = photoPager.getCurrentItem();
        awaitingPhotoSelect = true;
        BaseFragment fragment = fragmentRef.get();
        Intent intent = new Intent(fragment.getActivity(), MediaSelectorActivity.class);
        intent.putExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA",
                4);
        intent.putExtra("PhotoConst.IS_SINGLE_MODE", true);
        intent.putExtra("PhotoConst.SOURCE", "PhotoWall");
        // The picker runs in single mode for this source; its result returns to the host fragment
        // under request code 1.
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * The pick is reported even when the path is rejected. A pick is ignored if the file is
     * missing or replaceIndex is outside the current pages. Otherwise the crop screen opens with
     * the target frame's width and height as crop size and writes into the photo-wall crop
     * directory.
     */
    public void onPhotoSelected(String path) {
        Logger.info(TAG, 1, "[onSelectPhoto] path", path);
        ReportUtils.reportCommEventWithCallback("PhotoWall", null, "myPhotoPage", null, null, null, "clickAnyPhoto", null, null, null, null, null, null);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) return;
        if (replaceIndex >= frameList.size() || replaceIndex < 0) return;
        awaitingPhotoSelect = true;
        PhotoFrameInfo frame = frameList.get(replaceIndex);
        ImagePickerOptions options = new ImagePickerOptions();
        ImagePickerCropParams params = new ImagePickerCropParams(
                frame.width, frame.height, 0, 0,
                1280, true,
                360);
        options.setCropParams(params);
        options.setOutputDir(StoragePaths.photoWallCropDir);
        ImageCropActivity.start(fragmentRef.get().getActivity(), "PhotoWall", path, options);
    }

    /**
     * Builds a new PhotoFrameInfo from the target frame's identity and size, so the cached
     * original stays untouched and dismiss can still restore it. groupKey holds the crop output to
     * upload and thumbnailPath the preview. Replacing it in the adapter also updates frameList,
     * the same list. The engine gets the thumbnail at once for a live preview.
     */
    public void onPhotoCropped(String outPath, String thumbnailPath) {
        Logger.info(TAG, 1, "[onPhotoCrop] path=", outPath, ", thumbnailPath=", thumbnailPath);
        if (pagerAdapter != null && frameList != null) {
            if (replaceIndex >= frameList.size() || replaceIndex < 0) return;
            PhotoFrameInfo srcInfo = frameList.get(replaceIndex);
            PhotoFrameInfo photoFrameInfo = new PhotoFrameInfo(srcInfo.frameId, srcInfo.uid,
                    srcInfo.itemUid, srcInfo.photoUrl, srcInfo.width, srcInfo.height);
            photoFrameInfo.groupKey = outPath;
            photoFrameInfo.thumbnailPath = thumbnailPath;

            pagerAdapter.replaceFrame(replaceIndex, photoFrameInfo);
            // The adapter returns POSITION_NONE, so this rebuilds every live page and the replaced
            // frame shows its new photo.
            pagerAdapter.notifyDataSetChanged();

            // Keeps one unsaved entry per itemUid: cropping the same frame twice leaves only the
            // newest copy to upload.
            for (PhotoFrameInfo frameInfo : unsavedItems) {
                if (frameInfo.itemUid == photoFrameInfo.itemUid) {
                    unsavedItems.remove(frameInfo);
                    break;
                }
            }
            unsavedItems.add(photoFrameInfo);
            try {
                JSONObject data = new JSONObject();
                data.putOpt("userID", photoFrameInfo.uid);
                data.putOpt("itemUID", photoFrameInfo.itemUid);
                data.putOpt("ID", photoFrameInfo.frameId);
                data.putOpt("path", photoFrameInfo.thumbnailPath);
                FollowStateManager.getInstance().dispatchEvent("WallPhotoChange", data);
            } catch (Throwable throwable) {
                Logger.error(TAG, 1, "[onPhotoCrop] err1:" + throwable);
            }
        }
    }

    /**
     * Only informs the user; the page, unsavedItems and replaceIndex keep their values, so another
     * pick can follow.
     */
    public void onPhotoCropFailed() {
        Logger.debug(TAG, 1, "[onPhotoCropFailed]");
        ToastHelper.makeTextResource(BaseApplication.getContext(), 1,
                R.string.photo_wall_crop_failed, 0).showToast();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        QAPMActionInstrumentation.onPageSelectedEnter(position, this);
        int count = pagerAdapter.getCount();
        pageNumberText.setText((position + 1) + "/" + count);
        messageHandler.removeMessages(2002);
        Message msg = messageHandler.obtainMessage(2002);
        msg.obj = position;
        messageHandler.sendMessageDelayed(msg, 800L);

        PhotoFrameInfo frameInfo = pagerAdapter.getFrame(position);
        if (frameInfo != null) {
            String isLocalCostom = !TextUtils.isEmpty(frameInfo.thumbnailPath) ? "1" : "0";
            ReportUtils.reportCommEvent("PhotoWall", null, "photoBoxPage", null, null,
                    null, "changePhoto", null, null, String.valueOf(frameInfo.frameId),
                    isLocalCostom, null, null, null);
        }
        QAPMActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps detached page views in a queue, reusing the oldest first, so rebuilt pages reuse views
     * instead of inflating new ones. The context is held weakly.
     */
    private static class PhotoPagerAdapter extends PagerIndicator.PagerAdapter {
        private static final String TAG = "PhotoPagerAdapter";
        private List<PhotoFrameInfo> frames;
        private WeakReference<Context> contextRef;
        private LinkedList<View> recycledViews = new LinkedList<>();

        public PhotoPagerAdapter(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            long startTime = System.currentTimeMillis();
            Context context = contextRef.get();
            PhotoFrameInfo frameInfo = frames.get(position);
            Logger.info(TAG, 1, "[instantiateItem] position=", position, ", frameInfo=", frameInfo);
            int viewSize = (int) context.getResources().getDimension(R.dimen.photo_wall_pager_item_width);
            int mViewWidth, mViewHeight;
            if (frameInfo.width > frameInfo.height) {
                mViewWidth = viewSize;
                mViewHeight = (int) (((float) frameInfo.height / frameInfo.width) * mViewWidth);
            } else if (frameInfo.width < frameInfo.height) {
                mViewHeight = viewSize;
                mViewWidth = (int) (((float) frameInfo.width / frameInfo.height) * mViewHeight);
            } else {
                mViewWidth = viewSize;
                mViewHeight = viewSize;
            }
            ImageView bgView, frameView;
            RelativeLayout viewContainer;
            if (recycledViews.size() > 0) {
                Logger.info(TAG, 1, "[instantiateItem] from cache, position=", position);
                viewContainer = (RelativeLayout) recycledViews.removeFirst();
                frameView = viewContainer.findViewById(R.id.photo_wall_item_frame);
                bgView = viewContainer.findViewById(R.id.photo_wall_item_content);
                RelativeLayout.LayoutParams frameLayoutParams =
                        new RelativeLayout.LayoutParams(mViewWidth, mViewHeight);
                frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                viewContainer.updateViewLayout(frameView, frameLayoutParams);
                viewContainer.updateViewLayout(bgView, frameLayoutParams);
            } else {
                Logger.info(TAG, 1, "[instantiateItem] created, position=", position);
                viewContainer = new RelativeLayout(context);
                viewContainer.setClickable(true);
                bgView = new ImageView(context);
                bgView.setId(R.id.photo_wall_item_content);
                bgView.setScaleType(ImageView.ScaleType.FIT_XY);
                bgView.setClickable(false);
                RelativeLayout.LayoutParams frameLayoutParams =
                        new RelativeLayout.LayoutParams(mViewWidth, mViewHeight);
                frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                viewContainer.addView(bgView, frameLayoutParams);
                frameView = new ImageView(context);
                frameView.setId(R.id.photo_wall_item_frame);
                frameView.setScaleType(ImageView.ScaleType.FIT_XY);
                frameView.setClickable(false);
                viewContainer.addView(frameView, frameLayoutParams);
            }
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.height = viewSize;
            layoutParams.width = viewSize;
            container.addView(viewContainer, layoutParams);
            // A frame with no local thumbnail falls back to its default photo, as in dismiss.
            String bgFilePath = TextUtils.isEmpty(frameInfo.thumbnailPath)?
                    frameInfo.defaultPhotoPath: frameInfo.thumbnailPath;
            if (!TextUtils.isEmpty(bgFilePath)) {
                File bg = new File(bgFilePath);
                if (bg.exists()) {
                    Glide.with(context).load(Uri.fromFile(bg)).into(bgView);
                } else {
                    Logger.info(TAG, 1, "[instantiateItem] position=", position, " content file not exist:", bg);
                    // Clearing matters for recycled views, which would otherwise still show the
                    // previous page's image.
                    bgView.setImageDrawable(null);
                }
            } else {
                Logger.info(TAG, 1, "[instantiateItem] position=", position, " content path empty");
                bgView.setImageDrawable(null);
            }
            if (!TextUtils.isEmpty(frameInfo.framePath)) {
                File frame = new File(frameInfo.framePath);
                if (frame.exists()) {
                    Glide.with(context).load(Uri.fromFile(frame)).into(frameView);
                } else {
                    Logger.info(TAG, 1, "[instantiateItem] position=", position, " frame file not exist:", frame);
                    frameView.setImageDrawable(null);
                }
            } else {
                Logger.info(TAG, 1, "[instantiateItem] position=", position, " frame path empty");
                frameView.setImageDrawable(null);
            }
            viewContainer.setTag(position);
            Logger.info(TAG, 1, "[instantiateItem] position=", position, ", duration=",
                    (System.currentTimeMillis() - startTime), ", viewContainer=", viewContainer);
            return viewContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (container != null && object != null) {
                View view = (View) object;
                container.removeView(view);
                recycledViews.addLast(view);
            }
            Logger.info(TAG, 1, "[destroyItem] position=", position, ", container=", container, ", object=", object);
        }

        @Override
        public int getCount() {
            return frames != null ? frames.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: each notifyDataSetChanged makes the pager destroy and re-create all
            // live pages, so replaced frames and new lists always show.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns null for an empty list or an index outside 0..count-1, so callers only
         * null-check.
         */
        public PhotoFrameInfo getFrame(int index) {
            if (frames == null || frames.size() == 0) return null;
            if (index >= 0 && index < frames.size()) {
                return frames.get(index);
            }
            return null;
        }

        /**
         * Stores the caller's list itself, so changes made here and by the caller affect the same
         * list.
         */
        public void setFrames(List<PhotoFrameInfo> data) {
            this.frames = data;
        }

        public void replaceFrame(int position, PhotoFrameInfo frameInfo) {
            // Invalid positions and null frames are ignored, leaving the list as it was.
            if (position < 0 || position >= getCount() || frameInfo == null) return;
            frames.set(position, frameInfo);
        }

        public void clearCache() {
            recycledViews.clear();
        }
    }

    private static class ScalePageTransformer implements ViewPager.PageTransformer {
        private final float minScale = 0.9f;

        @Override
        public void transformPage(View page, float position) {
            // Within one page of the centre the scale falls linearly from 1 at the centre to
            // minScale at ±1, e.g. position 0.5 gives 1 - 0.5 * 0.1 = 0.95. Pages further out stay
            // at minScale.
            if (position >= -1 && position <= 1) {
                float scale = 1 - (Math.abs(position) * (1 - minScale));
                page.setScaleY(scale);
                page.setScaleX(scale);
            } else {
                page.setScaleX(minScale);
                page.setScaleY(minScale);
            }
        }
    }
}
