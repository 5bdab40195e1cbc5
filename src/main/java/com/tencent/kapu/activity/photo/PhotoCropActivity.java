/*
 * Lets the user crop a photo, given by file path in the launching intent, and saves the crop as a
 * JPEG whose path becomes the activity result. onCreate reads the options from intent extras,
 * builds the views, then starts LoadBitmapTask, which decodes a downsampled, rotated bitmap off
 * the main thread and then adds the image view and RegionView overlay on the main thread. The cut
 * button starts SaveBitmapTask, which takes the region's bitmap, writes it to targetPath and
 * either returns the path or shows an error toast. Both tasks read fields that readIntentExtras
 * fills before either task starts. The lifecycle overrides wrap their super calls in
 * performance-tracing calls.
 */
package com.tencent.kapu.activity.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.BaseActivity;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.BitmapUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@QAPMInstrumented
public class PhotoCropActivity
        extends BaseActivity
        implements View.OnClickListener {
    View rootView;
    String titleText;
    String singlePhotoPath;
    String targetPath;
    boolean use32BitConfig;
    int clipWidth;
    int clipHeight;
    int targetWidth;
    int targetHeight;
    int editMaskShapeType;
    int compressQuality;
    TextView backView;
    Intent intent;
    /**
     * Guards startSaveBitmap so repeated taps on the cut button start at most one SaveBitmapTask.
     */
    boolean isCutting = false;
    /**
     * 图片显示相关
     */
    PortraitImageview portraitImageView;
    /**
     * Null until LoadBitmapTask has shown a bitmap; onClick checks it so cutting cannot start
     * before an image exists.
     */
    RegionView regionView;
    Button cutButton;
    ViewGroup photoCropRootView;
    /**
     * Layout changes and a successful bitmap load send messages through this only when it is
     * non-null.
     */
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.photo_crop);
        // The tracing end call is made on both the early-finish path and the normal path, so every
        // create trace is closed.
        if (!this.readIntentExtras()) {
            this.finish();
            QAPMAppInstrumentation.activityCreateEndIns();
            return;
        }
        this.initViews();
        // Decoding runs in the background; the views it fills are created in initViews, which must
        // run first.
        new PhotoCropActivity.LoadBitmapTask().execute(new Void[0]);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    protected boolean readIntentExtras() {
        this.intent = this.getIntent();
        // No null check here; a missing path reaches the decoder in LoadBitmapTask, which turns
        // the failure into an error toast and finishes the activity.
        this.singlePhotoPath = this.intent.getStringExtra("PhotoConst.SINGLE_PHOTO_PATH");
        // Clip and target sizes default to 300 dp converted to pixels for the current screen
        // density.
        this.clipWidth = this.intent.getIntExtra("PhotoConst.CLIP_WIDTH", DisplayUtil.dpToPx(this, 300.0f));
        this.clipHeight = this.intent.getIntExtra("PhotoConst.CLIP_HEIGHT", DisplayUtil.dpToPx(this, 300.0f));
        this.use32BitConfig = this.intent.getBooleanExtra("PhotoConst.32_Bit_Config", false);
        this.targetWidth = this.intent.getIntExtra("PhotoConst.TARGET_WIDTH", DisplayUtil.dpToPx(this, 300.0f));
        this.targetHeight = this.intent.getIntExtra("PhotoConst.TARGET_HEIGHT", DisplayUtil.dpToPx(this, 300.0f));
        this.targetPath = this.intent.getStringExtra("PhotoConst.TARGET_PATH");
        if (this.targetPath == null) {
            // A fresh name is built from the current time, so each launch without an explicit
            // target writes to a new temp file.
            this.targetPath = FileUtils.getTempDir(this) + "crop_" + System.currentTimeMillis();
        }
        this.editMaskShapeType = this.intent.getIntExtra("PhotoConst.EDIT_MASK_SHAPE_TYPE", 0);
        // JPEG quality passed to Bitmap.compress; the default of 100 asks for the highest quality.
        this.compressQuality = this.intent.getIntExtra("PhotoConst.COMPRESS_QUALITY", 100);
        return true;
    }

    @SuppressLint(value={"NewApi"})
    void initViews() {
        this.rootView = this.findViewById(R.id.root);
        this.photoCropRootView = (ViewGroup) this.findViewById(R.id.photocrop_rootview);
        this.cutButton = (Button) this.findViewById(R.id.cut_btn);
        this.backView = (TextView) this.findViewById(R.id.back);
        this.cutButton.setOnClickListener(this);
        Button button = (Button) this.findViewById(R.id.cut_cancel);
        button.setOnClickListener(this);
        this.backView.setOnClickListener(this);
        if (!TextUtils.isEmpty(this.titleText)) {
            this.backView.setText(this.titleText);
        }
        // The image view is only created here; LoadBitmapTask adds it to the layout after decoding
        // succeeds.
        this.portraitImageView = new PortraitImageview(this);
        this.portraitImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fires only when the view's bounds actually moved or resized, not on every layout
                // pass.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1001);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            case R.id.cut_btn: {
                // Taps are ignored until the bitmap has loaded and the region overlay exists.
                if (this.regionView == null) break;
                this.startSaveBitmap();
                break;
            }
            case R.id.back: {
                this.finish();
                // Back and cancel both close without setting a result, so the caller receives a
                // cancelled result.
                ActivityTransition.apply(this, true, false);
                break;
            }
            case R.id.cut_cancel: {
                this.finish();
                ActivityTransition.apply(this, true, false);
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    void startSaveBitmap() {
        if (this.isCutting) {
            return;
        }
        this.isCutting = true;
        SaveBitmapTask saveBitmapTaskTask = new SaveBitmapTask();
        saveBitmapTaskTask.execute(new Void[0]);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isStatusBarTintEnabled() {
        return false;
    }

    @Override
    public int getStatuBarColor() {
        return this.getResources().getColor(R.color.transparent);
    }

    private class SaveBitmapTask extends AsyncTask<Void, Void, String> {
        private SaveBitmapTask() {
        }

        @Override
        protected String doInBackground(Void ... arg0) {
            // Free space is checked on external storage, so a nearly full card is reported before
            // the crop is made.
            StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (statfs.getAvailableBlocks() <= 1) {
                // Returns a marker string instead of a path; showResult tells the markers apart
                // from real paths.
                return "sdcardfull";
            }
            Bitmap finalBitmap = null;
            try {
                // Reads from regionView off the main thread; onClick only starts this task once
                // regionView is set.
                finalBitmap = PhotoCropActivity.this.regionView.getBitmap();
            } catch (OutOfMemoryError e) {
                if (Logger.isDebugEnabled()) {
                    Logger.log("PhotoCropActivity", 2, e.getMessage());
                }
                return "oom";
            }
            String path = this.writeBitmap(finalBitmap);
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            this.showResult(path);
        }

        protected void showResult(String path) {
            // A null path means the bitmap was missing or the write failed, and it gets the same
            // message as running out of memory.
            if ("oom".equals(path) || path == null) {
                ToastHelper.makeInfoTextResource(PhotoCropActivity.this.getApplicationContext(), R.string.photo_crop_cut_oom, 0).showToast();
                return;
            }
            if ("sdcardfull".equals(path)) {
                ToastHelper.makeInfoTextResource(PhotoCropActivity.this.getApplicationContext(), R.string.photo_crop_cut_sdcard_full, 0).showToast();
                return;
            }
            // The launching intent is reused as the result data, so the caller gets its own extras
            // back with the output path added.
            Intent data = PhotoCropActivity.this.getIntent();
            data.putExtra("PhotoConst.PHOTO_PATHS", path);
            // -1 is Activity.RESULT_OK.
            PhotoCropActivity.this.setResult(-1, data);
            PhotoCropActivity.this.finish();
        }

        private String writeBitmap(Bitmap finalBitmap) {
            String result = null;
            if (finalBitmap == null) {
                return null;
            }
            File image = new File(PhotoCropActivity.this.targetPath);
            BufferedOutputStream bos = null;
            try {
                if (!image.exists()) {
                    // Creates the target file, and its parent directories, before the stream is
                    // opened.
                    FileUtils.createFile(PhotoCropActivity.this.targetPath);
                }
                FileOutputStream fos = new FileOutputStream(image);
                bos = new BufferedOutputStream(fos);
                // Set only after compress has succeeded without an IOException; on failure the
                // method returns null.
                if (finalBitmap.compress(Bitmap.CompressFormat.JPEG, PhotoCropActivity.this.compressQuality, bos)) {
                    result = PhotoCropActivity.this.targetPath;
                }
            } catch (IOException e) {
                if (Logger.isDebugEnabled()) {
                    Logger.log("PhotoCropActivity", 2, "ioexception", e);
                }
            } finally {
                if (bos != null) {
                    try {
                        // Closing the buffered stream also flushes it and closes the underlying
                        // FileOutputStream.
                        bos.close();
                    } catch (IOException e) {
                        if (Logger.isDebugEnabled()) {
                            Logger.log("PhotoCropActivity", 2, "ioexception", e);
                        }
                    }
                }
            }
            return result;
        }
    }

    private class LoadBitmapTask
            extends AsyncTask<Void, Void, Bitmap> {
        /**
         * 0 by default, 1 after an OutOfMemoryError, 2 after any other exception; showBitmap picks
         * its error message from it.
         */
        private int errorCode;

        private LoadBitmapTask() {
        }

        @Override
        protected Bitmap doInBackground(Void ... arg0) {
            Bitmap bmp = this.decodeBitmap(arg0);
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            this.showBitmap(bmp);
        }

        /**
         * Decodes in two passes: the first reads only the image bounds so a sample size can be
         * chosen, and the second decodes the pixels at that reduced size. RGB_565 uses half the
         * memory of ARGB_8888 unless 32-bit decoding was requested.
         */
        protected Bitmap decodeBitmap(Void ... arg0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = PhotoCropActivity.this.use32BitConfig ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                options.inJustDecodeBounds = true;
                BitmapUtil.decodeFile(PhotoCropActivity.this.singlePhotoPath, options);
                // Caps the decoded image at about 1280 pixels on its larger side, counting within
                // a factor of two, to limit memory use.
                options.inSampleSize = this.calculateInSampleSize(options, 1280, 1280);
                options.inJustDecodeBounds = false;
                Bitmap srcBitmap = BitmapUtil.decodeFile(PhotoCropActivity.this.singlePhotoPath, options);
                BitmapRotator rotator = new BitmapRotator(PhotoCropActivity.this.singlePhotoPath);
                // The rotated bitmap is what the crop view shows, so the image appears upright
                // whatever orientation the file was saved in.
                Bitmap dstBitmap = rotator.rotate(srcBitmap);
                Bitmap bitmap = dstBitmap;
                return bitmap;
            } catch (OutOfMemoryError e) {
                this.errorCode = 1;
                return null;
            } catch (Exception e) {
                this.errorCode = 2;
                Logger.debug(PhotoCropActivity.this.tag, 1, "LoadBitmapTask err " + e);
                return null;
            }
        }

        protected void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                // The clip size has to be set before the bitmap is handed to the view.
                PhotoCropActivity.this.portraitImageView.setClipSize(PhotoCropActivity.this.clipWidth, PhotoCropActivity.this.clipHeight);
                PhotoCropActivity.this.portraitImageView.setImageBitmap(bitmap);
                ViewGroup.LayoutParams viewLp = new ViewGroup.LayoutParams(-1, -1);
                // The overlay is given the output size and mask shape, and later supplies the
                // bitmap that SaveBitmapTask writes.
                PhotoCropActivity.this.regionView = new RegionView(PhotoCropActivity.this, PhotoCropActivity.this.portraitImageView, PhotoCropActivity.this.targetWidth, PhotoCropActivity.this.targetHeight, PhotoCropActivity.this.editMaskShapeType, PhotoCropActivity.this.use32BitConfig);
                // The image view is added first, so the region overlay is drawn above it.
                PhotoCropActivity.this.photoCropRootView.addView(PhotoCropActivity.this.portraitImageView, viewLp);
                PhotoCropActivity.this.photoCropRootView.addView(PhotoCropActivity.this.regionView, viewLp);
                if (PhotoCropActivity.this.handler != null) {
                    PhotoCropActivity.this.handler.sendEmptyMessageDelayed(1000, 250L);
                }
            } else {
                // When decoding returns null without throwing, errorCode stays 0 and the last
                // branch shows the corrupted-image message.
                if (this.errorCode == 1) {
                    ToastHelper.makeInfoText(PhotoCropActivity.this.getApplicationContext(), "内存不足，加载失败", 0).showToast();
                } else if (this.errorCode == 2) {
                    ToastHelper.makeInfoText(PhotoCropActivity.this.getApplicationContext(), "图片加载失败", 0).showToast();
                } else {
                    ToastHelper.makeInfoText(PhotoCropActivity.this.getApplicationContext(), "图片加载失败，图片可能已损坏", 0).showToast();
                }
                // Every failed load finishes the activity after the toast, so the user never sees
                // an empty crop screen.
                PhotoCropActivity.this.finish();
            }
        }

        private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // A zero or -1 request means no limit, so the image is decoded at full size.
            if (reqWidth == 0 || reqHeight == 0 || reqWidth == -1 || reqHeight == -1) {
                return 1;
            }
            int inSampleSize = 1;
            int height = options.outHeight;
            int width = options.outWidth;
            // Halve the dimensions until the larger ratio to the requested size drops below 2
            while (height > reqHeight || width > reqWidth) {
                int heightRatio = Math.round((float) height / (float) reqHeight);
                int widthRatio = Math.round((float) width / (float) reqWidth);
                int ratio = heightRatio < widthRatio ? widthRatio : heightRatio;
                // Example with a 4000x3000 image and a 1280 request: ratios 3 and 2 give ratio 3,
                // so the size halves to 2000x1500 at sample 2; ratios 2 and 1 then halve it to
                // 1000x750 at sample 4; both sides now fit, so the loop ends and 4 is returned.
                if (ratio < 2) break;
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
            return inSampleSize;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing and keeps the default key handling.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported before super.onStop, just as onStart reports the start before
        // super.onStart.
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
