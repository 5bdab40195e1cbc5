/*
 * Shows one image in a crop view and returns the cropped result to the caller. start launches the
 * screen for a result, and onCreate binds the views, then loadIntentData checks the extras and
 * configures the CropView from the options' crop params. Tapping finish runs cropAndReturn on a
 * TaskExecutor thread, which can save a scaled thumbnail, always tries to save the full crop to
 * the options' output directory, and then sets the result and finishes. The source extra picks
 * which analytics events are reported. The lifecycle overrides wrap their super calls with QAPM
 * timing hooks.
 */
package com.tencent.kapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.crop.BitmapCropUtil;
import com.tencent.crop.CropView;
import com.tencent.crop.data.ImagePickerCropParams;
import com.tencent.crop.data.ImagePickerOptions;
import com.tencent.kapu.R;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.BitmapUtils;

import java.io.File;

/**
 * 图片剪裁页。
 */
@QAPMInstrumented
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ImageCropActivity";

    /**
     * Extra keys shared by start, which writes them, and loadIntentData, which reads them back.
     */
    private static final String EXTRA_PARAM_ORIGIN_PATH = "originPath";
    private static final String EXTRA_PARAM_IMAGE_PICKER_OPTIONS = "options";
    private static final String EXTRA_PARAM_SOURCE = "source";

    private CropView cropView;
    private TextView finishButton;
    private ImageView closeButton;

    /**
     * options stays null if the extra is missing, and cropParams is only assigned once every check
     * in loadIntentData passes, so cropAndReturn depends on a successful load.
     */
    private ImagePickerOptions options;
    private ImagePickerCropParams cropParams;
    private String originPath;

    /**
     * Only "mood" and "PhotoWall" trigger reports; any other value, including null, reports
     * nothing.
     */
    private String source;

    /**
     * The caller gets the outcome in onActivityResult under request code 113. On success the
     * extras hold "cropPath", plus "cropThumbnailPath" when the crop params ask for a thumbnail.
     */
    public static void start(Activity activity, String source, String path, ImagePickerOptions options) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(EXTRA_PARAM_ORIGIN_PATH, path);
        intent.putExtra(EXTRA_PARAM_IMAGE_PICKER_OPTIONS, options);
        intent.putExtra(ImageCropActivity.EXTRA_PARAM_SOURCE, source);
        activity.startActivityForResult(intent, 113);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // QAPM监控-Activity启动时间开始
        QAPMTraceEngine.startTracing(this.getClass().getName());
        // Called after startTracing so the measured create time includes the base class setup.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_feeds_image_crop);

        cropView = findViewById(R.id.cv_crop);
        finishButton = findViewById(R.id.tv_finish_crop);
        closeButton = findViewById(R.id.btn_close);
        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Must come after the findViewById calls because it configures cropView. It may call
        // finish(), but onCreate still goes on to send the exposure report below.
        loadIntentData();

        if ("mood".equals(source)) {
            ReportUtils.reportAsync(
                    "mood", "myPhotoPage", null, null, "expose", null, null, null);
        } else if ("PhotoWall".equals(source)) {
            ReportUtils.reportAsync(
                    "PhotoWall", "myPhotoPage", null, null, "ixEditPhoto", null, null, null);
        }

        // QAPM监控-Activity启动时间结束
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Checks run in order: options present, then path non-empty, then file exists. The first two
     * failures set RESULT_CANCELED explicitly, while a missing file only finishes and leaves the
     * activity's default result.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        originPath = intent.getStringExtra(EXTRA_PARAM_ORIGIN_PATH);
        options = intent.getParcelableExtra(EXTRA_PARAM_IMAGE_PICKER_OPTIONS);
        source = intent.getStringExtra(EXTRA_PARAM_SOURCE);
        if (options == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (originPath == null || originPath.length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File f = new File(originPath);
        if (!f.exists()) {
            finish();
            return;
        }

        // Load crop params.
        cropParams = options.getCropParams();

        // Every CropView setting comes from cropParams; init gets the application context rather
        // than the activity.
        cropView.of(originPath)
                .withAspect(cropParams.getAspectX(), cropParams.getAspectY())
                .withOutputSize(cropParams.getOutputWidth(), cropParams.getOutputHeight())
                .withCropMode(cropParams.getCropMode())
                .withThumbnail(cropParams.isNeedThumbnail())
                .withMaxThumbnailSize(cropParams.getMaxThumbnailSize())
                .init(getApplicationContext());
    }

    /**
     * Runs off the main thread, so the click returns at once. The result is cancelled when the
     * crop view yields no bitmap, when saving fails, or when a requested thumbnail could not be
     * produced.
     */
    private void cropAndReturn() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String croppedPath = null;
                String croppedThumbnailPath = null;
                // A null output skips all saving, so both paths stay null and the result below
                // becomes RESULT_CANCELED.
                Bitmap bitmap = cropView.getOutput();
                if (bitmap != null) {
                    String domain = options.getOutputDir();
                    // The main file name is generated before the thumbnail is written; the
                    // thumbnail gets its own generated name in the same directory.
                    String fileName = BitmapCropUtil.generateCropFileName();
                    if (cropParams.isNeedThumbnail()) {
                        int maxThumbnailSize = cropParams.getMaxThumbnailSize();
                        int rawWidth = bitmap.getWidth();
                        int rawHeight = bitmap.getHeight();
                        // The longer side is scaled to the maximum. For example, with
                        // maxThumbnailSize 200 and an 800x600 crop, scale = 200 / 800 = 0.25; a
                        // 100x50 crop gives 2.0, so small crops are enlarged.
                        float scale = maxThumbnailSize / (float) Math.max(rawWidth, rawHeight);
                        Logger.info(TAG, 1, "[CROP_IMAGE] crop thumbnail image, maxThumbnailSize=",
                                maxThumbnailSize, ", rawWidth=", rawWidth, ", rawHeight=", rawHeight, ", scale=", scale);
                        Bitmap thumbnailBitmap = BitmapUtils.scaleBitmap(bitmap, scale, false);
                        if (thumbnailBitmap != null) {
                            Logger.info(TAG, 1, "[CROP_IMAGE] crop thumbnail image, width=",
                                    thumbnailBitmap.getWidth(), ", height=", thumbnailBitmap.getHeight());
                            croppedThumbnailPath = BitmapCropUtil.saveBitmap(thumbnailBitmap, domain,
                                    BitmapCropUtil.generateThumbnailFileName());
                        } else {
                            Logger.warn(TAG, 1, "[CROP_IMAGE] crop thumbnail image, null");
                        }
                    }
                    // The full crop is saved whether or not the thumbnail step succeeded; only the
                    // check below decides the result.
                    croppedPath = BitmapCropUtil.saveBitmap(bitmap, domain, fileName);
                } else {
                    Logger.warn(TAG, 1, "[CROP_IMAGE] crop image, null");
                }

                // A saved full image still ends as RESULT_CANCELED if a thumbnail was requested
                // but its path is empty.
                if (TextUtils.isEmpty(croppedPath) || (cropParams.isNeedThumbnail() && TextUtils.isEmpty(croppedThumbnailPath))) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("cropPath", croppedPath);
                    if (cropParams.isNeedThumbnail()) {
                        intent.putExtra("cropThumbnailPath", croppedThumbnailPath);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

    }

    /**
     * Finish starts the asynchronous crop and then reports the click, so the report does not wait
     * for saving. Close finishes without setting a result.
     */
    @Override
    public void onClick(View v) {
        // QAPM监控-Fragment.Activity事件上报
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_finish_crop:
                cropAndReturn();
                if ("mood".equals(source)) {
                    ReportUtils.reportAsync(
                            "mood", "finishself", null, null, "click", null, null, null);
                } else if ("PhotoWall".equals(source)) {
                    ReportUtils.reportAsync(
                            "PhotoWall", "myPhotoPage", null, null, "clickComplete", null, null, null);
                }
                break;
            case R.id.btn_close:
                finish();
                if ("PhotoWall".equals(source)) {
                    ReportUtils.reportAsync(
                            "PhotoWall", "myPhotoPage", null, null, "clickClose", null, null, null);
                }
                break;
            default:
                break;
        }
        // QAPM监控-Fragment.Activity事件上报
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Records the key code for QAPM and keeps the default key handling, including back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // QAPM监控-Activity按键事件上报
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // QAPM监控-Activity重启动时间开始
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        // The super call sits between the begin and end hooks so the restart timing covers it.
        super.onRestart();
        // QAPM监控-Activity重启动时间结束
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // QAPM监控-Activity生命周期，APP启动时间
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // QAPM监控-Activity生命周期，APP启动时间
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // QAPM监控-App启动
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // QAPM监控-Activity生命周期，APP启动时间
        QAPMAppInstrumentation.activityStartEndIns();
    }

    /**
     * Tells the QAPM state monitor this activity stopped before the framework's own handling.
     */
    @Override
    protected void onStop() {
        // QAPM监控-App切后台
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
