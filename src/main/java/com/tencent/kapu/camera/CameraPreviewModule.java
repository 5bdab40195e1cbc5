/*
 * Builds and runs the camera capture screen. It inflates the layout into the given root view and
 * wires the GL preview surface, the overlay renderers, the focus rings and the capture, close and
 * confirm buttons. The passed-in CaptureButtonListener owns camera state; this module queries it,
 * reports preview size, surface and zoom events to it, and in turn receives focus, face,
 * preview-frame and gesture callbacks. A video runs from startVideoCapture through startRecording
 * (muxer plus encoders) to stopVideoCapture, and the encoder stop callback later switches to
 * playback with confirm and close tabs. The confirm tab returns the photo or video through the
 * activity's intent. setupCameraUi must run before zoom or focus positioning can work.
 */
package com.tencent.kapu.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.util.FileUtils;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.camera.CameraCallback;
import com.tencent.kapu.activity.record.encoder.AudioEncoder;
import com.tencent.kapu.activity.record.encoder.MediaEncoder;
import com.tencent.kapu.activity.record.encoder.VideoEncoder;
import com.tencent.kapu.activity.record.encoder.VideoMuxer;
import com.tencent.kapu.activity.photo.ActivityTransition;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.activity.photo.PhotoCropActivity;
import com.tencent.kapu.activity.photo.ShapeWindowView;
import com.tencent.kapu.activity.photo.player.PlayerController;
import com.tencent.kapu.activity.photo.player.VideoPlayer;
import com.tencent.kapu.camera.settings.CameraSettings;
import com.tencent.kapu.camera.util.CameraAvailability;
import com.tencent.kapu.camera.util.CameraFeatures;
import com.tencent.kapu.camera.util.CameraLog;
import com.tencent.kapu.camera.util.CameraViewUtils;
import com.tencent.kapu.camera.ui.CameraButtonController;
import com.tencent.kapu.camera.ui.CameraGLView;
import com.tencent.kapu.camera.ui.FaceView;
import com.tencent.kapu.camera.ui.FocusIndicator;
import com.tencent.kapu.camera.ui.PreviewFrameLayout;
import com.tencent.kapu.camera.ui.RenderOverlay;
import com.tencent.kapu.camera.ui.ZoomControl;
import com.tencent.kapu.view.CameraCaptureButtonLayout;
import com.tencent.kapu.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen-side half of the camera: it implements the focus, preview-frame, face and gesture
 * callback interfaces so those components can drive the views directly, while decisions about
 * camera state are left to cameraController.
 */
@TargetApi(14)
public class CameraPreviewModule implements
        FocusManager.FocusCallbacks,
        CameraApi.PreviewCallback, CameraApi.FaceDetectionCallback, GestureHandler.GestureListener {
    private static final String LOG_TAG = "h";
    private View rootView;
    /**
     * Owner of camera state; this module asks it for the state, idleness and applied zoom, and
     * tells it about preview size, surface lifetime, touches and capture-button events.
     */
    private CaptureButtonListener cameraController;
    private Activity activity;
    private ZoomControl zoomControl;
    /**
     * Filled only by setupZoom; zoomRatios is indexed by the zoom index the controller returns in
     * ZoomListener.
     */
    private int maxZoom;
    private List<Integer> zoomRatios;
    private PreviewFrameLayout previewFrame;
    private CameraGLView previewGlView;
    private SurfaceHolder previewHolder;
    private PreviewSurfaceCallback surfaceCallback;
    private RenderOverlay renderOverlay;

    /**
     * Created once, on the first setupCameraUi call; later calls only rebind settings.
     */
    private CameraButtonController gestureOverlay;
    private GestureHandler gestureHandler;
    private FrameLayout previewLayout;
    protected ImageView previewImage;
    private View flashOverlay;
    private ShapeWindowView shadeView;
    private FocusIndicator focusIndicator;
    private FaceView faceView;

    protected View flashButton;
    protected View switchButton;
    /**
     * Written by hideControls so that showControls re-shows flash and switch only if they were
     * visible before hiding.
     */
    protected boolean flashWasVisible;
    protected boolean switchWasVisible;
    /**
     * Set by startVideoCapture and cleared by clearResult; the close and confirm tabs branch on it
     * to act on the video or on the photo.
     */
    protected boolean videoMode;
    /**
     * Reset to null when recording starts and set from the muxer's output path in stopRecording;
     * confirm and playback both read it.
     */
    protected String videoPath;
    protected Uri photoUri;
    /**
     * Confirm on a photo needs both this flag and a non-null photoUri, so setPhotoUri must have
     * been called.
     */
    protected boolean hasPhotoUri;
    /**
     * Replaced by a fresh controller on every playVideo call after the old one is released.
     */
    protected PlayerController mediaPlayer = new PlayerController();
    protected SurfaceView videoSurfaceView;
    /**
     * Measured once by the global layout listener below; nothing else updates them.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected ImageView tabCloseButton;
    protected ImageView tabDoneButton;
    protected CameraCaptureButtonLayout captureButton;
    private TextView closeButton;
    /**
     * May be null; the capture button then falls back to function flag 1.
     */
    protected CameraCallback captureConfig;
    protected ImageView focusCircleBig;
    protected ImageView focusCircleSmall;
    /**
     * Bound to the looper of the thread that constructs this module; the delayed resets and the
     * post-recording playback run there.
     */
    protected Handler handler = new Handler();

    /**
     * Forwards only real changes: a second report of, say, 1080 x 1440 after the same size is
     * ignored. The stored size also sets the recording resolution in startRecording.
     */
    private PreviewFrameLayout.OnSizeChangedListener sizeChangedListener =
            new PreviewFrameLayout.OnSizeChangedListener() {
                @Override
                public void onPreviewSizeChanged(int width, int height) {
                    CameraLog.info(LOG_TAG, "[onSizeChanged] width = " + width + ", height = " + height);
                    if (previewWidth != width || previewHeight != height) {
                        previewWidth = width;
                        previewHeight = height;
                        cameraController.onPreviewSizeChanged(previewWidth, previewHeight);
                    }
                }
            };

    /**
     * The layout is inflated into rootView, which must be a ViewGroup for the cast to succeed;
     * every later findViewById relies on that inflation.
     */
    @TargetApi(14)
    public CameraPreviewModule(Activity activity, CaptureButtonListener cameraController,
                               View rootView, CameraCallback captureConfig) {

        this.activity = activity;
        this.cameraController = cameraController;
        this.rootView = rootView;
        this.captureConfig = captureConfig;
        LayoutInflater inflater = this.activity.getLayoutInflater();
        inflater.inflate(R.layout.activity_camera_photo_module, (ViewGroup) rootView, true);

        focusCircleBig = (ImageView) rootView.findViewById(R.id.camera_focus_circle_big);
        focusCircleSmall = (ImageView) rootView.findViewById(R.id.camera_focus_circle_small);

        previewLayout = (FrameLayout) rootView.findViewById(R.id.layout_preview);
        shadeView = (ShapeWindowView) rootView.findViewById(R.id.shade_view);
        CameraLog.info(LOG_TAG, "[initUI] find SurfaceView");
        previewFrame = (PreviewFrameLayout) rootView.findViewById(R.id.preview_frame);
        // Registered before any layout pass so the first measured preview size reaches the
        // controller.
        previewFrame.setOnSizeChangedListener(sizeChangedListener);
        previewGlView = (CameraGLView) rootView.findViewById(R.id.preview_glsurface_view);
        previewGlView.setVisibility(View.VISIBLE);
        // This holder is only a starting value; PreviewSurfaceCallback overwrites it on creation
        // and nulls it on destruction.
        previewHolder = previewGlView.getHolder();
        surfaceCallback = new PreviewSurfaceCallback();
        previewHolder.addCallback(surfaceCallback);

        renderOverlay = (RenderOverlay) rootView.findViewById(R.id.render_overlay);

        flashOverlay = (View) rootView.findViewById(R.id.flash_overlay);
        // With alpha 0 the overlay stays invisible even when playFlashAnimation runs on it.
        if (CameraFeatures.shouldHideFlashOverlay()) {
            flashOverlay.setAlpha(0.0f);
        }

        // The stub exists only until inflated, and faceView stays null without it, which is why
        // each face-view use is null-checked.
        ViewStub faceViewStub = (ViewStub) rootView.findViewById(R.id.face_view_stub);
        if (faceViewStub != null) {
            faceViewStub.inflate();
            faceView = (FaceView) rootView.findViewById(R.id.face_view);
        }

        flashButton = (View) rootView.findViewById(R.id.flash_btn);
        switchButton = (View) rootView.findViewById(R.id.switch_btn);
        previewImage = (ImageView) rootView.findViewById(R.id.camera_image_preview);
        closeButton = (TextView) rootView.findViewById(R.id.close_btn);
        // The close button ignores handleBack's result; while the camera is busy the press does
        // nothing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraPreviewModule.this.handleBack();
            }
        });

        captureButton = (CameraCaptureButtonLayout) rootView.findViewById(R.id.capture_button);
        // The capture mode from the config decides which capture functions the button offers.
        if (this.captureConfig != null) {
            captureButton.setFunctionFlag(captureConfig.getCaptureMode());
        } else {
            captureButton.setFunctionFlag(1);
        }
        videoSurfaceView = (SurfaceView) rootView.findViewById(R.id.video_surfaceView);
        // A transparent format keeps this surface from covering the camera preview while it is not
        // playing.
        videoSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        videoSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoSurfaceView.getHolder().addCallback(videoSurfaceCallback);
        // Records the video surface size after the first layout, then removes itself so it runs
        // once.
        videoSurfaceView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        surfaceWidth = videoSurfaceView.getWidth();
                        surfaceHeight = videoSurfaceView.getHeight();
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(LOG_TAG, 2, "onGlobalLayout,mSurfaceViewWidth:"
                                    + surfaceWidth + ",mSurfaceViewHeight:" + surfaceHeight);
                        }
                        // Measured once; the video surface stays hidden until playback.
                        videoSurfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        videoSurfaceView.setVisibility(View.GONE);
                    }
                });
        tabCloseButton = (ImageView) rootView.findViewById(R.id.tab_close);
        // Close on the result tabs discards the result: in video mode it stops playback and shows
        // the live preview again, otherwise it hides and frees the photo bitmap; both paths then
        // tell the controller.
        tabCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoMode) {
                    showCameraPreview();
                    cameraController.onBackPressedHandled();
                } else {
                    clearPreviewImage();
                    cameraController.onBackPressedHandled();
                }
            }
        });
        tabDoneButton = (ImageView) rootView.findViewById(R.id.tab_done);
        // Confirm packs the current result into a one-item LocalMediaInfo list and hands it on
        // according to the intent flags the activity was started with.
        tabDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalMediaInfo info = null;
                if (videoMode) {
                    // No recorded file path yet means there is nothing to confirm, so the click is
                    // ignored without the delayed reset.
                    if (TextUtils.isEmpty(videoPath)) {
                        return;
                    }
                    info = new LocalMediaInfo();
                    info.path = videoPath;
                    info.isRecord = true;
                    info.mMimeType = "video/mp4";
                } else {
                    // A photo can be confirmed only after setPhotoUri; otherwise the click is
                    // ignored.
                    if (!hasPhotoUri || photoUri == null) {
                        return;
                    }

                    // If no media info is found for the URI, no intent is sent, but the view is
                    // still reset below.
                    info = ActivityTransition.getMediaInfo(BaseApplication.getContext(), photoUri);

                }
                if (info != null) {
                    // The activity's own incoming intent is reused as the carrier, so the extras
                    // are added on top of whatever it already holds.
                    Intent i = activity.getIntent();
                    ArrayList<LocalMediaInfo> selectedPaths = new ArrayList<>();
                    selectedPaths.add(info);
                    i.putExtra("PhotoConst.SELECTED_PATHS", selectedPaths);
                    if (activity.getIntent().getBooleanExtra("PhotoConst.IS_FORWARD_TO_CREAT", false)) {
                        // Nothing to do here when forwarding to creation.
                    } else if (activity.getIntent().getBooleanExtra("PhotoConst.PhotoCropActivity", false)) {
                        // The crop screen is started with SINGLE_TOP and CLEAR_TOP flags and
                        // request code 0; the mask shape type is passed through, defaulting to 0.
                        i.setClass(activity, PhotoCropActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("PhotoConst.SINGLE_PHOTO_PATH", info.path);
                        i.putExtra("PhotoConst.EDIT_MASK_SHAPE_TYPE", activity.getIntent().getIntExtra("PhotoConst.EDIT_MASK_SHAPE_TYPE", 0));
                        activity.startActivityForResult(i, 0);
                    } else {
                        // The default path returns the selection to the caller with RESULT_OK and
                        // closes the camera.
                        i.putExtra("PhotoConst.IS_FROM_CAMERA", true);
                        activity.setResult(Activity.RESULT_OK, i);
                        activity.finish();
                    }

                }
                // In every branch that gets this far, the screen returns to the live-preview state
                // 300 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoMode) {
                            showCameraPreview();
                        } else {
                            clearPreviewImage();
                        }
                    }
                }, 300);
            }
        });
    }

    /**
     * Pauses and resumes the GL view in step with the host's lifecycle; pausing also clears any
     * drawn faces.
     */
    public void resumePreview() {
        previewGlView.onResume();
    }

    public void pausePreview() {
        previewGlView.onPause();
        if (faceView != null) {
            faceView.clear();
        }
    }

    public void showTabs() {
        tabCloseButton.setVisibility(View.VISIBLE);
        tabDoneButton.setVisibility(View.VISIBLE);
    }

    public void hideTabs() {
        tabCloseButton.setVisibility(View.GONE);
        tabDoneButton.setVisibility(View.GONE);
    }

    /**
     * Normalises the ratio to be at least 1, so 0.75 and 1.333 both store about 1.333; zero or
     * negative ratios are logged and rejected.
     */
    public void setAspectRatio(float ratio) {
        if (ratio <= 0.0) {
            Log.e(LOG_TAG, "Invalid aspect ratio: " + ratio);
            return;
        }
        if (ratio < 1.0) ratio = 1 / ratio;
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            if (previewWidth != 0) {
                int h = previewHeight;
            }
        }
    }

    /**
     * The bitmap is read before the ImageView lets go of it, and recycled only after
     * setImageBitmap(null), so the view never draws a recycled bitmap.
     */
    public void clearPreviewImage() {
        Drawable previewDrawable = previewImage.getDrawable();
        Bitmap bitmap = null;
        if (previewDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) previewDrawable).getBitmap();
        }
        previewImage.setVisibility(View.GONE);
        previewImage.setImageBitmap(null);
        // Only bitmaps from a BitmapDrawable are recycled, and isRecycled keeps a bitmap from
        // being recycled twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        showControls();
        hideTabs();
    }

    /**
     * Leaves video playback: stops the player, hides the video surface, brings back the preview
     * frame and controls, and hides the result tabs.
     */
    protected void showCameraPreview() {
        mediaPlayer.stop();
        videoSurfaceView.setVisibility(View.INVISIBLE);
        previewFrame.setVisibility(View.VISIBLE);
        showControls();
        hideTabs();
    }

    /**
     * A second call before showControls records false for flash and switch, because by then they
     * are already hidden, and they stay hidden after showControls.
     */
    protected void hideControls(boolean hideCaptureButton) {
        if (hideCaptureButton) {
            captureButton.setVisibility(View.INVISIBLE);
        }
        closeButton.setVisibility(View.INVISIBLE);
        if (flashButton.getVisibility() == View.VISIBLE) {
            flashButton.setVisibility(View.INVISIBLE);
            flashWasVisible = true;
        } else {
            flashWasVisible = false;
        }

        if (switchButton.getVisibility() == View.VISIBLE) {
            switchButton.setVisibility(View.INVISIBLE);
            switchWasVisible = true;
        } else {
            switchWasVisible = false;
        }
    }

    /**
     * The capture button and close button are always shown again and the capture button is reset;
     * flash and switch come back only if hideControls found them visible.
     */
    protected void showControls() {
        captureButton.setVisibility(View.VISIBLE);
        captureButton.reset();
        closeButton.setVisibility(View.VISIBLE);

        if (flashWasVisible) {
            flashButton.setVisibility(View.VISIBLE);
        }

        if (switchWasVisible) {
            switchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the photo result and video mode but leaves videoPath as it was.
     */
    public void clearResult() {
        photoUri = null;
        hasPhotoUri = false;
        videoMode = false;
    }

    /**
     * States 3, 4 and 5 reject the call; otherwise the state is set to 3, so a repeated call is
     * rejected until the controller changes the state.
     */
    public void startVideoCapture() {
        int cameraState = cameraController.getCameraState();
        Logger.info(LOG_TAG, 2, "[captureVideo] + BEGIN");
        if (cameraState == 3
                || cameraState == 4
                || cameraState == 5) {
            CameraLog.error(LOG_TAG, "mCameraState = " + cameraState);
            CameraLog.error(LOG_TAG, "mMediaSaveManager queue full");
            return;
        }
        recording = true;
        videoMode = true;
        cameraController.setCameraState(3);

        videoPath = null;
        // The capture button stays visible (false) so the user can still stop the recording.
        hideControls(false);
        startRecording();
        // The start time is taken after the muxer and encoders are set up, so setup time does not
        // count toward the clip length.
        recordStartTime = System.currentTimeMillis();
    }

    /**
     * Does nothing unless a recording is running; recordStopTime is read after the muxer has been
     * stopped.
     */
    public void stopVideoCapture() {
        if (!recording) {
            return;
        }
        recording = false;
        captureButton.reset();
        stopRecording();
        recordStopTime = System.currentTimeMillis();
        // Recordings shorter than 1.5 seconds are discarded.
        if (recordStopTime < recordStartTime
                || recordStopTime - recordStartTime < 1500L) {
            ToastHelper.makeInfoText(activity.getApplicationContext(), "录制的视频时长太短！", Toast.LENGTH_SHORT).showToast();
            cameraController.setCameraState(1);
            showControls();
            hideTabs();
            return;
        }
        // A long enough clip leaves capture disabled; the encoder's onStopped callback takes over
        // and shows playback.
        captureButton.setEnableCameraCapture(false);
    }


    /**
     * Marks a photo result as available for the confirm tab.
     */
    public void setPhotoUri(Uri photoUri) {
        hasPhotoUri = true;
        this.photoUri = photoUri;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Each helper is created at most once, so renderers are added to the overlay only once; later
     * calls just rebind the settings, update zoom support and re-run zoom setup.
     */
    public void setupCameraUi(Camera.Parameters params, CameraSettings settings,
                              CameraButtonController.CameraButtonListener buttonListener) {
        if (focusIndicator == null) {
            focusIndicator = new FocusIndicator(activity);
            renderOverlay.addRenderer(focusIndicator);
        }
        if (gestureOverlay == null) {
            gestureOverlay = new CameraButtonController(activity, buttonListener);
        }
        gestureOverlay.bindCameraParameters(settings);
        if (zoomControl == null) {
            zoomControl = new ZoomControl(activity);
            renderOverlay.addRenderer(zoomControl);
        }
        if (gestureHandler == null) {
            gestureHandler = new GestureHandler(activity, this, zoomControl);
            renderOverlay.setGestures(gestureHandler);
        }
        // Pinch zoom in the gesture handler follows what the current camera parameters support.
        gestureHandler.setZoomEnabled(params.isZoomSupported());
        gestureHandler.setRenderOverlay(renderOverlay);
        renderOverlay.requestLayout();
        // The static disableZoom setting skips zoom setup here and in applyCameraParameters.
        if (!CameraSettings.disableZoom) {
            setupZoom(params);
        }
    }

    /**
     * From here on, capture-button events go straight to the controller.
     */
    public void bindCaptureButton() {
        captureButton.setListener(cameraController);
        captureButton.setVisibility(View.VISIBLE);
    }

    public void applyCameraParameters(Camera.Parameters params) {
        if (!CameraSettings.disableZoom) {
            setupZoom(params);
        }
    }

    /**
     * Returns early when zoom is unsupported or setupCameraUi has not yet created zoomControl. The
     * current zoom index must lie inside the ratio list; e.g. index 3 with ten ratios shows the
     * fourth ratio. Each call installs a new ZoomListener.
     */
    public void setupZoom(Camera.Parameters params) {
        if (params == null || !params.isZoomSupported() || zoomControl == null) {
            return;
        }
        maxZoom = params.getMaxZoom();
        zoomRatios = params.getZoomRatios();
        int zoomValue = params.getZoom();
        if (zoomControl != null && zoomRatios != null && zoomValue >= 0 && zoomValue < zoomRatios.size()) {
            zoomControl.setZoomMax(maxZoom);
            zoomControl.setZoomIndex(zoomValue);
            zoomControl.setZoomRatio(zoomRatios.get(params.getZoom()));
            zoomControl.setOnZoomChangeListener(new ZoomListener());
        }
    }

    public void playFlashAnimation() {
        CameraViewUtils.playFlash(flashOverlay);
    }

    /**
     * Does nothing until setupCameraUi has created the gesture handler.
     */
    public void setGesturesEnabled(boolean gesturesEnabled) {
        if (gestureHandler != null) {
            gestureHandler.setEnabled(gesturesEnabled);
        }
    }

    public void onBufferReceived(byte[] buffer, int width, int height, boolean mirror) {

    }

    public void setPreviewSize(int width, int height) {

    }

    /**
     * Taps are dropped while the camera is unavailable; otherwise the controller decides what a
     * tap on the preview does.
     */
    @Override
    public void onSingleTapUp(View view, int x, int y) {
        if (!CameraAvailability.isAvailable()) {
            return;
        }
        cameraController.onPreviewTouch(view, x, y);
    }

    /**
     * Returns true and swallows the back press while the camera is busy; otherwise it lets the
     * activity handle back and returns false.
     */
    public boolean handleBack() {
        if (!cameraController.isCameraIdle()) {
            return true;
        }
        if (activity != null) {
            activity.onBackPressed();
        }
        return false;
    }

    public void setFaceOrientation(int relativeCameraOrientation) {
        if (faceView != null) {
            faceView.setDisplayOrientation(relativeCameraOrientation);
        }
    }

    /**
     * Both return false or do nothing if the capture button was never found.
     */
    public boolean isCapturePressed() {
        return captureButton == null ? false : captureButton.isPressed();
    }

    public void setCaptureEnabled(boolean enable) {
        if (captureButton != null) {
            captureButton.setEnabled(enable);
        }
    }

    public void pressCaptureButton() {
        if (captureButton == null) {
            return;
        }
        // In touch mode a plain requestFocus can fail, so the touch variant is used there before
        // the button is shown pressed.
        if (captureButton.isInTouchMode()) {
            captureButton.requestFocusFromTouch();
        } else {
            captureButton.requestFocus();
        }
        captureButton.setPressed(true);
    }

    public SurfaceTexture getPreviewTexture() {
        return previewGlView.getSurfaceTexture();
    }

    /**
     * May be null between surfaceDestroyed and the next surfaceCreated.
     */
    public SurfaceHolder getPreviewHolder() {
        return previewHolder;
    }

    public void onDetach() {

    }

    /**
     * Reports whether faces are currently shown in the face view, not whether the focus rings are
     * visible.
     */
    @Override
    public boolean isFocusIndicatorShowing() {
        return faceView != null && faceView.hasFaces();
    }

    public void pauseFaceDetection() {
        if (faceView != null) {
            faceView.clear();
        }
    }

    @Override
    public void clearFocusIndicator() {

        // Hides both focus rings; any running ring animations are not cancelled here.
        Log.d(LOG_TAG, "[clearFocus]");
        focusCircleSmall.setVisibility(View.INVISIBLE);
        focusCircleBig.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAutoFocusBegin() {
        if (faceView != null) {
            faceView.pause();
        }
    }

    @Override
    public void onAutoFocusAbort() {
        if (faceView != null) {
            faceView.resume();
        }
    }

    @Override
    public void setFocusPosition(int x, int y) {
        Log.d(LOG_TAG, "[setFocusPosition] x:" + x + " y:" + y);
        // focusIndicator exists only after setupCameraUi, so this must not be called earlier.
        focusIndicator.setPosition(x, y);
        FrameLayout.LayoutParams focusCircleBigLayoutParams = (FrameLayout.LayoutParams) focusCircleBig.getLayoutParams();
        // The margin puts the ring's top-left corner half its size before the tap; e.g. a 120 px
        // ring tapped at x 500 gets a left margin of 440. Before the first layout the width is 0
        // and the corner lands on the tap point.
        focusCircleBigLayoutParams.setMargins(x - focusCircleBig.getWidth() / 2, y - focusCircleBig.getHeight() / 2, 0, 0);
        focusCircleBig.setLayoutParams(focusCircleBigLayoutParams);
        focusCircleBig.setVisibility(View.VISIBLE);
        AnimatorSet bigAnimationSet = new AnimatorSet();

        ObjectAnimator focusCircleBigScaleXAnimation1 =
                ObjectAnimator.ofFloat(focusCircleBig, "scaleX", 2.0f, 1.0f);
        focusCircleBigScaleXAnimation1.setDuration(100);
        ObjectAnimator focusCircleBigScaleYAnimation1 =
                ObjectAnimator.ofFloat(focusCircleBig, "scaleY", 2.0f, 1.0f);
        focusCircleBigScaleYAnimation1.setDuration(100);
        ObjectAnimator focusCircleSmallAlphaAnimation1 =
                ObjectAnimator.ofFloat(focusCircleSmall, "alpha", 0f, 1.0f);
        focusCircleSmallAlphaAnimation1.setDuration(100);

        ObjectAnimator focusCircleSmallAlphaAnimation2 =
                ObjectAnimator.ofFloat(focusCircleSmall, "alpha", 1.0f, 1.0f);
        focusCircleSmallAlphaAnimation2.setDuration(100);

        ObjectAnimator circleBigRotateAnimation =
                ObjectAnimator.ofFloat(focusCircleBig, "rotation", 0f, 100f, 90.0f);
        circleBigRotateAnimation.setDuration(300);
        ObjectAnimator rotateHoldAlphaAnim = ObjectAnimator.ofFloat(focusCircleSmall, "alpha", 1.0f, 1.0f);
        rotateHoldAlphaAnim.setDuration(500);
        ObjectAnimator flickerAnim = ObjectAnimator.ofFloat(focusCircleBig, "alpha", 1.0f, 0.2f,
                0.7f, 0.2f, 0.7f);
        flickerAnim.setDuration(4000);

        // Every Builder call is relative to the play() animator, so once the 100 ms scale-in and
        // fade end, the hold, the 300 ms rotation, the 500 ms hold and the 4000 ms flicker all
        // start together; the whole set ends after 4100 ms.
        bigAnimationSet.play(focusCircleBigScaleXAnimation1).with(focusCircleBigScaleYAnimation1).with(focusCircleSmallAlphaAnimation1).before
                (focusCircleSmallAlphaAnimation2).before(circleBigRotateAnimation).before(rotateHoldAlphaAnim).before(flickerAnim);

        bigAnimationSet.start();
        // Adding the listener just after start still catches the end, which hides the big ring.
        bigAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                focusCircleBig.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        FrameLayout.LayoutParams focusCircleSmallLayoutParams =
                (FrameLayout.LayoutParams) focusCircleSmall.getLayoutParams();
        // Same centring rule as for the big ring, using the small ring's own size.
        focusCircleSmallLayoutParams.setMargins(x - focusCircleSmall.getWidth() / 2,
                y - focusCircleSmall.getHeight() / 2, 0, 0);
        focusCircleSmall.setLayoutParams(focusCircleSmallLayoutParams);
        focusCircleSmall.setVisibility(View.VISIBLE);

        AnimatorSet circleSmallAnimation = new AnimatorSet();
        ObjectAnimator smallCircleXAnimation1 =
                ObjectAnimator.ofFloat(focusCircleSmall, "scaleX", 2.0f, 1.0f);
        smallCircleXAnimation1.setDuration(100);
        ObjectAnimator smallCircleYAnimation1 =
                ObjectAnimator.ofFloat(focusCircleSmall, "scaleY", 2.0f, 1.0f);
        smallCircleYAnimation1.setDuration(100);
        ObjectAnimator circleSmallAlphaAnimation1 =
                ObjectAnimator.ofFloat(focusCircleSmall, "alpha", 0f, 1.0f);
        circleSmallAlphaAnimation1.setDuration(100);
        ObjectAnimator focusAlphaAnim = ObjectAnimator.ofFloat(focusCircleSmall, "alpha", 0.9f, 1.0f);
        focusAlphaAnim.setDuration(300);
        ObjectAnimator smallCircleXAnimation2 =
                ObjectAnimator.ofFloat(focusCircleSmall, "scaleX", 1.0f, 0.7f, 0.8f);
        smallCircleXAnimation2.setDuration(200);
        ObjectAnimator smallCircleYAnimation2 =
                ObjectAnimator.ofFloat(focusCircleSmall, "scaleY", 1.0f, 0.7f, 0.8f);
        smallCircleYAnimation2.setDuration(200);
        AnimatorSet smallCircleAnimation2 = new AnimatorSet();
        smallCircleAnimation2.play(smallCircleXAnimation2).with(smallCircleYAnimation2);

        ObjectAnimator focusAlphaAnim2 = ObjectAnimator.ofFloat(focusCircleSmall, "alpha", 1f, 0.9f, 1.0f);
        focusAlphaAnim2.setDuration(300);
        ObjectAnimator smallCircleXAnimation3 =
                ObjectAnimator.ofFloat(focusCircleSmall, "scaleX", 0.8f, 1.2f, 1.0f);
        smallCircleXAnimation3.setDuration(200);
        ObjectAnimator smallCircleYAnimation3 =
                ObjectAnimator.ofFloat(focusCircleSmall, "scaleY", 0.8f, 1.2f, 1.0f);
        smallCircleYAnimation3.setDuration(200);
        AnimatorSet smallCircleAnimation3 = new AnimatorSet();
        smallCircleAnimation3.play(smallCircleXAnimation3).with(smallCircleYAnimation3);
        ObjectAnimator flickerAnim1 = ObjectAnimator.ofFloat(focusCircleSmall, "alpha", 1f,
                0.3f, 1f, 0.3f, 1f);
        flickerAnim1.setDuration(4000);

        // As with the big ring, all before() targets run together after the 100 ms scale-in, so
        // the 300 ms fades, the two 200 ms scale pulses and the 4000 ms flicker overlap; the set
        // ends at 4100 ms and then hides the small ring.
        circleSmallAnimation.play(smallCircleXAnimation1).with(smallCircleYAnimation1).with
                (circleSmallAlphaAnimation1).before(focusAlphaAnim).before
                (smallCircleAnimation2).before(focusAlphaAnim2).before
                (smallCircleAnimation3).before(flickerAnim1);
        circleSmallAnimation.start();
        circleSmallAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                focusCircleSmall.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Focus start, success and failure only log; the visible focus feedback comes from
     * setFocusPosition.
     */
    @Override
    public void showFocusStart() {
        Log.d(LOG_TAG, "[onFocusStarted]");
    }

    @Override
    public void showFocusSuccess(boolean success) {
        Log.d(LOG_TAG, "[onFocusSucceeded]");
    }

    @Override
    public void showFocusFail(boolean success) {
        Log.d(LOG_TAG, "[onFocusFailed]");
    }

    /**
     * Every detection callback shows one of two toasts, depending on whether the array holds any
     * face; a null array counts as no faces.
     */
    @Override
    public void onFacesDetected(Camera.Face[] faces, CameraApi.CameraProxy camera) {
        Log.d(LOG_TAG, "[onFaceDetection] faces = " + faces + ", length = "
                + (faces == null ? 0 : faces.length));
        if (faces != null && faces.length > 0) {
            ToastHelper.makeInfoText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.camera_tips_find_faces),
                    Toast.LENGTH_SHORT).showToast();
        } else {
            ToastHelper.makeInfoText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.camera_tips_find_no_faces),
                    Toast.LENGTH_SHORT).showToast();
        }
    }

    /**
     * Shows the same face-found or no-face toast as onFacesDetected for each frame, judged by
     * faceCount.
     */
    @Override
    public void onPreviewFrame(byte[] data, CameraApi.CameraProxy camera, int faceCount) {
        CameraLog.info(LOG_TAG, "[onPreviewFrame] data.length = " + data.length + ", camera = "
                + camera + ", faceCount = " + faceCount);
        if (faceCount > 0) {
            ToastHelper.makeInfoText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.camera_tips_find_faces),
                    Toast.LENGTH_SHORT).showToast();
        } else {
            ToastHelper.makeInfoText(activity.getApplicationContext(),
                    activity.getResources().getString(R.string.camera_tips_find_no_faces),
                    Toast.LENGTH_SHORT).showToast();
        }
    }

    /**
     * Passes zoom gestures on to the controller, which returns the index it actually applied; the
     * displayed ratio is looked up from the list stored by setupZoom.
     */
    private class ZoomListener implements ZoomControl.ZoomChangeListener {
        @Override
        public void onZoomValueChanged(int value) {
            CameraLog.debug(LOG_TAG, "[onZoomValueChanged] index = " + value);
            int index = cameraController.applyZoom(value);
            if (zoomControl != null) {
                zoomControl.setZoomRatio(zoomRatios.get(index));
            }
        }

        @Override
        public void onZoomStart() {
            // Tells the focus indicator a zoom gesture is running and clears the flag when it
            // ends.
            if (focusIndicator != null) {
                focusIndicator.setZooming(true);
            }
        }

        @Override
        public void onZoomEnd() {
            if (focusIndicator != null) {
                focusIndicator.setZooming(false);
            }
        }
    }

    /**
     * Only logs surface events; the video display is attached in playVideo and again in
     * onPrepared.
     */
    SurfaceHolder.Callback videoSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(LOG_TAG, 2, "surfaceCreated ");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(LOG_TAG, 2, "surfaceDestroyed ");
            }
        }
    };


    /**
     * Keeps previewHolder and the controller in step with the GL preview surface; surfaceLock
     * keeps the create and destroy updates from overlapping.
     */
    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            CameraLog.debug(LOG_TAG, "[surfaceCreated] + BEGIN");
            previewHolder = holder;
            synchronized (surfaceLock) {
                previewHolder = holder;
                // The controller learns the preview surface is ready, and the shade view is shown
                // with it.
                cameraController.onPreviewUiReady();
                shadeView.setVisibility(View.VISIBLE);
            }
            CameraLog.debug(LOG_TAG, "[surfaceCreated] + END");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            CameraLog.debug(LOG_TAG, "[surfaceChanged] + BEGIN");
            CameraLog.info(LOG_TAG, "surfaceChanged:" + holder + ", format = " + format
                    + ", width = " + width + ", height = " + height);
            CameraLog.debug(LOG_TAG, "[surfaceChanged] + END");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            CameraLog.debug(LOG_TAG, "[surfaceDestroyed] + BEGIN");
            synchronized (surfaceLock) {
                // The callback stays registered, so a recreated surface reports again.
                previewHolder = null;
                // The controller is told after the holder is cleared, inside the same lock.
                cameraController.onPreviewUiDestroyed();
            }
            CameraLog.debug(LOG_TAG, "[surfaceDestroyed] + END");
        }

    }

    /**
     * Plays the last recording on the video surface. A missing or empty file shows a toast and
     * stops; otherwise the previous player is released, a new one gets the prepared and completion
     * listeners, and failures while attaching the display or starting are only logged.
     */
    protected void playVideo() {
        if (Logger.isDebugEnabled()) {
            Logger.debug(LOG_TAG, 2, "playVideo mVideoPath:" + videoPath);
        }
        if (!FileUtils.hasContent(videoPath)) {
            ToastHelper.makeInfoTextResource(activity.getApplicationContext(),
                    R.string.photo_preview_shortvideo_no_exits, Toast.LENGTH_SHORT).showToast();
            return;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = new PlayerController();
        mediaPlayer.setPreparedListener(mediaPreparedListener);
        mediaPlayer.setCompletionListener(mediaCompletionListener);

        if (mediaPlayer.open(videoPath, 0)) {

            try {
                // The surface is made visible before setDisplay so the player gets its holder.
                videoSurfaceView.setVisibility(View.VISIBLE);
                mediaPlayer.setDisplay(videoSurfaceView.getHolder());
                mediaPlayer.start(true);
            } catch (Throwable e) {
                Logger.error(LOG_TAG, 2, "mMediaPlayer.setDisplay exception : ", e);
            }
        } else {
            ToastHelper.makeInfoText(activity.getApplicationContext(), "播放视频失败！", Toast.LENGTH_SHORT).showToast();
        }

    }

    /**
     * Attaches the display and swaps the preview frame for the video surface once the player is
     * ready. It does nothing if the result tabs are already hidden, and shows a toast if the
     * surface is not valid.
     */
    private VideoPlayer.OnPreparedListener mediaPreparedListener = new VideoPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(VideoPlayer player) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(LOG_TAG, 2, "mMediaPlayer onPrepared: ");
            }
            if (tabCloseButton.getVisibility() != View.VISIBLE) {
                return;
            }

            SurfaceHolder holder = videoSurfaceView.getHolder();
            if (holder == null || !holder.getSurface().isValid()) {
                ToastHelper.makeInfoTextResource(activity.getApplicationContext(),
                        R.string.photo_preview_create_video_failed, Toast.LENGTH_SHORT).showToast();
                return;
            }
            player.setDisplay(holder);
            previewFrame.setVisibility(View.INVISIBLE);
            videoSurfaceView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Completion is only logged; nothing changes on screen.
     */
    private VideoPlayer.CompletionListener mediaCompletionListener = new VideoPlayer.CompletionListener() {
        @Override
        public void onCompletion(VideoPlayer player) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(LOG_TAG, 2, "mMediaPlayer onCompletion: ");
            }
        }
    };

    /**
     * Non-null only between a successful startRecording and stopRecording.
     */
    private VideoMuxer videoMuxer;
    private boolean recording;

    /**
     * Updated by sizeChangedListener; stays 0 until the first size report.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    private Matrix transformMatrix = null;
    /**
     * Kept at 1 or above by setAspectRatio.
     */
    private float aspectRatio = 4f / 3f;

    private final Object surfaceLock = new Object();
    private long recordStartTime;
    private long recordStopTime;

    /**
     * Builds a fresh muxer with one video and one audio encoder at the preview size. Any failure
     * clears the recording state, returns the state to 1 and brings back the controls.
     */
    private void startRecording() {
        if (Logger.isDebugEnabled()) {
            Logger.info(LOG_TAG, 2, "startRecording:");
        }
        try {
            videoMuxer = new VideoMuxer(".mp4");
            if (Logger.isDebugEnabled()) {
                Logger.info(LOG_TAG, 2, "startRecording mPreviewWidth:" + previewWidth
                        + " mPreviewHeight:" + previewHeight);
            }
            int width = previewWidth;
            int height = previewHeight;
            int min = Math.min(previewWidth, previewHeight);
            // Scale down so that the shorter side is at most 720 pixels.
            if (min > 720) {
                width = width * 720 / min;
                height = height * 720 / min;
                if (Logger.isDebugEnabled()) {
                    Logger.info(LOG_TAG, 2, "startRecording width:" + width + " height:" + height);
                }
            }
            // The encoders register themselves with the muxer.
            new VideoEncoder(videoMuxer, encoderListener,
                    width, height);
            new AudioEncoder(videoMuxer, encoderListener);
            // The muxer is prepared before it is started.
            videoMuxer.prepare();
            videoMuxer.start();
        } catch (Throwable e) {
            // Any setup failure ends the recording and returns the controls to the idle state.
            Log.e(LOG_TAG, "startCapture:", e);
            recording = false;
            videoMuxer = null;
            cameraController.setCameraState(1);
            showControls();
            ToastHelper.makeInfoText(activity.getApplicationContext(), "录制视频失败！", Toast.LENGTH_SHORT).showToast();
        }
    }

    /**
     * The output path is read before the muxer is stopped, and the muxer is then dropped, so a
     * second call does nothing.
     */
    private void stopRecording() {
        if (Logger.isDebugEnabled()) {
            Logger.info(LOG_TAG, 2, "stopRecording:mMuxer=" + videoMuxer);
        }
        if (videoMuxer != null) {
            videoPath = videoMuxer.getOutputPath();
            videoMuxer.stop();
            videoMuxer = null;
        }
    }

    /**
     * Links the encoders to the GL preview: once the video encoder is prepared, the GL view gets
     * it, and on stop it is detached; a clip long enough to keep then leads to playback.
     */
    private final MediaEncoder.EncoderListener encoderListener = new MediaEncoder.EncoderListener() {

        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (Logger.isDebugEnabled()) {
                Logger.info(LOG_TAG, 2, "onPrepared:encoder=" + encoder);
            }
            if (encoder instanceof VideoEncoder) {
                previewGlView.setVideoEncoder((VideoEncoder) encoder);
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (Logger.isDebugEnabled()) {
                Logger.info(LOG_TAG, 2, "onStopped:encoder=" + encoder + " path:" + videoPath);
            }
            if (encoder instanceof VideoEncoder) {
                previewGlView.setVideoEncoder(null);
            }
            // Uses the same 1.5 second rule as stopVideoCapture, so rejected clips never reach
            // playback.
            if (recordStopTime < recordStartTime
                    || recordStopTime - recordStartTime < 1500L) {
                return;
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // After 1 second the activity is checked again; if the file exists, the camera preview
            // stops, the result tabs show, the capture button and preview hide, and the clip
            // plays, otherwise a failure toast is shown.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        Logger.info(LOG_TAG, 1, "onVideoCaptured isFinishing");
                        return;
                    }
                    if (videoPath != null && FileUtils.fileExists(videoPath)) {
                        Logger.info(LOG_TAG, 1, "onVideoCaptured do");
                        cameraController.stopPreview();
                        showTabs();
                        captureButton.setVisibility(View.INVISIBLE);
                        previewFrame.setVisibility(View.INVISIBLE);
                        playVideo();
                    } else {
                        Logger.info(LOG_TAG, 1, "onVideoCaptured failure");
                        ToastHelper.makeInfoText(BaseApplication.getContext().getApplicationContext(), "录制视频失败！", Toast.LENGTH_SHORT).showToast();
                    }
                }
            }, 1000);
        }
    };
}
