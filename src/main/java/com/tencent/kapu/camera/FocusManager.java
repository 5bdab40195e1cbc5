/*
 * Runs tap-to-focus and capture-time focus as a state machine held in focusState: 0 idle, 1
 * focusing, 2 capture waiting for a result, 3 focused, 4 failed. Taps and capture calls move the
 * state, onAutoFocusResult feeds results in, and each change is pushed to FocusCallbacks as
 * indicator updates and to FocusTarget as focus events. Tap points in preview pixels become
 * Camera.Area rectangles through an inverted orientation and mirror matrix, which exists only once
 * a non-zero preview size is set; until then most entry points return early. Handler message 0,
 * sent with a 3000 ms delay, later cancels a shown result and reports completion.
 */
package com.tencent.kapu.camera;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.kapu.camera.compat.ExifHelper;
import com.tencent.kapu.camera.settings.CameraSettings;
import com.tencent.kapu.camera.util.CameraAvailability;
import com.tencent.kapu.camera.util.CameraLog;

import java.util.ArrayList;
import java.util.List;

public class FocusManager
{
    private static final String TAG = "d";
    private CameraSettings camera;
    private FocusCallbacks callbacks;
    /**
     * Gates notifyFocusStart and notifyFocusEnd; when false, neither touches focusStarted or the
     * target.
     */
    private boolean continuousFocusSupported;
    private int displayOrientation;
    private boolean focusAreaSupported;
    private boolean focusStarted = false;
    FocusTarget target;
    /**
     * Lazily created single-entry lists of weight-1 areas; the Rect inside is rewritten in place
     * on each tap, and the getters return these same lists.
     */
    private List<Object> focusAreas;
    private String focusMode;
    private String forcedFocusMode;
    private Handler handler;
    private boolean halfPressed;
    private boolean initialized;
    private Matrix matrix;
    private List<Object> meteringAreas;
    private boolean meteringAreaSupported;
    private boolean mirror;
    private Camera.Parameters parameters;
    private int focusState = 0;
    private final Rect previewRect = new Rect(0, 0, 0, 0);
    /**
     * True while the areas are at their default and false after a tap. It makes getFocusMode use
     * the settings mode, makes notifyFocusState clear the indicator in state 0, and stops the 3000
     * ms timeout after a result.
     */
    private boolean reset;

    public FocusManager(CameraSettings settings, Camera.Parameters parameters, FocusTarget target, boolean mirror, Looper looper, FocusCallbacks callbacks)
    {
        this.handler = new FocusHandler(looper);
        this.matrix = new Matrix();
        this.camera = settings;
        // setMirror runs before setParameters so that area support is decided with the mirror flag
        // already set; a later setMirror call alone does not revisit that decision.
        setMirror(mirror);
        setParameters(parameters);
        this.target = target;
        this.reset = true;
        this.callbacks = callbacks;
    }

    public void setParameters(Camera.Parameters parameters)
    {
        if (parameters == null) {
            return;
        }
        this.parameters = parameters;
        // With mirroring, both area kinds are off and needsAutoFocus returns false, so a mirrored
        // camera gets no tap areas and no autofocus cycle.
        if (this.mirror)
        {
            this.focusAreaSupported = false;
            this.meteringAreaSupported = false;
        }
        else
        {
            this.focusAreaSupported = CameraAvailability.isFocusAreaSupported(parameters);
            this.meteringAreaSupported = CameraAvailability.isMeteringAreaSupported(parameters);
        }
        this.continuousFocusSupported = CameraAvailability.isAutoExposureLockSupported(this.parameters) || CameraAvailability.isAutoWhiteBalanceLockSupported(this.parameters);
    }

    public void setPreviewSize(int width, int height)
    {
        // Only a real size change rebuilds the matrix; two calls with 1080x1920 rebuild it once.
        if ((this.previewRect.width() != width) || (this.previewRect.height() != height)) {
            setPreviewRect(new Rect(0, 0, width, height));
        }
    }

    public void setPreviewRect(Rect rect)
    {
        if (!this.previewRect.equals(rect))
        {
            this.previewRect.set(rect);
            updateMatrix();
        }
    }

    public Rect getPreviewRect()
    {
        return new Rect(this.previewRect);
    }

    public void setMirror(boolean mirror)
    {
        this.mirror = mirror;
        updateMatrix();
    }

    public void setDisplayOrientation(int orientation)
    {
        this.displayOrientation = orientation;
        updateMatrix();
    }

    private void updateMatrix()
    {
        // A zero-sized rect leaves the old matrix and the initialized flag unchanged.
        if ((this.previewRect.width() == 0) || (this.previewRect.height() == 0)) {
            return;
        }
        Matrix driverToPreview = new Matrix();
        CameraAvailability.prepareMatrix(driverToPreview, this.mirror, this.displayOrientation, getPreviewRect());
        // The inverse maps preview pixels back into the space prepareMatrix maps from, which is
        // the space calculateFocusArea writes into the areas.
        driverToPreview.invert(this.matrix);
        this.initialized = true;
    }

    private void notifyFocusStart()
    {
        // focusStarted pairs the start and end notifications, so onFocusStateChanged fires only
        // when that flag flips.
        if ((this.continuousFocusSupported) && (!this.focusStarted))
        {
            this.focusStarted = true;
            this.target.onFocusStateChanged();
        }
    }

    private void notifyFocusEnd()
    {
        // No end is reported while a capture waits for focus (state 2), so the started flag stays
        // set through a pending capture.
        if ((this.continuousFocusSupported) && (this.focusStarted) && (this.focusState != 2))
        {
            this.focusStarted = false;
            this.target.onFocusStateChanged();
        }
    }

    public void startFocusIfNeeded()
    {
        if (!this.initialized) {
            return;
        }
        boolean bool = false;
        // States 3 and 4 already hold a result, so no new cycle starts; in that case, or when the
        // mode needs no autofocus, only the start notification is sent.
        if ((needsAutoFocus()) && (this.focusState != 3) && (this.focusState != 4))
        {
            startAutoFocus();
            bool = true;
        }
        if (!bool) {
            notifyFocusStart();
        }
    }

    public void finishFocusIfNeeded()
    {
        if (!this.initialized) {
            return;
        }
        // State 2 is not cancelled, so a pending capture still receives its focus result.
        if ((needsAutoFocus()) && ((this.focusState == 1) || (this.focusState == 3) || (this.focusState == 4))) {
            cancelAutoFocus();
        }
        notifyFocusEnd();
    }

    public void snap()
    {
        CameraLog.info(TAG, "[doSnap] + BEGIN");
        if (!this.initialized)
        {
            CameraLog.warn(TAG, "mInitialized == false, return");
            return;
        }
        CameraLog.warn(TAG, "mFocusState = " + this.focusState);
        // With autofocus in use, a capture during focusing is parked in state 2 for
        // onAutoFocusResult to finish, an idle state tries to finish at once, and a repeat call in
        // state 2 does nothing; otherwise it tries to finish directly.
        if ((needsAutoFocus()) && (this.focusState != 3) && (this.focusState != 4))
        {
            if (this.focusState == 1) {
                this.focusState = 2;
            } else if (this.focusState == 0) {
                tryFinishFocus();
            }
        }
        else
        {
            tryFinishFocus();
        }
        CameraLog.info(TAG, "[doSnap] + END");
    }

    /**
     * focused is true on success. In state 2 the pending snap is finished. In state 1 the result is
     * shown, and after a tap it is reset 3000 ms later. Results arriving in any other state are
     * ignored.
     */
    public void onAutoFocusResult(boolean focused, boolean capturePressed)
    {
        if (this.focusState == 2)
        {
            if (focused) {
                this.focusState = 3;
            } else {
                this.focusState = 4;
            }
            notifyFocusState();
            // tryFinishFocus returns to 0 only when the target is ready; otherwise the result
            // state stays.
            tryFinishFocus();
        }
        else if (this.focusState == 1)
        {
            if (focused) {
                this.focusState = 3;
            } else {
                this.focusState = 4;
            }
            notifyFocusState();
            if (!this.reset) {
                this.handler.sendEmptyMessageDelayed(0, 3000L);
            }
            if (capturePressed) {
                notifyFocusStart();
            }
        }
        else
        {
            int i = this.focusState;
        }
    }

    public void onShutterHalfPress(boolean pressed)
    {
        if (!this.initialized) {
            return;
        }
        // A press while the indicator shows only clears it and leaves halfPressed as it was.
        if (this.callbacks.isFocusIndicatorShowing())
        {
            this.callbacks.clearFocusIndicator();
            return;
        }
        if (this.focusState != 0) {
            return;
        }
        // halfPressed keeps a held press from showing the start indicator again; release shows
        // success. Only state 0 reaches here.
        if ((pressed) && (!this.halfPressed)) {
            this.callbacks.showFocusStart();
        } else if (!pressed) {
            this.callbacks.showFocusSuccess(true);
        }
        this.halfPressed = pressed;
    }

    @TargetApi(14)
    private void addFocusArea(int x, int y)
    {
        if (this.focusAreas == null)
        {
            this.focusAreas = new ArrayList();
            this.focusAreas.add(new Camera.Area(new Rect(), 1));
        }
        // The focus box uses scale 1.0 and the metering box 1.5, so metering covers a wider region
        // around the same point.
        calculateFocusArea(x, y, 1.0F, ((Camera.Area)this.focusAreas.get(0)).rect);
    }

    @TargetApi(14)
    private void addMeteringArea(int x, int y)
    {
        if (this.meteringAreas == null)
        {
            this.meteringAreas = new ArrayList();
            this.meteringAreas.add(new Camera.Area(new Rect(), 1));
        }
        calculateFocusArea(x, y, 1.5F, ((Camera.Area)this.meteringAreas.get(0)).rect);
    }

    private void clearMeteringAreas()
    {
        this.meteringAreas = null;
    }

    public void onTouchFocus(int x, int y)
    {
        if ((!this.initialized) || (this.focusState == 2)) {
            return;
        }
        // Only a tap that follows an earlier tap cancels the running or shown result; right after
        // a reset the state is kept as it is.
        if ((!this.reset) && ((this.focusState == 1) || (this.focusState == 3) || (this.focusState == 4))) {
            cancelAutoFocus();
        }
        // Checked apart from initialized because the rect can be set back to zero after the matrix
        // was first built.
        if ((this.previewRect.width() == 0) || (this.previewRect.height() == 0)) {
            return;
        }
        this.reset = false;
        if (this.focusAreaSupported) {
            addFocusArea(x, y);
        }
        if (this.meteringAreaSupported) {
            addMeteringArea(x, y);
        }
        this.callbacks.setFocusPosition(x, y);
        this.target.onTouchFocusStart();
        this.target.onFocusStateChanged();
        // With focus areas, the autofocus cycle takes over. With metering alone, the indicator is
        // shown and the 3000 ms timeout is rescheduled, replacing any pending one.
        if (this.focusAreaSupported)
        {
            startAutoFocus();
            return;
        }
        notifyFocusState();
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 3000L);
    }

    public void resetFocusState()
    {
        this.focusState = 0;
    }

    public void cancelFocus()
    {
        this.focusState = 0;
        resetFocusAreas();
        notifyFocusState();
    }

    public void reset()
    {
        cancelFocus();
    }

    private void startAutoFocus()
    {
        Log.v(TAG, "Start autofocus.");
        this.target.onAutoFocusStart();
        this.focusState = 1;
        this.callbacks.onAutoFocusBegin();
        notifyFocusState();
        // Dropping the pending timeout keeps an earlier tap's timer from cancelling this new
        // cycle.
        this.handler.removeMessages(0);
    }

    private void cancelAutoFocus()
    {
        Log.v(TAG, "Cancel autofocus.");
        // resetFocusAreas sets reset before notifyFocusState runs, so the indicator is cleared
        // rather than shown as a start.
        resetFocusAreas();
        this.target.onAutoFocusCancel();
        this.callbacks.onAutoFocusAbort();
        this.focusState = 0;
        notifyFocusState();
        this.handler.removeMessages(0);
    }

    private void tryFinishFocus()
    {
        if (this.target.isFocusReady())
        {
            this.focusState = 0;
            this.handler.removeMessages(0);
        }
    }

    public String getFocusMode()
    {
        // Order: the forced mode, then "auto" with no parameters, then "auto" after a tap when
        // areas are supported, else the settings mode. An unsupported choice falls back to "auto"
        // if supported, otherwise to the current parameter mode.
        if (this.forcedFocusMode != null) {
            return this.forcedFocusMode;
        }
        if (this.parameters == null) {
            return "auto";
        }
        List supportedModes = ExifHelper.getSupportedFocusModes(this.parameters);
        if ((this.focusAreaSupported) && (!this.reset)) {
            this.focusMode = "auto";
        } else {
            this.focusMode = this.camera.getFocusMode();
        }
        if (!CameraAvailability.isSupported(this.focusMode, supportedModes))
        {
            if (CameraAvailability.isSupported("auto", ExifHelper.getSupportedFocusModes(this.parameters))) {
                this.focusMode = "auto";
            } else {
                this.focusMode = this.parameters.getFocusMode();
            }
        }
        return this.focusMode;
    }

    public List getFocusAreas()
    {
        return this.focusAreas;
    }

    public List getMeteringAreas()
    {
        return this.meteringAreas;
    }

    public void notifyFocusState()
    {
        if (!this.initialized) {
            return;
        }
        // State 0 shows the start indicator only after a tap; states 1 and 2 always show start; 3
        // and 4 show success or failure, but continuous-picture mode always shows success.
        if (this.focusState == 0)
        {
            if (this.reset) {
                this.callbacks.clearFocusIndicator();
            } else {
                this.callbacks.showFocusStart();
            }
        }
        else if ((this.focusState != 1) && (this.focusState != 2))
        {
            if ("continuous-picture".equals(this.focusMode)) {
                this.callbacks.showFocusSuccess(false);
            } else if (this.focusState == 3) {
                this.callbacks.showFocusSuccess(false);
            } else if (this.focusState == 4) {
                this.callbacks.showFocusFail(false);
            }
        }
        else
        {
            this.callbacks.showFocusStart();
        }
    }

    public void resetFocusAreas()
    {
        if (!this.initialized) {
            return;
        }
        this.callbacks.clearFocusIndicator();
        if (this.focusAreaSupported) {
            // The focus area moves to the preview centre rather than being dropped, while the
            // metering list becomes null.
            addFocusArea(this.previewRect.centerX(), this.previewRect.centerY());
        }
        if (this.meteringAreaSupported) {
            clearMeteringAreas();
        }
        this.reset = true;
    }

    private void calculateFocusArea(int x, int y, float scale, Rect rect)
    {
        // Preview 1080x1920 gives a box of 1920/8 = 240 at scale 1.0; a tap at (50, 1000) gives
        // corner (-70, 880), clamp bounds 0..840 and 0..1680, and box (0, 880, 240, 1120) before
        // mapping.
        x -= (int)(getFocusAreaSize() * scale) / 2;
        y -= (int)(getFocusAreaSize() * scale) / 2;
        x = CameraAvailability.clamp(x, this.previewRect.left, this.previewRect.right - (int)(getFocusAreaSize() * scale));
        y = CameraAvailability.clamp(y, this.previewRect.top, this.previewRect.bottom - (int)(getFocusAreaSize() * scale));
        RectF area = new RectF(x, y, x + (int)(getFocusAreaSize() * scale), y + (int)(getFocusAreaSize() * scale));
        this.matrix.mapRect(area);
        CameraAvailability.rectFToRect(area, rect);
    }

    private int getFocusAreaSize()
    {
        return Math.max(this.previewRect.width(), this.previewRect.height()) / 8;
    }

    public boolean isFocusDone()
    {
        if ((this.focusState == 3) || (this.focusState == 4)) {
            return true;
        }
        return false;
    }

    public boolean isSnapPending()
    {
        if (this.focusState == 2) {
            return true;
        }
        return false;
    }

    public void removeFocusMessages()
    {
        this.handler.removeMessages(0);
    }

    public void setForcedFocusMode(String forcedFocusMode)
    {
        this.forcedFocusMode = forcedFocusMode;
    }

    public void setFocusStarted(boolean started)
    {
        this.focusStarted = started;
    }

    public boolean isFocusStarted()
    {
        return this.focusStarted;
    }

    private boolean needsAutoFocus()
    {
        boolean bool = false;
        // getFocusMode runs before the mirror check, so focusMode, which notifyFocusState reads,
        // is refreshed even for a mirrored camera.
        String str = getFocusMode();
        if (this.mirror) {
            return false;
        }
        // Any mode outside this list, including "auto", needs an autofocus cycle.
        return (!str.equals("continuous-picture")) && (!str.equals("continuous-video")) && (!str.equals("infinity")) && (!str.equals("fixed")) && (!str.equals("edof")) ? true : bool;
    }

    public static abstract interface FocusCallbacks
    {
        public abstract void setFocusPosition(int x, int y);

        public abstract void showFocusSuccess(boolean paramBoolean);

        public abstract void clearFocusIndicator();

        public abstract void showFocusFail(boolean paramBoolean);

        public abstract void showFocusStart();

        public abstract void onAutoFocusBegin();

        public abstract void onAutoFocusAbort();

        public abstract boolean isFocusIndicatorShowing();
    }

    public static abstract interface FocusTarget
    {
        public abstract boolean isFocusReady();

        public abstract void onAutoFocusCancel();

        public abstract void onAutoFocusStart();

        public abstract void onFocusComplete();

        public abstract void onFocusStateChanged();

        public abstract void onTouchFocusStart();
    }

    private class FocusHandler
            extends Handler
    {
        public FocusHandler(Looper looper)
        {
            super(looper);
        }

        public void handleMessage(Message msg)
        {
            // Message 0 is the 3000 ms timeout: it resets areas and indicator, returns to state 0,
            // then reports completion on the constructor's looper.
            if (msg.what == 0)
            {
                FocusManager.this.cancelAutoFocus();
                FocusManager.this.target.onFocusComplete();
            }
        }
    }
}
