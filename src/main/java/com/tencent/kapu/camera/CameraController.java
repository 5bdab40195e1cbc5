/*
 * Runs one camera screen on the legacy android.hardware.Camera API. It opens a device through
 * CameraHolder, receives the proxy in onCameraOpenAvailable, builds Camera.Parameters, and starts
 * preview on the preview module's SurfaceTexture. Focus, touch, key and capture-button events go
 * through FocusManager. Each JPEG result is read for EXIF, sized and passed to CameraManager for
 * saving. A single cameraState value gates which events are accepted, and parameter changes travel
 * as UPDATE_PARAM_* bit sets, deferred through MainHandler while the camera is busy. attach must
 * run before onStart, which opens the camera; onPause drops all queued messages and closes the
 * device.
 */
package com.tencent.kapu.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.CameraProfile;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.camera.CameraCallback;
import com.tencent.kapu.activity.photo.ActivityTransition;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.camera.compat.ExifHelper;
import com.tencent.kapu.camera.settings.CameraSettings;
import com.tencent.kapu.camera.exif.ExifData;
import com.tencent.kapu.camera.util.CameraAvailability;
import com.tencent.kapu.camera.util.CameraFeatures;
import com.tencent.kapu.camera.util.CameraLog;
import com.tencent.kapu.camera.util.JpegUtil;
import com.tencent.kapu.camera.util.StorageUtil;
import com.tencent.kapu.camera.ui.CameraButtonController;
import com.tencent.kapu.camera.ui.CameraRootView;
import com.tencent.kapu.view.CameraCaptureButtonLayout;
import com.tencent.kapu.view.ToastHelper;

import java.util.List;

/**
 * Implements every listener role itself, so one instance receives camera-open results,
 * FocusManager requests, capture-button presses and settings changes, and all of them share the
 * fields below.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CameraController implements CameraApi.CameraOpenCallback, CameraComponent, FocusManager.FocusTarget,
        CaptureButtonListener, CameraButtonController.CameraButtonListener, CameraCaptureButtonLayout.CaptureListener {
    private static final String TAG = "g";
    /**
     * Message codes dispatched by MainHandler; each value is distinct, so hasMessages and
     * removeMessages on one code never touch another.
     */
    private static final int MSG_ON_OPEN_CAMERA_FAILED = 0x03;
    private static final int MSG_CAMERA_DISABLED = 0x05;
    private static final int MSG_CLEAR_SCREEN_DELAY = 0x08;
    private static final int MSG_CHECK_DISPLAY_ROTATION = 0x07;
    private static final int MSG_SWITCH_CAMERA_START_ANIMATION = 0x0b;
    private static final int MSG_CHECK_ONLINE_LIST_UPDATE = 0x0c;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 0x09;
    private static final int MSG_DELAY_AUTO_FOCUS = 0x0d;
    /**
     * Each flag is a separate power of two, and setCameraParameters tests them with a bitwise AND;
     * UPDATE_PARAM_ALL is -1, so every bit is set and every branch runs. For example, PREFERENCE |
     * FOCUS = 4 | 8 = 12 runs only the preference and focus steps.
     */
    private static final int UPDATE_PARAM_INITIALIZE = 1;
    private static final int UPDATE_PARAM_ZOOM = 2;
    private static final int UPDATE_PARAM_PREFERENCE = 4;
    private static final int UPDATE_PARAM_FOCUS = 8;
    private static final int UPDATE_PARAM_FAST_CAPTURE = 16;
    private static final int UPDATE_PARAM_ALL = -1;
    /**
     * 120000 ms is two minutes; keepScreenOn schedules MSG_CLEAR_SCREEN_DELAY after this long, and
     * the handler then drops FLAG_KEEP_SCREEN_ON.
     */
    private static final int KEEP_SCREEN_ON_OUTTIME = 120000;
    /**
     * "auto" serves both as the scene mode requested from the device and as the value that lets
     * the focus and flash updates apply their own modes.
     */
    private static final String FOCUS_MODE = "auto";
    /**
     * Only one of these is held in cameraState at a time; OPENING is also the state after
     * stopPreview and closeCamera, meaning that no preview is running.
     */
    private static final int CAMERA_STATE_NONE = -1;
    private static final int CAMERA_STATE_OPENING = 0;
    private static final int CAMERA_STATE_PREVIEW = 1;
    private static final int CAMERA_STATE_FOCUSING = 2;
    private static final int CAMERA_STATE_TAKING_PICTURE = 3;
    private static final int CAMERA_STATE_SWITCHING_CAMERA = 4;
    private static final int CAMERA_STATE_CAMERA_DISABLED = 5;

    private Activity activity;
    private Context context;
    private CameraCallback cameraCallback;
    private ContentResolver contentResolver;
    private CameraPreviewModule previewModule;
    private OrientationListener orientationListener;
    private FocusManager focusManager;
    private CameraRootView rootView;
    private CameraApi.CameraProxy cameraProxy;
    private MainHandler mainHandler;
    private CameraHolder.CameraCallbackHolder callbackHolder;
    private Camera.Parameters parameters;
    private Camera.Parameters featureParameters;
    private CameraSettings cameraSettings;
    private int cameraId;
    /**
     * Stays NONE until the first setCameraState call, and isCameraIdle treats NONE as idle.
     */
    private int cameraState = CAMERA_STATE_NONE;
    private boolean paused;
    /**
     * -1 means no switch is pending; onCameraIdChanged ignores new requests until switchCamera has
     * taken the id and reset this.
     */
    private int pendingCameraId = -1;
    /**
     * Set only from MainHandler; once true, onStart returns before opening the camera.
     */
    private boolean openCameraFailed;
    private boolean cameraDisabled;
    /**
     * Accumulated UPDATE_PARAM_* bits waiting for the camera to become idle; cleared once applied,
     * or when there is no camera.
     */
    private int pendingUpdates;
    /**
     * Set when a capture is requested while FocusManager reports a pending snap; startPreview then
     * re-posts onPhotoTaken.
     */
    private boolean snapshotOnIdle = false;
    private int zoomValue;
    /**
     * False until onCameraOpenAvailable has fetched parameters; startPreview returns early while
     * it is false.
     */
    private boolean parametersReady = false;
    private boolean continuousFocusSupported;
    private boolean autoExposureLockSupported;
    private boolean autoWhiteBalanceLockSupported;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    /**
     * Holds a scene-mode string, written by both updateFocusParameter and updateFlashParameter.
     */
    private String focusMode;
    /**
     * True for a front-facing camera; it turns off focus and metering areas in readCameraFeatures
     * and is passed to FocusManager and to the EXIF orientation adjustment.
     */
    private boolean mirror;
    private final PostViewCallback postViewCallback;
    private final RawPictureCallback rawPictureCallback;
    private final AutoFocusCallback autoFocusCallback;
    /**
     * Typed as Object and null unless CameraFeatures.autoFocusMoveEnabled; updateFocusCallback
     * casts it, and that method is reached only when the same flag is set.
     */
    private final Object autoFocusMovingCallback;
    private CameraManager.MediaSavedListener mediaSavedListener;

    private int displayRotation;
    private int cameraDisplayOrientation;
    private int displayOrientation;
    private int captureRotation;
    /**
     * Device orientation rounded by OrientationListener; it stays ORIENTATION_UNKNOWN until the
     * first known sensor reading, and it feeds the JPEG rotation and the EXIF adjustment.
     */
    private int naturalOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Last unrounded sensor angle, kept for logging.
     */
    private int rawOrientation;
    /**
     * Orientation read from the JPEG's EXIF, compared in PictureCallback with the mirror-adjusted
     * value stored in adjustedExifOrientation.
     */
    private int exifOrientation;
    private int adjustedExifOrientation;

    /**
     * Set once by initFirstTime; key handling, touch focus and onAutoFocusStart do nothing until
     * it is true.
     */
    private boolean firstTimeInitialized;

    // add for debug time consuming
    private long startTime;
    /**
     * Written at the end of onStart; checkDisplayRotation keeps polling for rotation changes only
     * within 5000 ms of this time.
     */
    private long resumeTime;
    private long shutterTime;
    private long autoFocusStartTime;
    /**
     * Public timing results: autoFocusTime is filled by AutoFocusCallback, shutterLag by
     * ShutterCallback, and captureStartTime by isFocusReady.
     */
    public long autoFocusTime;
    public long shutterLag;
    private long rawTime;
    private long postViewTime;
    public long captureStartTime;
    private long pictureTime;

    {
        // The instance initializer runs before the constructor body; a no-argument Handler binds
        // to the looper of the constructing thread, so the controller must be created on a thread
        // that has a looper, normally the main thread.
        mainHandler = new MainHandler();
        callbackHolder = new CameraHolder.CameraCallbackHolder();
        postViewCallback = new PostViewCallback();
        rawPictureCallback = new RawPictureCallback();
        autoFocusCallback = new AutoFocusCallback();
        // The moving-focus callback exists only when the feature flag is on; otherwise the field
        // stays null.
        if (CameraFeatures.autoFocusMoveEnabled) {
            autoFocusMovingCallback = new AutoFocusMovingCallback();
        } else {
            autoFocusMovingCallback = null;
        }
        // Receives save results from CameraManager.saveImage, which PictureCallback calls with
        // this listener.
        mediaSavedListener = new CameraManager.MediaSavedListener() {
            @Override
            public void onMediaSaved(Uri uri) {
                CameraLog.debug(TAG, "[onMediaSaved] + BEGIN, uri = " + uri);

                // A null uri or a missing resolver skips the gallery and path steps, but the uri
                // is still handed to previewModule below.
                if ((uri != null) && contentResolver != null) {
                    String mimeType = contentResolver.getType(uri);
                    // Only results whose MIME type starts with "image/" are added to the gallery.
                    if ((mimeType != null) && mimeType.startsWith("image/")) {
                        CameraAvailability.addToGallery(context, uri);
                    }

                    if (cameraCallback != null) {
                        // The saved path reaches cameraCallback only when the uri resolves to a
                        // media record.
                        LocalMediaInfo mediaInfo = ActivityTransition.getMediaInfo(context, uri);
                        if (mediaInfo != null) {
                            cameraCallback.onMediaPathSaved(mediaInfo.path);
                        }
                    }
                }
                previewModule.setPhotoUri(uri);

                CameraLog.debug(TAG, "[onMediaSaved] + END");
            }

            @Override
            public void onSaveStateChanged(boolean isSaving) {
                if (previewModule != null) {
                    // Capture is disabled while saving is in progress and enabled again when
                    // saving stops.
                    previewModule.setCaptureEnabled(!isSaving);
                }
            }
        };
    }

    /**
     * Binds the capture button the first time onStart runs; it returns without effect when it has
     * already run or while paused.
     */
    private void initFirstTime() {
        CameraLog.verbose(TAG, "[initializeFirstTime] + BEGIN");
        if (firstTimeInitialized || paused) {
            CameraLog.warning(TAG, "mFirstTimeInitialized || mPaused, do return");
            return;
        }
        previewModule.bindCaptureButton();
        firstTimeInitialized = true;
        CameraLog.verbose(TAG, "[initializeFirstTime] + END");
    }

    /**
     * Runs on every onStart after the first and pushes the current parameters back into the
     * preview module.
     */
    private void initSecondTime() {
        CameraLog.verbose(TAG, "[initializeSecondTime] + BEGIN");
        previewModule.applyCameraParameters(parameters);
        CameraLog.verbose(TAG, "[initializeSecondTime] + END");
    }

    /**
     * When a FocusManager exists, only its queued messages are cleared. Otherwise it computes
     * mirror from the CameraInfo of cameraId and builds one from featureParameters, so
     * readCameraFeatures must run first, as onCameraOpenAvailable arranges.
     */
    private void createFocusManager() {
        if (focusManager != null) {
            focusManager.removeFocusMessages();
        } else {
            mirror = CameraHolder.getInstance().getCameraInfo()[cameraId].facing
                    == Camera.CameraInfo.CAMERA_FACING_FRONT;
            focusManager = new FocusManager(cameraSettings, featureParameters, this, mirror,
                    activity.getMainLooper(), previewModule);
        }
    }

    /**
     * The 200 ms MSG_DELAY_AUTO_FOCUS leads to onAutoFocusStart unless the controller is paused by
     * then.
     */
    private void setupPreviewUi() {
        cameraSettings.setParameters(parameters);
        previewModule.setupCameraUi(parameters, cameraSettings, this);

        mainHandler.sendEmptyMessageDelayed(MSG_DELAY_AUTO_FOCUS, 200);
    }

    /**
     * Idle means NONE, PREVIEW or OPENING, or any state other than SWITCHING_CAMERA once
     * FocusManager reports focus done, so FOCUSING and TAKING_PICTURE also count as idle after
     * focus completes.
     */
    @Override
    public boolean isCameraIdle() {
        return (cameraState == CAMERA_STATE_NONE) || (cameraState == CAMERA_STATE_PREVIEW)
                || (cameraState == CAMERA_STATE_OPENING)
                || (focusManager != null && focusManager.isFocusDone()
                        && (cameraState != CAMERA_STATE_SWITCHING_CAMERA));
    }

    @Override
    public void startPreview() {
        CameraLog.verbose(TAG, "[startPreview] + BEGIN");
        // Nothing can start without an open device or while paused; onCameraOpenAvailable and
        // onPreviewUiReady call this again later.
        if (paused || cameraProxy == null) {
            CameraLog.warning(TAG, "[startPreview] mPaused || mCameraDevice == null");
            return;
        }

        if (!parametersReady) {
            CameraLog.warning(TAG, "[startPreview] parameters for preview is not ready.");
            return;
        }

        // Focus areas are reset before the preview restarts, so a tapped area does not carry over.
        if (focusManager != null) {
            focusManager.resetFocusAreas();
        }
        // A running preview is stopped first; stopPreview leaves the state at OPENING.
        if ((cameraState != CAMERA_STATE_OPENING) && (cameraState != CAMERA_STATE_NONE)) {
            CameraLog.info(TAG, "[startPreview] invoke stopPreview");
            stopPreview();
        }

        updateDisplayOrientation();

        // On a normal start in continuous-picture mode the proxy is unlocked, and the
        // focus-started flag is cleared so AE/AWB locks are released when parameters are pushed
        // next.
        if (!snapshotOnIdle && focusManager != null) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusManager.getFocusMode())) {
                cameraProxy.unlock();
            }
            focusManager.setFocusStarted(false);
        }

        // Pushes every parameter group to the device before the preview texture is attached.
        setCameraParameters(UPDATE_PARAM_ALL);

        SurfaceTexture surfaceTexture = previewModule.getPreviewTexture();
        // If the texture is not ready, this returns with the state still OPENING, so
        // onPreviewUiReady can start the preview once the surface exists.
        if (surfaceTexture == null) {
            Log.w(TAG, "[startPreview] surfaceTexture is not ready.");
            return;
        }

        CameraLog.info(TAG, "[startPreview] invoke setPreviewTexture");
        cameraProxy.setPreviewTexture(surfaceTexture);
        cameraProxy.startPreview();
        if (focusManager != null) {
            focusManager.resetFocusState();
        }
        // Moving to PREVIEW re-enables gestures through setCameraState.
        setCameraState(CAMERA_STATE_PREVIEW);

        onFocusComplete();

        // The deferred capture is posted rather than called, so it runs after this method has
        // returned and the state is PREVIEW.
        if (snapshotOnIdle) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    onPhotoTaken();
                }

            });
        }

        CameraLog.verbose(TAG, "[startPreview] + END");
    }

    /**
     * The device is told to stop only when a preview may be running (state not OPENING); the state
     * is always set to OPENING and any focus is cancelled, so a repeated call only repeats those
     * two steps.
     */
    @Override
    public void stopPreview() {
        CameraLog.verbose(TAG, "[stopPreview] + BEGIN");
        if (cameraProxy != null && cameraState != CAMERA_STATE_OPENING) {
            CameraLog.info(TAG, "[stopPreview] do setPreviewDataCallback(null)");
            cameraProxy.setPreviewCallback(null, null);
            CameraLog.info(TAG, "[stopPreview] do stopPreview");
            cameraProxy.stopPreview();
        }
        setCameraState(CAMERA_STATE_OPENING);
        if (focusManager != null) {
            focusManager.cancelFocus();
        }
        CameraLog.verbose(TAG, "[stopPreview] + END");
    }

    /**
     * Attaches the preview holder whenever a device exists, and starts the preview only when none
     * is running (state OPENING).
     */
    @Override
    public void onPreviewUiReady() {
        if (cameraProxy == null) {
            CameraLog.warning(TAG, "[onPreviewUIReady] mCameraDevice = " + cameraProxy);
            return;
        }
        CameraLog.info(TAG, "[onPreviewUIReady] invoke -> setPreviewDisplay()");
        cameraProxy.setPreviewDisplay(previewModule.getPreviewHolder());
        if (cameraState == CAMERA_STATE_OPENING) {
            CameraLog.info(TAG, "[onPreviewUIReady] invoke -> setupPreview()");
            startPreview();
        }
    }

    @Override
    public void onPreviewUiDestroyed() {
        if (cameraProxy == null) {
            return;
        }
        stopPreview();
    }

    /**
     * FocusManager needs the preview dimensions to map touch points to focus areas.
     */
    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        CameraLog.info(TAG, "[onPreviewSizeChanged] width = " + previewWidth + ", height = " + previewHeight);

        if (focusManager != null) {
            focusManager.setPreviewSize(previewWidth, previewHeight);
        }
    }

    /**
     * Runs only with an open, initialized, unpaused camera in NONE, PREVIEW or FOCUSING. It
     * records the start time, registers autoFocusCallback as the focus-move callback and enters
     * FOCUSING; AutoFocusCallback later returns the state to PREVIEW.
     */
    @Override
    public void onAutoFocusStart() {
        if (paused || cameraProxy == null || !firstTimeInitialized) {
            return;
        }

        if ((cameraState == CAMERA_STATE_TAKING_PICTURE) || (cameraState == CAMERA_STATE_SWITCHING_CAMERA)
                || (cameraState == CAMERA_STATE_OPENING) || (cameraState == CAMERA_STATE_CAMERA_DISABLED)) {
            return;
        }
        autoFocusStartTime = System.currentTimeMillis();
        cameraProxy.setAutoFocusMoveCallback(mainHandler, autoFocusCallback);
        setCameraState(CAMERA_STATE_FOCUSING);
        return;
    }

    /**
     * Unlocks the proxy, returns to PREVIEW and pushes the focus parameters again so the focus
     * mode and areas match FocusManager's reset state.
     */
    @Override
    public void onAutoFocusCancel() {
        cameraProxy.unlock();
        setCameraState(CAMERA_STATE_PREVIEW);
        setCameraParameters(UPDATE_PARAM_FOCUS);
        return;
    }

    /**
     * Performs the still capture. It returns false while there is no device, while a picture is
     * being taken or the camera is switching, or when the save queue is full. Otherwise it sets
     * the JPEG rotation, pushes parameters, calls takePicture, enters TAKING_PICTURE and returns
     * true.
     */
    @Override
    public boolean isFocusReady() {
        CameraLog.verbose(TAG, "[capture] + BEGIN");
        if (cameraProxy == null || cameraState == CAMERA_STATE_TAKING_PICTURE
                || cameraState == CAMERA_STATE_SWITCHING_CAMERA || CameraManager.getInstance().isSaveQueueFull()) {
            CameraLog.warning(TAG, "mCameraDevice = " + cameraProxy);
            CameraLog.warning(TAG, "mCameraState = " + cameraState);
            CameraLog.warning(TAG, "mMediaSaveManager queue full");
            return false;
        }

        postViewTime = 0;
        int rotation = naturalOrientation;
        CameraLog.info(TAG, "[capture] natural orientation = " + rotation);

        // The rotation comes from the camera id and the last rounded device orientation.
        captureRotation = CameraAvailability.getJpegRotation(cameraId, rotation);
        CameraLog.info(TAG, "[capture] setRotation = " + captureRotation);
        // Right angles go straight to the parameters; any other value is rounded to the nearest
        // multiple of 90, so 100 becomes (145/90)*90 = 90 and 320 becomes (365/90)*90 % 360 = 0.
        if (captureRotation == 0 || captureRotation == 90 || captureRotation == 180 || captureRotation == 270) {
            parameters.setRotation(captureRotation);
        } else {
            captureRotation = ((captureRotation + 45) / 90 * 90) % 360;
            // Camera.Parameters.setRotation throws IllegalArgumentException for angles other than
            // 0, 90, 180 and 270; the exception is printed and the capture continues.
            try {
                parameters.setRotation(captureRotation);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        cameraProxy.setParameters(parameters);

        captureStartTime = System.currentTimeMillis();
        // All callbacks are delivered on mainHandler; ShutterCallback(true) plays the flash
        // animation, and the JPEG callback carries no location.
        cameraProxy.takePicture(mainHandler, new ShutterCallback(true), rawPictureCallback, postViewCallback,
                new PictureCallback(null));
        captureInProgress = false;
        setCameraState(CAMERA_STATE_TAKING_PICTURE);

        CameraLog.verbose(TAG, "[capture] + END");
        return true;
    }

    @Override
    public void onFocusComplete() {

    }

    @Override
    public void onTouchFocusStart() {
        // Face marks give way to the tapped focus area.
        previewModule.pauseFaceDetection();
    }

    /**
     * Focus parameters are pushed at once here, not queued through requestParameterUpdate.
     */
    @Override
    public void onFocusStateChanged() {
        setCameraParameters(UPDATE_PARAM_FOCUS);
    }

    /**
     * After a capture, PictureCallback has stopped the preview; this restores the live view (video
     * mode) or clears the shown still, then restarts the preview.
     */
    @Override
    public void onBackPressedHandled() {
        if (previewModule.videoMode) {
            previewModule.showCameraPreview();
        } else {
            previewModule.clearPreviewImage();
        }
        startPreview();
    }

    /**
     * Focus is allowed only when the camera is idle and external storage is mounted, since a focus
     * usually precedes a capture that must be saved.
     */
    private boolean canFocus() {
        return isCameraIdle() && StorageUtil.isExternalStorageMounted();
    }

    /**
     * A press starts focus and a release finishes it. Both are ignored while paused, taking a
     * picture or with no running preview (OPENING), and a press also needs canFocus.
     */
    @Override
    public void onPressChanged(boolean pressed) {
        CameraLog.verbose(TAG, "[onCaptureButtonFocus] + BEGIN, pressed = " + pressed);
        if (paused || (cameraState == CAMERA_STATE_TAKING_PICTURE) || (cameraState == CAMERA_STATE_OPENING)) {
            return;
        }
        // if is capturing or not idle currently, ignore focus request
        if (pressed && !canFocus()) {
            return;
        }
        if (pressed) { // Focus key down.
            if (focusManager != null) {
                focusManager.startFocusIfNeeded();
            }
        } else {
            if (focusManager != null) {
                focusManager.finishFocusIfNeeded();
            }
        }
        CameraLog.verbose(TAG, "[onCaptureButtonFocus] + END");
    }

    /**
     * Ignored while paused, switching, without a running preview, or disabled; a missing external
     * storage shows a toast instead.
     */
    @Override
    public void onPhotoTaken() {
        CameraLog.verbose(TAG, "[onCaptureButtonPhoto] + BEGIN");
        CameraLog.warning(TAG, "mCameraState=" + cameraState);
        if (paused || cameraState == CAMERA_STATE_SWITCHING_CAMERA || cameraState == CAMERA_STATE_OPENING
                || cameraState == CAMERA_STATE_CAMERA_DISABLED) {
            CameraLog.warning(TAG, "mCameraState=" + cameraState);
            CameraLog.warning(TAG, "mPaused=" + paused);
            return;
        }
        if (!StorageUtil.isExternalStorageMounted()) {
            ToastHelper.makeInfoText(context.getApplicationContext(),
                    context.getString(R.string.camera_warning_sd_cannot_used), 1).showToast();
            return;
        }
        CameraLog.info(TAG, "mCameraState = " + cameraState);

        // While FocusManager still has a snap pending, the capture is only remembered;
        // startPreview re-posts onPhotoTaken when snapshotOnIdle is set.
        if ((focusManager != null) && focusManager.isSnapPending()) {
            snapshotOnIdle = true;
            CameraLog.warning(TAG, "mSnapshotOnIdle = true, return");
            return;
        }
        snapshotOnIdle = false;
        if (focusManager != null) {
            // FocusManager decides when the capture actually happens, and the previous result
            // shown in the preview module is cleared.
            focusManager.snap();
        }
        previewModule.clearResult();
        CameraLog.verbose(TAG, "[onCaptureButtonPhoto] + END");
    }

    /**
     * Video start and stop go straight to the preview module without checking cameraState.
     */
    @Override
    public void onRecordStart() {
        CameraLog.verbose(TAG, "[onCaptureButtonVideoStart] + BEGIN");
        previewModule.startVideoCapture();
        CameraLog.verbose(TAG, "[onCaptureButtonVideoStart] + END");
    }

    @Override
    public void onRecordStop() {
        CameraLog.verbose(TAG, "[onCaptureButtonVideoStop] + BEGIN");
        previewModule.stopVideoCapture();
        CameraLog.verbose(TAG, "[onCaptureButtonVideoStop] + END");
    }

    /**
     * The requested value is stored even without a device, so the next zoom update uses it. The
     * return value is the zoom the device reports after setting, which can differ from the
     * request, with the request itself as the fallback; while paused the request is returned
     * unstored.
     */
    @Override
    public int applyZoom(int newZoomValue) {
        if (paused) {
            return newZoomValue;
        }
        this.zoomValue = newZoomValue;
        if (parameters == null || cameraProxy == null) {
            return newZoomValue;
        }
        parameters.setZoom(zoomValue);
        cameraProxy.setParameters(parameters);
        Camera.Parameters pl = cameraProxy.getParameters();
        if (pl != null) {
            return pl.getZoom();
        } else {
            return newZoomValue;
        }
    }

    /**
     * Touches count only under the same conditions as onAutoFocusStart and when focus or metering
     * areas are supported; a front camera has both set false in readCameraFeatures, so its touches
     * are ignored.
     */
    @Override
    public void onPreviewTouch(View view, int x, int y) {
        if (paused
                || cameraProxy == null
                || !firstTimeInitialized
                || (cameraState == CAMERA_STATE_TAKING_PICTURE) || (cameraState == CAMERA_STATE_SWITCHING_CAMERA)
                || (cameraState == CAMERA_STATE_OPENING) || (cameraState == CAMERA_STATE_CAMERA_DISABLED)) {
            return;
        }

        if (focusAreaSupported || meteringAreaSupported) {
            if (focusManager != null) {
                focusManager.onTouchFocus(x, y);
            }
        }
    }

    /**
     * Gestures are disabled in the busy states and enabled in PREVIEW; NONE and CAMERA_DISABLED
     * leave them as they were.
     */
    @Override
    public void setCameraState(int state) {
        cameraState = state;
        switch (cameraState) {
        case CAMERA_STATE_OPENING:
        case CAMERA_STATE_FOCUSING:
        case CAMERA_STATE_TAKING_PICTURE:
        case CAMERA_STATE_SWITCHING_CAMERA:
            previewModule.setGesturesEnabled(false);
            break;
        case CAMERA_STATE_PREVIEW:
            previewModule.setGesturesEnabled(true);
            break;
        default:
            break;
        }
    }

    @Override
    public int getCameraState() {
        return cameraState;
    }

    /**
     * Reads a separate parameter snapshot for FocusManager and the feature flags. mirror must
     * already be set, as onCameraOpenAvailable ensures. When no focus-mode list is returned,
     * continuousFocusSupported keeps its previous value.
     */
    private void readCameraFeatures() {
        featureParameters = cameraProxy.getParameters();

        // focus and metering areas are not used for the front camera
        if (mirror) {
            focusAreaSupported = false;
            meteringAreaSupported = false;
        } else {
            focusAreaSupported = CameraAvailability.isFocusAreaSupported(featureParameters);
            meteringAreaSupported = CameraAvailability.isMeteringAreaSupported(featureParameters);
        }

        autoExposureLockSupported = CameraAvailability.isAutoExposureLockSupported(featureParameters);
        autoWhiteBalanceLockSupported = CameraAvailability.isAutoWhiteBalanceLockSupported(featureParameters);
        if (ExifHelper.getSupportedFocusModes(featureParameters) != null) {
            continuousFocusSupported = ExifHelper.getSupportedFocusModes(featureParameters).contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * The groups run in the fixed order fps, zoom, preference, focus, fast capture, and the result
     * is always pushed to the device, even for an empty set; a non-null cameraProxy and parameters
     * are required.
     */
    private void setCameraParameters(int updateSet) {
        CameraLog.verbose(TAG, "[setCameraParameters] + BEGIN, updateSet = " + updateSet);

        if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
            updateFpsRange();
        }
        if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
            updateZoomParameter();
        }
        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updatePreferenceParameters();
        }
        if ((updateSet & UPDATE_PARAM_FOCUS) != 0) {
            updateFocusParameter();
        }
        if ((updateSet & UPDATE_PARAM_FAST_CAPTURE) != 0) {
            updateFastCaptureParameter();
        }
        cameraProxy.setParameters(parameters);
        CameraLog.verbose(TAG, "[setCameraParameters] + END");
    }

    /**
     * Merges the request into pendingUpdates; with no device everything is dropped. When idle, the
     * whole merged set is applied at once; otherwise a single retry is queued for 1000 ms, and a
     * later request does not queue a second one.
     */
    private void requestParameterUpdate(int what) {
        pendingUpdates |= what;
        if (cameraProxy == null) {
            pendingUpdates = 0;
            return;
        }
        if (isCameraIdle()) {
            setCameraParameters(pendingUpdates);
            pendingUpdates = 0;
        } else {
            // The retry sends requestParameterUpdate(0), which adds nothing and applies or
            // reschedules what is pending. For example, a flash change during capture leaves
            // pendingUpdates = 4 until the camera is idle.
            if (!mainHandler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mainHandler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    /**
     * -----------------------------------Update Parametes functions
     * -----------------------------------
     */
    private void updateFpsRange() {
        // rate[0] is taken as the minimum and rate[1] as the maximum of the preview fps range.
        CameraLog.info(TAG, "[updateCameraParametersInitialize] + BEGIN");
        int[] rate = CameraAvailability.getSupportedFpsRange(parameters);
        if (rate != null && rate.length > 0) {
            parameters.setPreviewFpsRange(rate[0], rate[1]);
        }
        CameraLog.info(TAG, "[updateCameraParametersInitialize] + END");
    }

    /**
     * Zoom is written only when the device reports zoom support; zoomValue is reset to 0 in
     * onStart and in onCameraOpenAvailable.
     */
    private void updateZoomParameter() {
        CameraLog.info(TAG, "[updateCameraParametersZoom] + BEGIN");
        if (parameters.isZoomSupported()) {
            parameters.setZoom(zoomValue);
        }
        CameraLog.info(TAG, "[updateCameraParametersZoom] + END");
    }

    /**
     * The steps run in order: AE/AWB locks, preview and picture sizes, high JPEG quality from
     * CameraProfile for cameraId, focus, exposure, then flash.
     */
    private void updatePreferenceParameters() {
        CameraLog.info(TAG, "[updateCameraParametersPreference] + BEGIN");
        // Parameters for AutoExposureLock and AutoWhiteBalanceLock.
        updateAutoExposureLock();
        updateAutoWhiteBalanceLock();

        updateSizeParameters();
        int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(cameraId, CameraProfile.QUALITY_HIGH);
        if (parameters != null) {
            parameters.setJpegQuality(jpegQuality);
        }
        updateFocusParameter();
        updateExposureParameter();
        updateFlashParameter();
        CameraLog.info(TAG, "[updateCameraParametersPreference] + END");
    }

    /**
     * The screen is normalized to landscape before matching, so a 1080x2340 screen gives
     * targetHeight 1080, targetWidth 2340 and a ratio of about 2.167. Preview and picture sizes
     * are then chosen by that ratio, and any null along the way ends the method, skipping the
     * remaining steps.
     */
    private void updateSizeParameters() {
        CameraLog.info(TAG, "[updateCameraParametersSize] + BEGIN");
        if (parameters == null) {
            return;
        }

        Point screenSize = CameraAvailability.getScreenSize(activity, new Point());
        CameraLog.info(TAG, "screen size = " + screenSize);
        int targetHeight = Math.min(screenSize.x, screenSize.y);
        int targetWidth = Math.max(screenSize.x, screenSize.y);
        float screenRatio = (float) targetWidth / targetHeight;
        CameraLog.debug(TAG,
                "targetHeight = " + targetHeight + ", targetWidght = " + targetWidth + ", screenRatio = " + screenRatio);

        CameraLog.info(TAG, "===== Match Preview Size (BEGIN) ===== ");
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        Camera.Size optimalPreviewSize = CameraAvailability.getOptimalPreviewSize(activity, supportedPreviewSizes,
                screenRatio);
        if (optimalPreviewSize == null) {
            CameraLog.debug(TAG, "optimalPreviewSize null");
            return;
        }
        CameraLog.debug(TAG, "optimalPreviewSize width = " + optimalPreviewSize.width + ", height = "
                + optimalPreviewSize.height);
        Camera.Size originPreviewSize = parameters.getPreviewSize();
        if (originPreviewSize == null) {
            CameraLog.debug(TAG, "originPreviewSize null");
            return;
        }
        CameraLog.debug(TAG, "originPreviewSize width = " + originPreviewSize.width + ", height = "
                + originPreviewSize.height);
        // The preview size is written only when it differs from the current one.
        if (!originPreviewSize.equals(optimalPreviewSize)) {
            CameraLog.info(TAG, "original != optimalSize, setPreviewSize");
            parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        }
        // Zero dimensions are skipped to avoid dividing by zero; the preview module receives the
        // width/height ratio and the size.
        if (optimalPreviewSize.width != 0 && optimalPreviewSize.height != 0) {
            float previewRatio = (float) optimalPreviewSize.width / optimalPreviewSize.height;
            CameraLog.debug(TAG, "previewSize Width = " + optimalPreviewSize.width + ", height = "
                    + optimalPreviewSize.height + ", previewRatio = " + previewRatio);
            previewModule.setAspectRatio(previewRatio);
            previewModule.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        }
        CameraLog.info(TAG, "===== Match Preview Size (END) ===== ");

        CameraLog.info(TAG, "===== Match Picture Size (BEGIN) ===== ");
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        if (supportedPictureSizes == null) {
            CameraLog.debug(TAG, "supportedPictureSizes null");
            return;
        }
        Camera.Size optimalPictureSize = CameraAvailability.getOptimalPictureSize(activity, supportedPictureSizes,
                screenRatio);
        if (optimalPictureSize == null) {
            CameraLog.debug(TAG, "optimalPictureSize null");
            return;
        }
        CameraLog.debug(TAG, "optimalPictureSize width = " + optimalPictureSize.width + ", height = "
                + optimalPictureSize.height);
        Camera.Size originPictureSize = parameters.getPictureSize();
        if (originPictureSize == null) {
            CameraLog.debug(TAG, "originPictureSize null");
            return;
        }
        CameraLog.debug(TAG, "originPictureSize width = " + originPictureSize.width + ", height = "
                + originPictureSize.height);
        // The picture size is chosen after the preview size with the same screen ratio, and is
        // written only when it differs.
        if (!optimalPictureSize.equals(originPictureSize)) {
            CameraLog.info(TAG, "original != optimalSize, setPictureSize");
            parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
        }
        Camera.Size pictureSize = parameters.getPictureSize();
        if (pictureSize == null) {
            return;
        }
        CameraLog.debug(TAG, "picture size width = " + pictureSize.width + ", height = " + pictureSize.height
                + ", picRatio = " + ((double) pictureSize.width / pictureSize.height));
        CameraLog.info(TAG, "===== Match Picture Size (END) ===== ");
        CameraLog.info(TAG, "[updateCameraParametersSize] + END");
    }

    private void updateExposureParameter() {
        CameraLog.info(TAG, "[updateCameraParametersExposure] + BEGIN");
        CameraLog.info(TAG, "[updateCameraParametersExposure] + END");
    }

    /**
     * Requests the "auto" scene mode when supported; otherwise it keeps the device's scene mode,
     * falling back to "auto" when that is empty.
     */
    private void updateFocusParameter() {
        CameraLog.info(TAG, "[updateCameraParametersFocus] + BEGIN");
        if (parameters == null) {
            return;
        }

        focusMode = FOCUS_MODE;
        if (parameters != null
                && CameraAvailability.isSupportedSceneMode(focusMode, parameters.getSupportedSceneModes())) {
            if (!parameters.getSceneMode().equals(focusMode)) {
                parameters.setSceneMode(focusMode);
            }
        } else {
            if (parameters != null) {
                focusMode = parameters.getSceneMode();
            }
            if (TextUtils.isEmpty(focusMode)) {
                focusMode = FOCUS_MODE;
            }
        }
        // Set focus mode.
        if (FOCUS_MODE.equals(focusMode)) {
            if (focusManager != null && parameters != null) {
                focusManager.setForcedFocusMode(null);
                String focusMode = focusManager.getFocusMode();
                CameraLog.warning(TAG, "[updateCameraParametersFocus] focusMode = " + focusMode);
                parameters.setFocusMode(focusMode);
            }
        } else if (focusManager != null && parameters != null) {
            String overrideFocusMode = parameters.getFocusMode();
            CameraLog.warning(TAG, "[updateCameraParametersFocus] overrideFocusMode = " + overrideFocusMode);
            focusManager.setForcedFocusMode(overrideFocusMode);
        }

        // Set focus areas.
        if (!Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equalsIgnoreCase(parameters.getFocusMode())) {
            updateFocusAreas();
            updateMeteringAreas();
        }

        // The focus-move callback is registered only when the device supports continuous picture
        // and the feature flag is on.
        if (continuousFocusSupported && CameraFeatures.autoFocusMoveEnabled) {
            updateFocusCallback();
        }
        CameraLog.info(TAG, "[updateCameraParametersFocus] + END");
    }

    /**
     * AE and AWB lock follow FocusManager: locked while focus is started, unlocked otherwise.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateAutoExposureLock() {
        // Parameters for AutoExposureLock.
        if (autoExposureLockSupported && focusManager != null) {
            parameters.setAutoExposureLock(focusManager.isFocusStarted());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateAutoWhiteBalanceLock() {
        // Parameters for AutoWhiteBalanceLock.
        if (autoWhiteBalanceLockSupported && focusManager != null) {
            parameters.setAutoWhiteBalanceLock(focusManager.isFocusStarted());
        }
    }

    /**
     * Areas come from FocusManager and are written only when supported; a front camera never has
     * them.
     */
    private void updateFocusAreas() {
        if (focusAreaSupported && focusManager != null) {
            parameters.setFocusAreas(focusManager.getFocusAreas());
        }
    }

    private void updateMeteringAreas() {
        if (meteringAreaSupported && focusManager != null) {
            parameters.setMeteringAreas(focusManager.getMeteringAreas());
        }
    }

    /**
     * The moving-focus callback is attached only in continuous-picture mode and is cleared for
     * every other mode.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void updateFocusCallback() {
        if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraProxy.setAutoFocusCallback(mainHandler, (CameraApi.AutoFocusCallback) autoFocusMovingCallback);
        } else {
            cameraProxy.setAutoFocusCallback(null, null);
        }
    }

    /**
     * Each moving-focus event forwards the focused flag to FocusManager.onShutterHalfPress.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private final class AutoFocusMovingCallback implements CameraApi.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, CameraApi.CameraProxy camera) {
            CameraLog.debug(TAG, "[onAutoFocusMoving] moving = " + focused + ", mAutoFocusTime = " + autoFocusTime);
            if (focusManager != null) {
                focusManager.onShutterHalfPress(focused);
            }
        }
    }

    /**
     * Repeats the scene-mode choice of updateFocusParameter, and sets the flash only under "auto".
     * The flash mode from cameraSettings is used when the current camera lists it as supported;
     * otherwise the helper applies a default.
     */
    private void updateFlashParameter() {
        CameraLog.info(TAG, "[updateCameraParametersFlashMode] + BEGIN");

        if (parameters == null) {
            return;
        }
        focusMode = FOCUS_MODE;
        if (CameraAvailability.isSupportedSceneMode(focusMode, parameters.getSupportedSceneModes())) {
            if (!parameters.getSceneMode().equals(focusMode)) {
                parameters.setSceneMode(focusMode);
            }
        } else {
            focusMode = parameters.getSceneMode();
            if (focusMode == null) {
                focusMode = FOCUS_MODE;
            }
        }

        if (FOCUS_MODE.equals(focusMode)) {
            // Set flash mode.
            String flashMode = cameraSettings.getFlashMode();
            if (CameraAvailability.isSupportedFlashMode(flashMode, ExifHelper.getSupportedFlashModes(
                    CameraHolder.getInstance().getCurrentCameraId(), parameters))) {
                parameters.setFlashMode(flashMode);
            } else {
                ExifHelper.setDefaultFlashMode(CameraHolder.getInstance().getCurrentCameraId(), parameters);
            }
        }
        CameraLog.info(TAG, "[updateCameraParametersFlashMode] + END");
    }

    private void updateFastCaptureParameter() {
        CameraLog.info(TAG, "[updateCameraParametersFastCapture] + BEGIN");
        CameraLog.info(TAG, "[updateCameraParametersFastCapture] + END");
    }

    /**
     * -----------------------------------Update Parametes functions
     * -----------------------------------
     */

    private void checkDisplayRotation() {
        // Set the display orientation if display rotation has changed.
        if (CameraAvailability.getDisplayRotation(activity) != displayRotation) {
            // When the display rotation has changed since the last check, the preview orientation
            // is recomputed.
            CameraLog.info(TAG, "invoke setDisplayOrientation()");
            updateDisplayOrientation();
        }
        // Polls once per second for the first 5000 ms after onStart, so a rotation that settles
        // just after resume is still applied; the first call comes from onCameraOpenAvailable.
        if (System.currentTimeMillis() - resumeTime < 5000) {
            CameraLog.info(TAG, "invoke send MSG_CHECK_DISPLAY_ROTATION delay 1000");
            mainHandler.sendEmptyMessageDelayed(MSG_CHECK_DISPLAY_ROTATION, 1000);
        }
    }

    /**
     * Derives the display rotation, then the preview orientation for cameraId, and sends it to
     * face marks, FocusManager and the device.
     */
    private void updateDisplayOrientation() {
        displayRotation = CameraAvailability.getDisplayRotation(activity);
        displayOrientation = CameraAvailability.getDisplayOrientation(displayRotation, cameraId);
        cameraDisplayOrientation = displayOrientation;

        previewModule.setFaceOrientation(displayOrientation);
        CameraLog.info(TAG, "mOrientation = " + naturalOrientation);
        CameraLog.info(TAG, "mDisplayRotation = " + displayRotation);
        CameraLog.info(TAG, "mDisplayOrientation = " + displayOrientation);
        CameraLog.info(TAG, "mCameraDisplayOrientation = " + cameraDisplayOrientation);

        if (focusManager != null) {
            focusManager.setDisplayOrientation(displayOrientation);
        }
        if (cameraProxy != null) {
            cameraProxy.setDisplayOrientation(cameraDisplayOrientation);
        }
    }

    /**
     * Restarts the two-minute keep-screen-on timer, so at most one clear message is queued.
     */
    private void keepScreenOn() {
        if (mainHandler.hasMessages(MSG_CLEAR_SCREEN_DELAY)) {
            mainHandler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.sendEmptyMessageDelayed(MSG_CLEAR_SCREEN_DELAY, KEEP_SCREEN_ON_OUTTIME);
    }

    /**
     * Cancels the timer and clears the flag at once.
     */
    private void releaseScreenOn() {
        if (mainHandler.hasMessages(MSG_CLEAR_SCREEN_DELAY)) {
            mainHandler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Must run before any lifecycle call. The context must be an Activity and the view a
     * CameraRootView, or the casts throw ClassCastException; the starting camera id comes from the
     * settings default.
     */
    @Override
    public void attach(Context context, View rootView, CameraCallback callback) {
        CameraLog.info(TAG, "[init] + BEGIN");
        startTime = System.currentTimeMillis();

        this.context = context;
        activity = (Activity) context;
        cameraCallback = callback;
        this.rootView = (CameraRootView) rootView;
        contentResolver = activity.getContentResolver();

        orientationListener = new OrientationListener(activity);
        previewModule = new CameraPreviewModule(activity, this, this.rootView, callback);

        cameraSettings = new CameraSettings(activity, callback);
        cameraId = cameraSettings.getDefaultCameraId();
        cameraSettings.setCameraId(cameraId);

        CameraManager.getInstance().start();

        CameraLog.warning(TAG, "[init] from init to now, time cost = " + (System.currentTimeMillis() - startTime));
        CameraLog.info(TAG, "[init] + END");
    }

    @Override
    public void onCreate() {
        CameraLog.info(TAG, "[onStart] + BEGIN");
        CameraLog.info(TAG, "[onStart] + END");
    }

    /**
     * Releases the CameraManager started in attach.
     */
    @Override
    public void onDestroy() {

        CameraLog.info(TAG, "[onDestroy] + BEGIN");

        CameraManager.getInstance().release();

        CameraLog.info(TAG, "[onDestroy] + END");
    }

    /**
     * Clears paused before anything else. A previous open failure or disabled camera makes it
     * return with no device opened; otherwise zoom is reset and the camera opened, and the device
     * arrives later through onCameraOpenAvailable.
     */
    @Override
    public void onStart() {
        CameraLog.info(TAG, "[onResume] + BEGIN");

        paused = false;

        CameraLog.debug(TAG, "[onResumeTasks] + BEGIN");
        if (openCameraFailed || cameraDisabled) {
            CameraLog.warning(TAG, "mOpenCameraFail || mCameraDisabled, return");
            return;
        }
        pictureTime = 0;
        zoomValue = 0;
        openCamera();
        previewModule.resumePreview();

        // The first start binds the capture button; later starts push the current parameters back
        // into the preview module.
        if (!firstTimeInitialized) {
            initFirstTime();
        } else {
            initSecondTime();
        }

        keepScreenOn();

        orientationListener.enable();

        resumeTime = System.currentTimeMillis();
        CameraLog.warning(TAG,
                "[onResume] from init to now, time cost = " + (System.currentTimeMillis() - startTime));
        CameraLog.info(TAG, "[onResume] + END");
    }

    @Override
    public void onResume() {
    }

    /**
     * Marks paused first, so late picture and focus callbacks return early. The preview is then
     * stopped, and every queued message is removed (parameter retries, delayed focus, rotation
     * polling, screen clear) before the device is closed and any pending switch is dropped.
     */
    @Override
    public void onPause() {
        CameraLog.info(TAG, "[onPause] + BEGIN");

        paused = true;

        if ((cameraProxy != null) && (cameraState != CAMERA_STATE_OPENING)) {
            cameraProxy.unlock();
        }

        stopPreview();
        mainHandler.removeCallbacksAndMessages(null);
        closeCamera();
        previewModule.pausePreview();
        releaseScreenOn();
        pendingCameraId = -1;
        if (focusManager != null) {
            focusManager.removeFocusMessages();
        }
        CameraManager.getInstance().stop();

        orientationListener.disable();
        CameraLog.info(TAG, "[onPause] + END");

    }

    @Override
    public void onStop() {
        CameraLog.info(TAG, "[onStop] + BEGIN");
        CameraLog.info(TAG, "[onStop] + END");
    }

    /**
     * Recomputes the display and preview orientation for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateDisplayOrientation();
    }

    /**
     * Restarts the keep-screen-on timer unless the activity is finishing.
     */
    @Override
    public void onBackPressed() {
        if (!activity.isFinishing()) {
            keepScreenOn();
        }
    }

    /**
     * Focus and volume keys start focus on the first press and are consumed only after first-time
     * setup. The camera key captures on its first press and is always consumed. D-pad center
     * starts focus and presses the capture button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_FOCUS:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (firstTimeInitialized) {
                if (event.getRepeatCount() == 0) {
                    onPressChanged(true);
                }
                return true;
            }
            return false;
        case KeyEvent.KEYCODE_CAMERA:
            if (firstTimeInitialized && event.getRepeatCount() == 0) {
                onPhotoTaken();
            }
            return true;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            if (firstTimeInitialized && event.getRepeatCount() == 0) {
                onPressChanged(true);
                previewModule.pressCaptureButton();
            }
            return true;
        default:
            return false;
        }
    }

    /**
     * Releasing a volume key captures, so a volume key acts as focus on press and shutter on
     * release; releasing the focus key finishes focus.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (firstTimeInitialized) {
                onPhotoTaken();
                return true;
            }
            return false;
        case KeyEvent.KEYCODE_FOCUS:
            if (firstTimeInitialized) {
                onPressChanged(false);
            }
            return true;
        default:
            return false;
        }
    }

    /**
     * Camera type 2 needs a front camera and type 3 a back camera; when it is missing, a toast is
     * shown and nothing is opened, so cameraProxy stays null.
     */
    private void openCamera() {
        CameraLog.verbose(TAG, "[openCamera] + BEGIN");
        if (cameraCallback != null && cameraCallback.getCameraType() == 2
                && !CameraHolder.getInstance().hasFrontCamera()) {
            ToastHelper.makeInfoTextResource(context.getApplicationContext(),
                    R.string.camera_tips_not_support_front_camera, 0).showToast();
            CameraLog.verbose(TAG, "[openCamera] + Not SupportFrontCamera");
            return;
        } else if (cameraCallback != null && cameraCallback.getCameraType() == 3
                && !CameraHolder.getInstance().hasBackCamera()) {
            ToastHelper.makeInfoTextResource(context.getApplicationContext(),
                    R.string.camera_tips_not_support_back_camera, 0).showToast();
            CameraLog.verbose(TAG, "[openCamera] + Not SupportBackCamera");
            return;
        }
        // The opened device, or a failure, comes back through the CameraOpenCallback methods of
        // this class.
        CameraHolder.getInstance().open(activity, mainHandler, cameraId, this);
        CameraLog.verbose(TAG, "[openCamera] + END");
    }

    /**
     * Detaches callbacks before releasing the device, then clears the proxy, sets OPENING, resets
     * FocusManager and detaches the preview module; without a device it does nothing.
     */
    private void closeCamera() {
        CameraLog.verbose(TAG, "[closeCamera] + BEGIN");
        if (cameraProxy != null) {
            cameraProxy.setZoomChangeListener(null);
            if (CameraFeatures.faceDetectionEnabled) {
                cameraProxy.setFaceDetectionCallback(null, null);
            }
            cameraProxy.setErrorCallback(null);

            CameraLog.info(TAG, "[closeCamera] do setPreviewDataCallback(null)");
            cameraProxy.setPreviewCallback(null, null);

            cameraProxy.release();
            captureInProgress = false;
            cameraProxy = null;

            setCameraState(CAMERA_STATE_OPENING);
            if (focusManager != null) {
                focusManager.reset();
            }
            previewModule.onDetach();
        }
        CameraLog.verbose(TAG, "[closeCamera] + END");
    }

    /**
     * Takes the pending id, clears it, closes the current device and reopens with the new id;
     * onCameraOpenAvailable then recomputes mirror and updates FocusManager.
     */
    private void switchCamera() {
        CameraLog.info(TAG, "[switchCamera] + BEGIN");
        if (paused) {
            return;
        }

        CameraLog.debug(TAG, "[switchCamera] start to switch camera_id = " + pendingCameraId);
        cameraId = pendingCameraId;
        pendingCameraId = -1;
        cameraSettings.setCameraId(cameraId);

        closeCamera();

        previewModule.pauseFaceDetection();

        if (focusManager != null) {
            focusManager.removeFocusMessages();
        }

        cameraSettings.setCameraId(cameraId);
        CameraHolder.getInstance().open(activity, mainHandler, cameraId, this);
        CameraLog.info(TAG, "[switchCamera] + END");
    }

    /* message handler */
    private final class MainHandler extends Handler {

        private String tag = MainHandler.class.getSimpleName();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ON_OPEN_CAMERA_FAILED: {
                CameraLog.info(tag, "[handleMessage] MSG_ON_OPEN_CAMERA_FAILED");
                openCameraFailed = true;
                // Marks the open as failed and then shows the failure toast and sets the disabled
                // state through onDeviceOpenFailure.
                onDeviceOpenFailure(cameraId);
                break;
            }

            // The flag makes every later onStart skip opening the camera.
            case MSG_CAMERA_DISABLED: {
                CameraLog.info(tag, "[handleMessage] MSG_CAMERA_DISABLED");
                cameraDisabled = true;
                ToastHelper.makeInfoText(activity.getApplicationContext(), "CAMERA_DISABLED", 1).showToast();
                break;
            }

            case MSG_CHECK_DISPLAY_ROTATION: {
                CameraLog.info(tag, "[handleMessage] MSG_CHECK_DISPLAY_ROTATION");
                checkDisplayRotation();
                break;
            }

            case MSG_CLEAR_SCREEN_DELAY: {
                CameraLog.info(tag, "[handleMessage] MSG_CLEAR_SCREEN_DELAY");
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            }

            case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                CameraLog.info(tag, "[handleMessage] SET_CAMERA_PARAMETERS_WHEN_IDLE");
                // Passing 0 adds no new bits; the pending set is applied if the camera is idle
                // now, or rescheduled.
                requestParameterUpdate(0);
                break;
            }
            case MSG_SWITCH_CAMERA_START_ANIMATION: {
                CameraLog.info(tag, "[handleMessage] MSG_SWITCH_CAMERA_START_ANIMATION");
                break;
            }
            case MSG_CHECK_ONLINE_LIST_UPDATE: {
                CameraLog.info(tag, "[handleMessage] MSG_CHECK_ONLINE_LIST_UPDATE");
                break;
            }
            // Sent by setupPreviewUi; a pause since then cancels the focus start.
            case MSG_DELAY_AUTO_FOCUS: {
                CameraLog.info(tag, "[handleMessage] MSG_DELAY_AUTO_FOCUS mPaused:" + paused);
                if (!paused) {
                    onAutoFocusStart();
                }
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Handles the JPEG result: it reads EXIF, adjusts the orientation, sizes the image, queues the
     * save, shows the buffer in the preview, and stops the preview.
     */
    private final class PictureCallback implements CameraApi.PictureCallback {
        Location location;

        public PictureCallback(Location location) {
            this.location = location;
        }

        @Override
        public void onPictureTaken(byte[] jpegData, CameraApi.CameraProxy camera) {
            CameraLog.debug(TAG,
                    "[onPictureTaken] jpegData:" + jpegData + ", size = " + (jpegData != null ? jpegData.length : 0));
            CameraLog.debug(TAG, "[onPictureTaken] FastCapture, time cost = "
                    + (System.currentTimeMillis() - captureStartTime));
            pictureTime = System.currentTimeMillis();
            // Capture is re-enabled before the pause check, so the button works again even when
            // the result is discarded.
            previewModule.setCaptureEnabled(true);
            if (paused) {
                CameraLog.warning(TAG, "[onPictureTaken] is Paused, return");
                return;
            }
            // notify the focus manager that a picture was taken
            if (focusManager != null) {
                focusManager.notifyFocusState();
            }
            if (jpegData == null) {
                return;
            }

            ExifData exif = JpegUtil.readExif(jpegData);
            int orientation = JpegUtil.getOrientation(exif);
            exifOrientation = orientation;
            int heading = naturalOrientation;
            CameraLog.info(TAG, "[onPictureTaken] before check Exif, orientation = " + orientation
                    + ", naturalOrientation = " + naturalOrientation + " mMirror:" + mirror);
            // The EXIF orientation is corrected for mirroring and device orientation, and the
            // corrected value replaces the original only when they differ.
            adjustedExifOrientation = ExifHelper.adjustExifOrientation(mirror, orientation, naturalOrientation);
            CameraLog.info(TAG, "[onPictureTaken] after check Exif, adjustExifOrientation = "
                    + adjustedExifOrientation);
            if (adjustedExifOrientation != exifOrientation) {
                orientation = adjustedExifOrientation;
            }

            Camera.Size s = parameters.getPictureSize();
            int width = 0, height = 0;
            if (s != null) {
                // Sensor dimensions are kept when captureRotation plus orientation is a multiple
                // of 180 and swapped otherwise; with rotation 90 and orientation 0, a 4000x3000
                // picture is saved as 3000x4000.
                if ((captureRotation + orientation) % 180 == 0) {
                    width = s.width;
                    height = s.height;
                } else {
                    width = s.height;
                    height = s.width;
                }
            }

            // The capture start time gives both the title and the date of the saved image.
            long captureTime = captureStartTime;
            String title = CameraAvailability.formatTitle(captureTime);
            CameraLog.info(TAG, "[onPictureTaken] date = " + captureTime + ", title = " + title);
            CameraManager.getInstance().saveImage(jpegData, title, captureTime, location, width, height, orientation,
                    exif, mediaSavedListener, contentResolver);
            // The captured frame is shown, and stopPreview leaves the state at OPENING until
            // onBackPressedHandled restarts the preview.
            previewModule.onBufferReceived(jpegData, orientation, heading, mirror);
            stopPreview();
        }
    }

    private final class RawPictureCallback implements CameraApi.PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, CameraApi.CameraProxy camera) {
            // Logs only the time from shutter to raw callback.
            rawTime = System.currentTimeMillis();
            CameraLog.debug(TAG, "mShutterToRawCallbackTime = " + (rawTime - shutterTime) + "ms");
        }
    }

    private final class ShutterCallback implements CameraApi.ShutterCallback {
        private boolean playFlash;

        public ShutterCallback(boolean playFlash) {
            this.playFlash = playFlash;
        }

        @Override
        public void onShutter(CameraApi.CameraProxy camera) {
            CameraLog.debug(TAG, "[onShutter] CameraProxy = " + camera);
            // shutterLag is the time from takePicture to the shutter; the flash animation is
            // posted to the UI thread.
            shutterTime = System.currentTimeMillis();
            shutterLag = shutterTime - captureStartTime;
            CameraLog.info(TAG, "mShutterLag = " + shutterLag + "ms");
            if (playFlash) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        previewModule.playFlashAnimation();
                    }
                });
            }
        }
    }

    private final class PostViewCallback implements CameraApi.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, CameraApi.CameraProxy camera) {
            // Logs only the time from shutter to postview callback.
            postViewTime = System.currentTimeMillis();
            CameraLog.debug(TAG, "mShutterToPostViewCallbackTime = " + (postViewTime - shutterTime) + "ms");
        }
    }

    /**
     * Registered as the focus-move callback by onAutoFocusStart. Each event records the time since
     * the focus start, returns the state to PREVIEW and passes the result, with whether the
     * capture button is held, to FocusManager.
     */
    private final class AutoFocusCallback implements CameraApi.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean focused, CameraApi.CameraProxy camera) {
            if (paused) {
                CameraLog.warning(TAG, "[onAutoFocus] is mPaused, do return");
                return;
            }

            autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            CameraLog.debug(TAG, "[onAutoFocus] focused = " + focused + ", mAutoFocusTime = " + autoFocusTime + "ms");

            // Reset state to idle
            setCameraState(CAMERA_STATE_PREVIEW);

            if ((focusManager != null) && (previewModule != null)) {
                focusManager.onAutoFocusResult(focused, previewModule.isCapturePressed());
            }
        }
    }

    private final class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings are skipped, so naturalOrientation keeps its last rounded value;
            // rounding takes the previous value along with the new angle.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                return;
            rawOrientation = orientation;
            naturalOrientation = CameraAvailability.roundOrientation(orientation, naturalOrientation);
            CameraLog.info(TAG, "[onOrientationChanged] last raw orientation = " + rawOrientation
                    + ", after round orientation = " + naturalOrientation);
        }
    }

    /**
     * Shows a toast pointing to system settings for camera access. It sets cameraState directly
     * rather than through setCameraState, so gestures stay as they were, while capture, touch and
     * autofocus start are refused.
     */
    @Override
    public void onCameraDisabled(int cameraId) {
        CameraLog.warning(TAG, "[onCameraDisabled] cameraId = " + cameraId);
        ToastHelper.makeInfoText(activity.getApplicationContext(),
                "相机被禁用，请到系统设置中打开相机访问权限！", 1).showToast();
        cameraState = CAMERA_STATE_CAMERA_DISABLED;
    }

    /**
     * A null device is logged and ignored, leaving cameraProxy null. Otherwise the order matters:
     * parameters, then mirror (needed by readCameraFeatures), callback holder, features,
     * FocusManager, zoom reset and parametersReady, then startPreview.
     */
    @Override
    public void onCameraOpenAvailable(CameraApi.CameraProxy cameraDevice) {
        cameraProxy = cameraDevice;
        if (cameraProxy == null) {
            Log.e(TAG, "[onCameraOpenAvailable] Failed to open camera:" + cameraId);
            return;
        }

        parameters = cameraProxy.getParameters();

        mirror = CameraHolder.getInstance().getCameraInfo()[cameraId].facing
                == Camera.CameraInfo.CAMERA_FACING_FRONT;
        CameraLog.info(TAG, "[onCameraOpenAvailable] mMirror = " + mirror);

        cameraProxy.setCallbackHolder(callbackHolder);

        readCameraFeatures();

        // Create a focus manager with the latest parameters if needed.
        if (focusManager == null) {
            createFocusManager();
        } else {
            focusManager.setMirror(mirror);
            focusManager.setParameters(parameters);
        }
        zoomValue = 0; // set zoom to default
        parametersReady = true;
        CameraLog.info(TAG, "[openCamera] invoke startPreview()");
        startPreview();

        // The preview size comes from the root view's current dimensions, which are 0 if layout
        // has not happened yet.
        if ((previewModule != null) && (focusManager != null)) {
            View previewView = previewModule.getRootView();
            int mPreviewWidth = previewView.getWidth();
            int mPreviewHeight = previewView.getHeight();
            CameraLog.info(TAG, "[onCameraOpened] width = " + mPreviewWidth + ", height = " + mPreviewHeight);
            focusManager.setPreviewSize(mPreviewWidth, mPreviewHeight);
        }

        // Setting up the UI schedules the delayed autofocus; checkDisplayRotation starts the
        // five-second rotation polling.
        setupPreviewUi();
        checkDisplayRotation();
    }

    /**
     * Shows a toast asking the user to grant camera access, and sets CAMERA_DISABLED directly, so
     * capture and focus requests are refused.
     */
    @Override
    public void onDeviceOpenFailure(int cameraId) {
        CameraLog.warning(TAG, "[onDeviceOpenFailure] cameraId = " + cameraId);
        ToastHelper.makeInfoText(activity.getApplicationContext(),
                "相机访问权限被关闭，请进入手机设置或第三方安全软件，授权访问相机",
                1).showToast();
        cameraState = CAMERA_STATE_CAMERA_DISABLED;
    }

    private boolean captureInProgress = false;

    /**
     * The mode argument is not stored here; updateFlashParameter reads the flash mode from
     * cameraSettings when the preference group is applied, at once or once idle.
     */
    @Override
    public void onFlashModeChanged(String mFlashMode) {
        CameraLog.info(TAG, "[onCameraFlashChanged] flashMode = " + mFlashMode);
        if (paused) {
            return;
        }

        requestParameterUpdate(UPDATE_PARAM_PREFERENCE);
    }

    /**
     * Ignored while paused or while a switch is pending; switchCamera resets pendingCameraId
     * before it returns, so each accepted request runs exactly one switch.
     */
    @Override
    public void onCameraIdChanged(int camera_id) {
        CameraLog.info(TAG, "[onCameraPickerClicked] cameraId = " + camera_id);
        if (paused) {
            return;
        }
        if (pendingCameraId != -1) {
            return;
        }

        pendingCameraId = camera_id;
        switchCamera();
    }
}
