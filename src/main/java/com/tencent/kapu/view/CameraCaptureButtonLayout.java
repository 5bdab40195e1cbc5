/*
 * Combines a capture button and a circular progress ring: a tap takes a photo and a hold records
 * video. On touch down a delayed message starts a grow animation. If the finger is still down when
 * that animation ends, recording starts and progress is polled every 50 ms until release or the
 * maximum duration. Release then sends either the stop message or the photo message. Every step
 * runs through one Handler that switches on message codes. The steps share the flags
 * shortVideoShot, actionUp, touchDown and isOver, and functionFlag selects which gestures are
 * active.
 */
package com.tencent.kapu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.util.DisplayUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.camera.util.CameraAvailability;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <ul>
 * <p>介绍:可拍摄的按钮，长按拍摄视频，点击拍摄照片<br>
 * </p>
 * <p>功能：
 * 1、支持自定拍摄进度interceptor<br>
 * 2、支持长按以及点击事件监听<br>
 * </p>
 */
public class CameraCaptureButtonLayout extends RelativeLayout {

    /**
     * The touch listener is attached to this button, not to the layout.
     */
    public ImageView captureButton;

    private TextView recordTimeTips;

    private CircleProgress captureProgress;

    private ImageView blueCaptureButton;

    private TextView enterRecordTips;

    private View controlView;

    /**
     * Base sizes in pixels; applyScale multiplies them during the grow animation.
     */
    private int buttonSize = DisplayUtil.dpToPx(BaseApplication.getContext(), 64);
    private int progressSize = DisplayUtil.dpToPx(BaseApplication.getContext(), 80);

    //拍摄状态, 可触发短视频录制
    AtomicBoolean shortVideoShot = new AtomicBoolean(false);

    //抬起动画
    AtomicBoolean actionUp = new AtomicBoolean(false);

    /**
     * 拍摄最大时长
     */
    private float maxDuration = 30 * 1000f;

    /**
     * 短视频开始录制时间戳
     */
    private long captureStartTimeStamp = 0;

    /**
     * 缩放动画
     */
    private ValueAnimator scaleAnimator = null;

    /**
     * 渐隐动画
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);

    /**
     * When set, it draws the progress and decides when recording ends, replacing the built-in
     * time-based progress.
     */
    private CaptureProgressInterceptor progressInterceptor;

    /**
     * Set once progress reaches the limit; while true every touch is rejected until reset clears
     * it.
     */
    private boolean isOver = false;

    // 按下事件屏蔽开关
    private boolean touchBlocked = false;

    /**
     * Marks a press in progress so that handleTouchUp acts at most once per press.
     */
    private boolean touchDown = false;

    private boolean enableCameraCapture = true;

    private CaptureListener listener;

    //1 表示 长按拍照 和 点击拍照，2 表示只支持点击拍照，3 表示只支持长按拍照
    private int functionFlag = 1;

    private boolean dispatchEnabled = true;

    public CameraCaptureButtonLayout(Context context) {
        super(context);
        initViews();
    }

    public CameraCaptureButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * 触摸事件监听
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(Logger.isDebugEnabled()) {
                Logger.debug("CameraCaptureLayout", 2, "touch action:" + (event.getAction() & MotionEvent.ACTION_MASK)
                        + ", shortVideoShot:" + shortVideoShot.get() + ", actionUp:" + actionUp.get() + ", isOver:" + isOver
                        + " isEnableCameraCapture:" + enableCameraCapture
                );
            }
            if (!enableCameraCapture) {
                return false;
            }

            // Empty hook that subclasses can override; it runs for every event once capture is
            // enabled, even when isOver then rejects the event.
            onTouchBegin();

            if (isOver) {
                return false;
            }

            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (touchBlocked) {
                        return false;
                    }
                    // Only the modes that allow long press arm the delayed start; in mode 2 a
                    // press just sets touchDown.
                    if (functionFlag == 3 || functionFlag == 1) {
                        actionUp.set(false);
                        // The 100 ms delay separates tap from hold: an up before it fires removes
                        // message 1 in handleTouchUp.
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    touchDown = true;
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleTouchUp();
                    return true;
            }
            return false;
        }
    };

    public void onTouchBegin() {

    }

    /**
     * The no-argument constructor binds this Handler to the looper of the thread that creates the
     * view. Codes: 1 starts the animation, 2 starts recording, 3 stops it, 4 takes a photo, 5
     * polls progress and 6 resets.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(Logger.isDebugEnabled()) {
                Logger.debug("CameraCaptureLayout", 2, "handleMessage what:" + msg.what + ", shortVideoShot:" + shortVideoShot.get()
                );
            }
            switch (msg.what) {
                case 1:
                    startCaptureAnimation();
                    break;

                case 2:
                    if (listener!=null) {
                        listener.onRecordStart();
                    }
                    break;

                case 3:
                    // A stop only acts while recording, so a repeated stop is ignored.
                    if (shortVideoShot.get()) {
                        if (listener!=null) {
                            listener.onRecordStop();
                        }
                        shortVideoShot.set(false);
                        resetUi();
                    }
                    break;

                case 4:
                    // When the camera is unavailable the photo is skipped and the UI is not reset
                    // either.
                    if (!CameraAvailability.isAvailable()) {
                        return;
                    }
                    if (listener!=null) {
                        listener.onPhotoTaken();
                    }
                    resetUi();
                    break;

                case 5:
                    // Re-posts itself every 50 ms, and the loop ends once shortVideoShot is false
                    // or handleTouchUp removes pending 5s.
                    if (shortVideoShot.get()) {
                        updateProgress();
                        sendEmptyMessageDelayed(5, 50);
                    }
                    break;
                case 6:
                    reset();
                    break;
            }
        }
    };

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.activity_camera_capture_layout, this, true);
        controlView = findViewById(R.id.camera_control);

        recordTimeTips = (TextView) findViewById(R.id.camera_record_time_tips);
        enterRecordTips = (TextView) findViewById(R.id.camera_enter_record_tips);

        captureProgress = (CircleProgress) findViewById(R.id.camera_capture_anim);
        captureButton = (ImageView) findViewById(R.id.camera_btn_capture);
        blueCaptureButton = (ImageView) findViewById(R.id.camera_btn_capture_blue);

        captureButton.setOnTouchListener(touchListener);
        captureButton.setEnabled(true);

        // Both rings are fully opaque: a white track with a yellow foreground.
        captureProgress.setColors(100, getResources().getColor(R.color.white), 100, getResources().getColor(R.color.circle_progerss_yellow));
        captureProgress.setStrokeWidth(2);
    }

    public void setListener(CaptureListener listener) {
        this.listener = listener;
    }

    public void setCaptureButtonProgressInterceptor(CaptureProgressInterceptor interceptor) {
        this.progressInterceptor = interceptor;
    }



    /**
     * 设置功能
     * @param flag
     *  1 表示 长按拍照 和 点击拍照，
     *  2 表示只支持点击拍照，
     *  3 表示只支持长按拍照
     */
    public void setFunctionFlag(int flag) {
        this.functionFlag = flag;
    }


    /**
     * 播放缩放动画, 以view中心为缩放中心.
     *
     * @param view             view
     * @param animationListener 动画监听, 可为空
     */
    public void playScaleAnimation(final View view, float fromX, float toX, float fromY, float toY, int duration, final Animation.AnimationListener animationListener) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setFillAfter(true);
        if(animationListener != null){
            scaleAnimation.setAnimationListener(animationListener);
        }
        view.startAnimation(scaleAnimation);
    }


    /**
     * The blue button scales in while a 400 ms animator drives applyScale from 1 to 1.2. What
     * happens at the end depends on whether the finger was lifted meanwhile.
     */
    @TargetApi(11)
    private void startCaptureAnimation() {
        blueCaptureButton.setVisibility(VISIBLE);
        playScaleAnimation(blueCaptureButton, 0.1f, 1f, 0.1f, 1.2f, 400, null);

        scaleAnimator = ValueAnimator.ofFloat(1f, 1.2f);
        scaleAnimator.setDuration(400);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                applyScale(value);
            }
        });

        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(Logger.isDebugEnabled()) {
                    Logger.debug("CameraCaptureLayout", 2, "scaleAnimator start!");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(Logger.isDebugEnabled()) {
                    Logger.debug("CameraCaptureLayout", 2, "scaleAnimator end, shortVideoShot:" + shortVideoShot.get() + ", mActionUpAnimator:" + actionUp.get());
                }

                // Still held: set the recording flag, notify the listener, stamp the start time
                // and begin the progress loop.
                if (!actionUp.get()) {
                    shortVideoShot.set(true);
                    handler.sendEmptyMessage(2);
                    captureStartTimeStamp = System.currentTimeMillis();

                    // 开始拍摄刷新progress
                    handler.sendEmptyMessage(5);
                } else {
                    // Lifted: handleTouchUp's cancel also leads here, because cancelling an
                    // Animator delivers onAnimationEnd after onAnimationCancel, so the button is
                    // restored to normal size.
                    blueCaptureButton.setVisibility(GONE);
                    cancelAnimations();
                    applyScale(1f);
                }

                // Cleared so that the next press starts from a clean state.
                actionUp.set(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(Logger.isDebugEnabled()) {
                    Logger.debug("CameraCaptureLayout", 2, "scaleAnimator cancel!");
                }
            }
        });
        scaleAnimator.start();
    }


    /**
     * Scales both views around the centre and rotates the button in proportion to the scale.
     * Example: at 1.2 both sizes grow by 20% and the rotation is (1.2 - 1) / 0.2 * 180 = 180
     * degrees; at 1 it is 0.
     */
    private void applyScale(float value) {
        RelativeLayout.LayoutParams captureParams = (RelativeLayout.LayoutParams) captureButton.getLayoutParams();
        captureParams.width = (int) (buttonSize * value);
        captureParams.height = (int) (buttonSize * value);
        captureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        captureButton.setLayoutParams(captureParams);

        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) captureProgress.getLayoutParams();
        progressParams.width = (int) (progressSize * value);
        progressParams.height = (int) (progressSize * value);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        captureProgress.setLayoutParams(progressParams);

        captureButton.setRotation((int) ((value - 1f) / 0.2f * 180));
    }

    @TargetApi(11)
    private void cancelAnimations() {
        if (blueCaptureButton != null) {
            // The listener is detached before clearing so that no callback runs on a view
            // animation that is being thrown away.
            Animation anim = blueCaptureButton.getAnimation();
            if (anim != null) {
                anim.cancel();
                anim.setAnimationListener(null);
            }
            blueCaptureButton.clearAnimation();
        }
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
    }

    /**
     * Restores only the visuals; recording and touch flags are left as they are.
     */
    private void resetUi() {
        applyScale(1f);
        captureProgress.setProgress(0);
        recordTimeTips.setText("");
        captureButton.setEnabled(true);
        captureButton.setVisibility(VISIBLE);
        blueCaptureButton.setVisibility(GONE);
    }

    /**
     * Restores the visuals and all state flags, including isOver and enableCameraCapture, so the
     * button accepts touches again.
     */
    public void reset() {
        resetUi();

        actionUp.set(false);
        shortVideoShot.set(false);

        captureStartTimeStamp = 0;
        isOver = false;
        touchDown = false;
        enableCameraCapture = true;
    }

    public long getCaptureVideoStartTimeStamp() {
        return captureStartTimeStamp;
    }

    /**
     * 更新progress
     */
    private void updateProgress() {
        if (progressInterceptor != null) {
            isOver = progressInterceptor.interceptProgress(recordTimeTips, captureProgress, captureStartTimeStamp, maxDuration);
        } else {
            long duration = System.currentTimeMillis() - captureStartTimeStamp;
            isOver = duration >= maxDuration;
            int percent = isOver ? 100 : (int) (duration / maxDuration * 100);
            String timeTips = (int) duration / 1000 + "秒";

            captureProgress.setProgress(percent);

            if(Logger.isDebugEnabled()) {
                Logger.debug("CameraCaptureLayout", 2, "updateProgress percent:" + percent + ", time:" + timeTips
                );
            }
        }

        // Reaching the limit ends recording as if the finger were lifted; the later real up is
        // then ignored because touchDown is already false.
        if (isOver) {
            handleTouchUp();
        }
    }

    public void setEnableCameraCapture(boolean enableCameraCapture) {
        this.enableCameraCapture = enableCameraCapture;
    }

    public void setMaxDuration(float duration) {
        maxDuration = duration;
    }

    /**
     * The touchDown guard makes this run once per press, whether it is triggered by the up event
     * or by the time limit.
     */
    private void handleTouchUp() {
        if (!touchDown) {
            return;
        }

        if (functionFlag == 3 || functionFlag == 1) {
            actionUp.set(true);

            // Stops the progress loop before anything else so that no further updates follow the
            // release.
            handler.removeMessages(5);

            cancelAnimations();

            if (shortVideoShot.get()) {
                handler.sendEmptyMessage(3);
            } else {
                // Dropping the pending start keeps a tap from turning into a recording. A tap
                // gives a photo in mode 1, and in mode 3 it does nothing.
                handler.removeMessages(1); // 移除非长按
                if (functionFlag == 1) {
                    handler.sendEmptyMessage(4);//拍照
                }
            }
        } else if (functionFlag == 2) {
            // In tap-only mode every release takes a photo, however long the press lasted.
            handler.sendEmptyMessage(4);//只支持点击拍照
        }

        touchDown = false;
    }

    /**
     * onPressChanged comes from drawableStateChanged, and the other three methods come from the
     * Handler.
     */
    public interface CaptureListener {

        void onPhotoTaken();

        void onRecordStart();

        void onRecordStop();

        void onPressChanged(boolean pressed);
    }

    /**
     * Must draw the tips and progress itself and return true when recording should stop.
     */
    public interface CaptureProgressInterceptor {
        boolean interceptProgress(TextView recordTimeTips,  CircleProgress captureProgress, long timeStamp, float maxDuration);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When dispatchEnabled is false, all touches for this layout and its children are refused.
        if(dispatchEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * Last reported pressed state, so that only real transitions reach the listener.
     */
    private boolean wasPressed = false;
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        if (pressed != wasPressed) {
            if (!pressed) {
                // A release is reported through post, after the current state change finishes,
                // while a press is reported at once.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyPressed(pressed);
                    }
                });
            } else {
                notifyPressed(pressed);
            }
            wasPressed = pressed;
        }
    }

    private void notifyPressed(boolean pressed) {
        if (listener != null) {
            listener.onPressChanged(pressed);
        }
    }
}
