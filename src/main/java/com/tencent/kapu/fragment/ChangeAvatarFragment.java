/*
 * Lets the user turn a chosen photo or an animated figure into a new profile picture and hand it
 * to the QQ client. For a photo, LoadBitmapTask decodes mediaPath off the UI thread, shows it
 * inside a circle-clipped layout with a RegionView on top, and the save button runs
 * CropBitmapTask, which writes the region as a JPEG to tempFilePath and passes that path to
 * syncToQQ. For a video, the host Unity player is attached to the same circle and plays the
 * avatar's animation. Saving downloads the avatar resource and asks Unity to render a file whose
 * path goes to syncToQQ. Every async callback checks isBackAllowed() first, so late results are
 * dropped once the page is being left, and a successful sync returns to the main page after one
 * second.
 */
package com.tencent.kapu.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.connect.avatar.QQAvatar;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.photo.BitmapRotator;
import com.tencent.kapu.activity.photo.PortraitImageview;
import com.tencent.kapu.activity.photo.RegionView;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.open.utils.SystemUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.rscdata.RscDownloader;
import com.tencent.util.AppEnvironment;
import com.tencent.util.BitmapUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.NotchUtils;
import com.tencent.view.ClipPathFrameLayout;
import com.tencent.weex.JsonConverter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Inherits rootView, pageId, pageName, activity, the loading dialog helpers and host player access
 * from BaseUnityFragment; it is its own click listener only for the save button.
 */
@QAPMInstrumented
public class ChangeAvatarFragment extends BaseUnityFragment implements View.OnClickListener {

    /**
     * Created only in image mode, so it stays null for video, which is why onDestroy checks it
     * before recycling.
     */
    protected PortraitImageview portraitView;
    /**
     * Assigned only after a bitmap has been shown; until then CropBitmapTask answers "Retry".
     */
    protected RegionView regionView;
    private View saveButton;
    private CheckBox checkBox;
    /**
     * Circle-clipped container that holds either the portrait and region views or the attached
     * Unity player.
     */
    protected ClipPathFrameLayout clipLayout;

    /**
     * Compared only with "image" and "video"; any other value wires neither preview nor save
     * action.
     */
    private String mimeType;//mediatype : 1/image | 2/video

    /**
     * Time of the last accepted click, used by onClick to drop taps that come too quickly.
     */
    private long lastClickTime;
    private Handler handler;
    protected View coverView;
    /**
     * Target of the cropped JPEG; the millisecond timestamp gives each setupViews call its own
     * file name.
     */
    protected String tempFilePath;
    private String mediaPath;
    /**
     * Read from the fragment arguments and reused as resource id, Unity animation action and
     * report field.
     */
    private int avatarId;

    /**
     * 300 dp clip size handed to portraitView.setClipSize, converted to pixels once at
     * construction.
     */
    protected int portraitWidth = DisplayUtil.dpToPx(BaseApplication.getContext(), 300.0F);
    protected int portraitHeight = DisplayUtil.dpToPx(BaseApplication.getContext(), 300.0F);
    /**
     * Output size handed to the RegionView constructor along with regionType.
     */
    protected int outputWidth = 960;
    protected int outputHeight = 960;
    /**
     * Passed straight to Bitmap.compress when the crop is saved.
     */
    protected int jpegQuality = 100;
    protected int regionType = 0;
    /**
     * Set in onPause and consumed in onResume, so a loading dialog still showing when the user
     * comes back is dismissed.
     */
    private boolean pendingRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.ChangeAvatarFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView must be set before setupViews, which finds every child view through it.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_change_avatar, null);
        pageId = "ChangeAvatarFragment";
        // Created on the UI thread here; syncToQQ uses it for the delayed return to the main page.
        handler = new Handler();
        setupViews();
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.ChangeAvatarFragment");
        return rootView;
    }

    protected void setupViews() {
        pageName = "editavatarPage";
        // Computed before the arguments are checked, so the path exists even when setup stops
        // early below.
        tempFilePath = StoragePaths.avatarDir + System.currentTimeMillis() + ".jpg";
        if (getArguments() != null) {
            avatarId = getArguments().getInt("AvatarId");
            mediaPath = getArguments().getString("PeakConstants.mediaPath");
            mimeType = getArguments().getString("PeakConstants.mimeType");
            // Without both a media path and a type nothing can be previewed, so the page leaves
            // right away and none of the views below are wired.
            if (TextUtils.isEmpty(mediaPath) || TextUtils.isEmpty(mimeType)) {
                registerToActivity();
                return;
            }
        }

        NotchUtils.adaptNotch(BaseApplication.getContext(), getActivity(), rootView.findViewById(R.id.view_notch));

        saveButton = rootView.findViewById(R.id.save_head);
        saveButton.setOnClickListener(this);
        checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        checkBox.setChecked(true);//默认选中
        // The title back button leaves the page the same way a failed load does.
        rootView.findViewById(R.id.ivTitleBtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                registerToActivity();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        clipLayout = (ClipPathFrameLayout) rootView.findViewById(R.id.layout_photocrop);
        coverView = rootView.findViewById(R.id.cover);
        // The circle uses the layout width for both centre coordinates and radius; a 600 px wide
        // layout gets centre (300, 300) and radius 300, filling a square view.
        clipLayout.setPathProvider(new ClipPathFrameLayout.PathProvider() {
            @Override
            public void buildPath(ClipPathFrameLayout clipPathFrameLayout, Path clipPath) {
                float radius = clipPathFrameLayout.getWidth() / 2.0F;
                clipPath.addCircle(radius, radius, radius, Path.Direction.CW);
            }
        });

        if (mimeType.equals("image")) {
            // The view is created now but added to clipLayout only when LoadBitmapTask delivers a
            // bitmap.
            portraitView = new PortraitImageview(getContext());
            new LoadBitmapTask().execute();

            portraitView.setOnZoomListener(new PortraitImageview.OnZoomListener() {
                @Override
                public void onZoom() {
                    // This listener is set only in the image branch, so the reported media type is
                    // always 1 here.
                    ReportUtils.reportCommEvent("profile", "avatar", pageName, "avatarpreview",
                            "zoom", null, String.valueOf(mimeType.equals("image") ? 1 : 2),
                            String.valueOf(avatarId), null, null, null, null);
                }
            });
        } else if (mimeType.equals("video")) {
            // Shown only for video; the image branch leaves the cover as the layout defines it.
            coverView.setVisibility(View.VISIBLE);

            // Attaching clipLayout makes the Unity view render inside the circular clip.
            if (activity instanceof UnityHost) {
                ((UnityHost) activity).attachContainer(clipLayout);
            }
            CmShowUnityPlayer player = getHostUnityPlayer();
            if (player != null) {
                player.setPageId(getPageKey());
                player.notifyPageState("PageViewAppear", getPageKey());
                player.resumeFrom("ChangeAvatarFragment");
                // Posting waits until the player has handled its queued work, and the check skips
                // the scene change if the user has already left.
                player.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isBackAllowed()) {
                            switchScene();
                        }
                    }
                });
            }
        }

        // Page view report: media type 1 for "image", 2 for anything else.
        ReportUtils.reportCommEvent("profile", "avatar", pageName, null,
                "pageview", null, String.valueOf(!mimeType.equals("image") ? 2 : 1),
                String.valueOf(avatarId), null, null, null, null);
    }

    /**
     * Loads scene 3 and, only when the load succeeds and the page is still active, starts the
     * avatar animation.
     */
    protected void switchScene() {
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {

            player.setScene(3, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean success) {
                    Logger.debug("ChangeAvatarFragment", 2, "switchSence, onSetScene result:", success);
                    if (success && !isBackAllowed()) {
                        playExpression();
                    }
                }
            });
        }
    }

    /**
     * Sends the user id, avatarId as the action and loopCount 0 to Unity; the reply callback only
     * logs.
     */
    private void playExpression() {
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            JSONObject jo = new JSONObject();
            jo.put("uid", AccountManager.getInstance().getUid());
            jo.put("action", avatarId);
            jo.put("loopCount", 0);
            player.sendMessageToUnityWithParam("SkeletonAnimation_PlayAvatarAnimation", jo.toString(), new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onCommand(String sMsg, String sData) {
                    // Only a reply under this message name is logged; other commands reaching the
                    // callback are ignored.
                    if ("CmMsg.SkeletonAnimation_PlayAvatarAction".equals(sMsg)) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("ChangeAvatarFragment", 1, "REQ_PLAY_AVATAR_ACTION, result=", sData);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        // The QAPM begin and end calls bracket super.onResume so the lifecycle step is timed.
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.ChangeAvatarFragment");
        super.onResume();

        // Clearing the flag first makes the dismissal happen at most once per pause.
        if (pendingRefresh) {
            pendingRefresh = false;
            dismissLoadingDialog();
        }
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.ChangeAvatarFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
        // Set on every pause, whether or not a dialog is shown; dismissing in onResume must
        // tolerate that.
        pendingRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (portraitView != null) {
            // The bitmap is read before clearImage so it can still be recycled after the view lets
            // go of it.
            Bitmap bitmap = portraitView.getImageBitmap();
            portraitView.clearImage();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        long currentClickTime = System.currentTimeMillis();
        // Rejected taps return early and must still call onClickEventExit to balance the enter
        // call; lastClickTime moves only on accepted taps.
        if (!DisplayUtil.isIntervalElapsed(lastClickTime, currentClickTime)) {
            QAPMActionInstrumentation.onClickEventExit();
            return;
        } else {
            lastClickTime = currentClickTime;
        }
        // Only the save button is routed here; the back button has its own listener.
        if (v.getId() == saveButton.getId()) {
            Logger.info("ChangeAvatarFragment", 1, "[onClick] start mMimeType=" + mimeType);
            if ("image".equals(mimeType)) {
                // Cropping runs in an AsyncTask because reading the region and writing the JPEG
                // happen off the UI thread.
                new CropBitmapTask().execute();
            } else if ("video".equals(mimeType)) {
                generateVideo();
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Stops the running animation, switches Unity to scene 0 with an empty callback, then tells
     * the activity with code 2.
     */
    protected void backToMainPage() {
        Logger.info("ChangeAvatarFragment", 1, "[backToMainPage]");
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            //stop animation
            JSONObject jo = new JSONObject();
            jo.put("uid", AccountManager.getInstance().getUid());
            jo.put("actionName", 1);
            player.sendMessageToUnityWithParam("SkeletonAnimation_StopAnimation", jo.toString(), null);

            player.setScene(0, new CmShowUnityPlayer.UnityCallback() {
                @Override
                public void onSceneLoaded(boolean success) {

                }
            });
        }
        // Runs even without a player, so the activity is always notified.
        notifyActivity(2);
    }

    /**
     * Downloads the avatar resource, asks Unity to render it, and passes the resulting file to
     * syncToQQ.
     */
    protected void generateVideo() {
        try {
            // A missing resource item ends the method before the loading dialog appears, so
            // nothing needs dismissing.
            final KapuRscItem item = ResourceCacheManager.getInstance().getRscItem(9, avatarId);
            if (item == null) {
                Logger.error("ChangeAvatarFragment", 1, "[generateVideo] item is null");
                return;
            }
            Logger.info("ChangeAvatarFragment", 1, "[generateVideo] start id=" + item.mId);

            // The request is built once and captured by the callbacks: user id, type 1, a
            // one-element id array and the temp save directory.
            final org.json.JSONObject request = new org.json.JSONObject();
            JSONArray array = new JSONArray();
            array.put(item.mId);
            request.put("uid", AccountManager.getInstance().getUid());
            request.put("type", 1);
            request.put("ids", array);
            request.put("saveDir", FileUtils.getAvatarTempDir());

            // The downloader receives a list holding only this item.
            ArrayList<KapuRscItem> runningTasks = new ArrayList<KapuRscItem>();
            runningTasks.add(item);

            // The dialog shown here is dismissed by each failure branch below and by the success
            // path on the UI thread.
            showDefaultLoading();
            RscDownloader.downloadApolloRes("", new RscDownloader.DownloadCallback() {
                @Override
                public void onDownloadFinish(boolean success, String errorMsg, List<KapuRscItem> list, String path) {
                    // A download finishing after the user left is ignored.
                    if (isBackAllowed()) {
                        return;
                    }

                    Logger.info("ChangeAvatarFragment", 1, "[generateVideo] onDownLoadFinish,  type=" + item.mResSubType + " id=" + item.mId + " success=" + success);
                    if (!success) {
                        dismissLoadingDialog();
                        return;
                    }

                    // The player is taken from a CmShowActivity host here rather than through
                    // getHostUnityPlayer.
                    CmShowActivity unityActivity = null;
                    if (getActivity() instanceof CmShowActivity) {
                        unityActivity = (CmShowActivity) getActivity();
                    }
                    CmShowUnityPlayer unityPlayer = unityActivity == null ? null : unityActivity.getUnityPlayer();
                    if (unityPlayer == null) {
                        Logger.warn("ChangeAvatarFragment", 2, "generateVideo unityPlayer is null");
                        dismissLoadingDialog();
                        return;
                    }
                    //stop animation
                    JSONObject jo = new JSONObject();
                    jo.put("uid", AccountManager.getInstance().getUid());
                    jo.put("actionName", 1);
                    // The animation is stopped before Avatar_Create is sent with the request built
                    // above.
                    unityPlayer.sendMessageToUnityWithParam("SkeletonAnimation_StopAnimation", jo.toString(), null);

                    //create avatar
                    unityPlayer.sendMessageToUnityWithCallback("Avatar_Create", request, new CmShowUnityPlayer.UnityCallback() {
                        @Override
                        public void onCommand(String sMsg, String sData) {
                            // A reply arriving after the user left is dropped, leaving the dialog
                            // alone.
                            if (isBackAllowed()) {
                                return;
                            }

                            if ("CmMsg.Avatar_Create".equals(sMsg)) {
                                Logger.debug("ChangeAvatarFragment", 1, "[generateVideo] type=" + item.mResSubType + " id=" + item.mId + " result=", sData);
                                // The reply must parse to a map with an Integer "ret" and a
                                // "paths" object keyed by the item id as text; for id 42 the file
                                // path is paths["42"].
                                Map<String, Object> result = JsonConverter.parse(sData);
                                if (result != null) {
                                    int ret = ((Integer) result.get("ret")).intValue();
                                    if (ret == 0) {
                                        JSONObject paths = (JSONObject) result.get("paths");
                                        if (paths != null) {
                                            final String path = paths.getString(String.valueOf(item.mId));
                                            // Success needs ret 0, a paths entry and an existing
                                            // file; the dialog dismissal and sync are moved onto
                                            // the UI thread.
                                            if (FileUtils.fileExists(path)) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isBackAllowed()) {
                                                            dismissLoadingDialog();
                                                            syncToQQ(mediaPath, path);
                                                        }
                                                    }
                                                });
                                                // Returning here skips the generic dismissal below.
                                                return;
                                            }
                                        }
                                    }
                                }
                                // Any other matching reply (unparsable, nonzero ret, no paths,
                                // missing file) just dismisses the dialog.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        }
                    });
                }
            }, runningTasks, false,"");
        } catch (Throwable throwable) {
            // Any Throwable, such as a JSON error while building the request, is only printed and
            // the method ends.
            throwable.printStackTrace();
        }
    }

    /**
     * Video saves pass mediaPath as picPath, so the empty-path guard applies to both modes;
     * returning here skips the report and the delayed exit.
     */
    protected void syncToQQ(String picPath, String videoPath) {
        if (TextUtils.isEmpty(picPath)) {
            return;
        }

        // 0 means the avatar was handed to QQ, 1 means QQ is missing or too old; the value is
        // reported and gates the exit below.
        int ret = 0;
        if (!AppEnvironment.isPackageInstalled("com.tencent.mobileqq")) { // 没安装qq
            ToastHelper.makeInfoText(BaseApplication.getContext(), "当前手机未安装QQ，请安装最新版QQ后再试。", Toast.LENGTH_SHORT).showToast();
            ret = 1;
        } else {
            // A result of 0 or more means the installed QQ is at least version 8.0.0.
            if (SystemUtils.compareQQVersion(getActivity(), "8.0.0") >= 0) {
                if ("image".equals(mimeType)) {
                    Uri fileUri = Uri.fromFile(new File(picPath));
                    QQAvatar avatar = new QQAvatar(KapuApp.getAppRuntime().getTencent().getQQToken());
                    // Image mode sends the cropped JPEG as a still avatar.
                    avatar.setAvatarByQQ(getActivity(), fileUri, null);
                } else if ("video".equals(mimeType)) {
                    Uri fileUri = Uri.fromFile(new File(videoPath));
                    QQAvatar avatar = new QQAvatar(KapuApp.getAppRuntime().getTencent().getQQToken());
                    // Video mode sends the file Unity rendered as a dynamic avatar; picPath is
                    // ignored here.
                    avatar.setDynamicAvatar(getActivity(), fileUri, null);
                }
            } else {
                ToastHelper.makeInfoText(BaseApplication.getContext(), "当前手机QQ版本过低，不支持设置头像功能。", Toast.LENGTH_SHORT).showToast();
                ret = 1;
            }
        }
        ReportUtils.reportCommEvent("profile", "avatar", pageName, "synctoqq", "click",
                null, String.valueOf(!mimeType.equals("image") ? 2 : 1),
                String.valueOf(avatarId), null, String.valueOf(ret), null, null);

        // Only a successful hand-off leaves the page, after 1000 ms, and only if the user has not
        // left already.
        if (ret == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isBackAllowed()) {
                        backToMainPage();
                    }
                }
            }, 1000);
        }
    }


    /**
     * Decodes the photo in the background and shows it on the UI thread; errorCode records which
     * failure produced a null bitmap.
     */
    private class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Stays 0 when decoding returns null without throwing, which picks the third, "image may
         * be damaged" toast.
         */
        private int errorCode;

        @Override
        protected Bitmap doInBackground(Void... arg) {
            return decodeBitmap(arg);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }


        protected Bitmap decodeBitmap(Void... arg) {
            Bitmap bitmap = null;
            try {
                // Two-pass decode: the bounds-only pass fills outWidth and outHeight, the second
                // pass decodes with the computed sample size.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opt.inJustDecodeBounds = true;

                BitmapUtil.decodeFile(mediaPath, opt);
                opt.inSampleSize = calculateSampleSize(opt, 1280, 1280);
                opt.inJustDecodeBounds = false;
                bitmap = BitmapUtil.decodeFile(mediaPath, opt);
                // The decoded bitmap is replaced by the BitmapRotator result built from the same
                // path.
                BitmapRotator rotate = new BitmapRotator(mediaPath);
                bitmap = rotate.rotate(bitmap);
            } catch (OutOfMemoryError e) {
                errorCode = 1;
                bitmap = null;
            } catch (Exception e) {
                errorCode = 2;
                bitmap = null;
                Logger.info("ChangeAvatarFragment", 1, "LoadBitmapTask err " + e);
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap bitmap) {
            // When the page is being left nothing will show the bitmap, so it is recycled at once.
            if (isBackAllowed()) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return;
            }
            if (bitmap != null) {
                // Clip size and image must be set before RegionView is built from portraitView;
                // the region view is added last so it sits on top.
                portraitView.setClipSize(portraitWidth, portraitHeight);
                portraitView.setImageBitmap(bitmap);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
                regionView = new RegionView(getContext(), portraitView, outputWidth, outputHeight, regionType, true);
                clipLayout.addView(portraitView, params);
                clipLayout.addView(regionView, params);
            } else {
                if (errorCode == 1) {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "内存不足，加载失败", Toast.LENGTH_SHORT).showToast();
                } else if (errorCode == 2) {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "图片加载失败", Toast.LENGTH_SHORT).showToast();
                } else {
                    ToastHelper.makeInfoText(BaseApplication.getContext(), "图片加载失败，图片可能已损坏", Toast.LENGTH_SHORT).showToast();
                }
                // Any load failure leaves the page after the toast.
                registerToActivity();
            }
        }

        // Halves the size until the larger ratio to the requested bounds drops below 2.
        private int calculateSampleSize(BitmapFactory.Options options, int outWidth, int outHeight) {
            // Example with bounds 1280: a 4000x3000 photo gives ratios 3 and 2, so 2000x1500 and
            // size 2; then ratios 2 and 1, so 1000x750 and size 4; both sides now fit and 4 is
            // returned.
            int sampleSize = 1;
            // Zero or -1 bounds mean no limit, so no sampling; this task always passes 1280.
            if (outWidth == 0 || outHeight == 0 || outWidth == -1 || outHeight == -1) {
                return sampleSize;
            } else {
                int picWidth = options.outWidth;
                int picHeight = options.outHeight;
                while (picHeight > outHeight || picWidth > outWidth) {
                    int rWidth = Math.round((float) picWidth / (float) outWidth);
                    int rHeight = Math.round((float) picHeight / (float) outHeight);
                    int ratio;
                    if (rWidth > rHeight) {
                        ratio = rWidth;
                    } else {
                        ratio = rHeight;
                    }
                    // Rounding can stop the loop while the photo still exceeds the bounds;
                    // 1800x1000 gives ratios 1 and 1, so it is decoded at full size.
                    if (ratio < 2) {
                        break;
                    }
                    picWidth /= 2;
                    picHeight /= 2;
                    sampleSize *= 2;
                }
                return sampleSize;
            }
        }
    }


    /**
     * The result is a saved JPEG path, one of the markers "Retry", "sdcardfull" or "oom", or null.
     */
    private class CropBitmapTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // The dialog is shown on the UI thread before background work starts and dismissed in
            // showCropResult.
            showDefaultLoading();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return cropImage(arg0);
        }

        @Override
        protected void onPostExecute(String path) {
            showCropResult(path);
        }

        protected String cropImage(Void... arg0) {
            // The region view exists only after a photo was shown, so a save tapped earlier asks
            // the user to try later.
            if (regionView == null) {
                return "Retry";
            }

            // One or fewer free blocks on external storage counts as full.
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (statFs.getAvailableBlocks() <= 1) {
                return "sdcardfull";
            }

            Bitmap bitmap = null;
            try {
                // Only an OutOfMemoryError while building the crop is caught here; it becomes the
                // "oom" marker.
                bitmap = regionView.getBitmap();
            } catch (OutOfMemoryError e) {
                if (Logger.isDebugEnabled()) {
                    Logger.error("PhotoCropActivity", 2, e.getMessage());
                }
                return "oom";
            }
            return saveBitmap(bitmap);
        }

        protected void showCropResult(String path) {
            // After the user leaves, no toast or sync follows the crop.
            if (isBackAllowed()) {
                return;
            }

            dismissLoadingDialog();
            // null comes from saveBitmap (no bitmap, a failed compress or an IOException) and gets
            // the same toast as OOM.
            if ("oom".equals(path) || path == null) {
                //oom
                ToastHelper.makeInfoTextResource(BaseApplication.getContext(), R.string.photo_crop_cut_oom, Toast.LENGTH_SHORT).showToast();
            } else {
                // Remaining markers pick their own toast; any other string is a saved file path.
                if ("sdcardfull".equals(path)) {
                    ToastHelper.makeInfoTextResource(BaseApplication.getContext(), R.string.photo_crop_cut_sdcard_full, Toast.LENGTH_SHORT).showToast();
                } else if ("Retry".equals(path)) {
                    ToastHelper.makeInfoTextResource(BaseApplication.getContext(), R.string.photo_crop_try_again_later, Toast.LENGTH_SHORT).showToast();
                } else {
                    // The saved JPEG goes to syncToQQ with no video path, which image mode never
                    // reads.
                    syncToQQ(path, null);
                }
            }
        }

        /**
         * Writes the bitmap as JPEG to tempFilePath and returns that path only when compress
         * reports success; the stream is closed in finally on every path.
         */
        private String saveBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }

            File file = new File(tempFilePath);
            BufferedOutputStream os = null;
            try {
                // Each save in one session reuses the same tempFilePath, so a later save replaces
                // the earlier file.
                FileUtils.createFile(tempFilePath);
                os = new BufferedOutputStream(new FileOutputStream(file));
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, os)) {
                    return tempFilePath;
                }
            } catch (IOException e) {
                if (Logger.isDebugEnabled()) {
                    Logger.error("PhotoCropActivity", 2, "ioexception", e);
                }
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        if (Logger.isDebugEnabled()) {
                            Logger.error("PhotoCropActivity", 2, "ioexception", e);
                        }
                    }
                }
            }
            // Reached after a failed compress or an IOException, giving the caller null.
            return null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is timed.
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        // The session start and end calls bracket super.onStart for timing.
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.ChangeAvatarFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.ChangeAvatarFragment");
    }
}
