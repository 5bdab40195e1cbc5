/*
 * Hosts a PhotoListController that shows photos and albums. It forwards lifecycle, key, touch,
 * focus and configuration events to the controller and serves as its PhotoListHost for the
 * album-list views. The "PhotoConst.SOURCE" extra is passed to the controller and also picks which
 * page-view report is sent. When a request-0 result returns a chosen file path, the file is
 * uploaded with UploadSession. The resulting URL, or an empty bundle on failure, goes to the
 * caller's ResultReceiver before the activity finishes. Storage permission is checked on create,
 * and a denial for request 110 closes the screen.
 */
package com.tencent.kapu.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.cos.PublishRequest;
import com.tencent.cos.upload.FileUploader;
import com.tencent.cos.upload.task.UploadListener;
import com.tencent.cos.upload.task.UploadRequest;
import com.tencent.cos.upload.task.UploadSession;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.PhotoListController;
import com.tencent.kapu.activity.photo.PhotoListHost;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.crop.PermissionChecker;
import com.tencent.util.DisplayUtil;

import java.util.ArrayList;

@QAPMInstrumented
public class MediaSelectorActivity extends BaseActivity implements View.OnClickListener, PhotoListHost {

    private static final String TAG = "MediaSelectorActivity";
    /**
     * Time in milliseconds of the last click accepted by onClick; DisplayUtil.isIntervalElapsed
     * compares it with the new click to drop clicks that come too soon.
     */
    private long lastClickTime;
    /**
     * Created lazily on the first upload and reused afterwards, so later uploads keep the
     * PublishRequest settings given on creation.
     */
    private UploadSession uploader;
    /**
     * Returned by getAlbumContainer as the parent for the controller's album list.
     */
    public RelativeLayout albumListLayout;
    protected RelativeLayout albumListTitleLayout;
    protected TextView albumListTitleText;
    /**
     * May be null; upload results are then not reported, but the activity still finishes.
     */
    private ResultReceiver resultReceiver;

    protected PhotoListController photoPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_selector);

        albumListLayout = (RelativeLayout) findViewById(R.id.layout_ablum_list);
        albumListTitleLayout = findViewById(R.id.layout_ablum_list_title);
        albumListTitleText = findViewById(R.id.ablum_list_title_text);
        albumListTitleText.setOnClickListener(this);

        // The controller must exist before onCreate and onCreateView. This activity is both its
        // context and its PhotoListHost.
        photoPicker = new PhotoListController(this, this);
        photoPicker.onCreate(savedInstanceState);

        FrameLayout viewContainer = findViewById(R.id.view_container);
        photoPicker.onCreateView(viewContainer, 0);

        Intent intent = getIntent();

        if (intent != null) {
            resultReceiver = intent.getParcelableExtra("ResultReceiver");

            String source = intent.getStringExtra("PhotoConst.SOURCE");
            // setSource receives null when the caller gave no source, and neither report below is
            // sent.
            photoPicker.setSource(source);

            if ("Discover".equals(source)){
                //发现页发布界面展示上报
                ReportUtils.reportCommEvent("Discover", null, "PostPage", null, "PageView", null, null, null, null, null, null, null);
            }else if("PhotoWall".equals(source)){
                //我的照片墙展示上报
                ReportUtils.reportCommEvent("PhotoWall", null, "myPhotoPage", null, "PageView", null, null, null, null, null, null, null);
            }
        }
        //检查应用权限
        PermissionChecker.checkStoragePermission(this);

        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Every forwarding lifecycle method calls super first and then the matching controller method.
     */
    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        photoPicker.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        photoPicker.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Controller resources are released when the window detaches; this is separate from onDestroy,
     * which also notifies the controller.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        photoPicker.onReleaseResources();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus is passed as the controller's visibility flag, so losing focus to a dialog
        // counts the same as being hidden.
        photoPicker.onVisibilityChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        photoPicker.onPause();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        photoPicker.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoPicker.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 uploads the returned path. Request 1 hands RESULT_OK back through setResult
        // and finishes. Request 2 goes to the controller. Any other code is ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // data is only read on RESULT_OK. The single returned path becomes a
                    // one-element list for the PublishRequest, and the same path gives the file
                    // extension for the UploadRequest.
                    String realPath = data.getExtras().getString("PhotoConst.PHOTO_PATHS");

                    ArrayList<String> realPaths = new ArrayList<>();
                    realPaths.add(realPath);

                    PublishRequest request = new PublishRequest();
                    // Three retries, no resumable upload and an empty cmd; these apply only if
                    // this request is the one the session is created with below.
                    request.retryCount = 3;
                    request.filePaths = realPaths;
                    request.cmd = "";
                    request.resumable = false;
                    if (uploader == null) {
                        uploader = new UploadSession(MediaSelectorActivity.this, request);
                    }
                    UploadRequest uploadRequest = new UploadRequest(FileUploader.getFileExtension(realPath), realPath);
                    uploader.startUpload(uploadRequest, new UploadListener() {
                        @Override
                        public void onProgress(String taskId, long offset, long length) {

                        }

                        @Override
                        public void onSuccess(String taskId, String url) {
                            // The URL is added to the original result intent, and its extras are
                            // sent with the same resultCode, RESULT_OK here.
                            if (resultReceiver != null) {
                                data.putExtra("fileUrl", url);
                                resultReceiver.send(resultCode, data.getExtras());
                            }
                            MediaSelectorActivity.this.finish();
                        }

                        @Override
                        public void onError(String taskId, int errCode, String msg) {
                            // A failure sends the same resultCode with an empty Bundle, so the
                            // caller can tell it apart only by the missing "fileUrl".
                            if (resultReceiver != null) {
                                resultReceiver.send(resultCode, new Bundle());
                            }

                            MediaSelectorActivity.this.finish();
                        }
                    });
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 2:
                photoPicker.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        photoPicker.onUserInteraction();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        photoPicker.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The controller sees Back first; if it returns true the event is consumed and the
        // activity stays open.
        if (photoPicker.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        // As with Back, a key the controller handles never reaches the base class.
        if (photoPicker.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (photoPicker.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        long currentClickTime = System.currentTimeMillis();
        // A click too soon after the last accepted one returns early, but still calls
        // onClickEventExit so it pairs with the enter call.
        if (!DisplayUtil.isIntervalElapsed(lastClickTime, currentClickTime)) {
            QAPMActionInstrumentation.onClickEventExit();
            return;
        }
        lastClickTime = currentClickTime;
        // Only the album title text is handled; it hides the album list through the controller,
        // passing false.
        if (view.getId() == R.id.ablum_list_title_text)
            photoPicker.hideAlbumList(false);
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 110 with a denied first result closes the page. An empty grantResults
        // array, as on an interrupted request, is ignored.
        if (requestCode == 110
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            //退出当前页面
            finish();
        }
    }

    @Override
    public ViewGroup getAlbumContainer() {
        return albumListLayout;
    }

    @Override
    public void showAlbumTitle() {
        albumListTitleLayout.setVisibility(View.VISIBLE);
        // The title is copied from the controller's titleView each time it is shown, so it follows
        // the current album.
        albumListTitleText.setText(photoPicker.titleView.getText());
    }

    @Override
    public void hideAlbumTitle() {
        // INVISIBLE rather than GONE keeps the title bar's space in the layout.
        albumListTitleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getStatuBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }
}
