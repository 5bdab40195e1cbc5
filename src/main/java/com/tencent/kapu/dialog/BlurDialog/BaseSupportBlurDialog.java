package com.tencent.kapu.dialog.BlurDialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.kapu.R;
import com.tencent.kapu.dialog.BaseDialog;

/**
 * A dialog which takes a screenshot of its under content and applies a blur on it.
 * <p>
 * There are some parameters to control the rendering (blur radius, dowscale factor...)
 */
public class BaseSupportBlurDialog extends BaseDialog {
    /**
     * Created in onCreate, so show must not run blur work before onCreate has run.
     */
    private BlurEngine mBlurEngine;

    private boolean mDimmingEffect;


    /**
     * The dialog's context must be an Activity, because onCreate casts it for the blur engine.
     */
    public BaseSupportBlurDialog(Context context,int id){
        super(context, id);
    }
    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBlurEngine = new BlurEngine((Activity) mContext);
        // The radius must be above 0 and the scale factor above 1, or onCreate throws. Subclasses
        // that override the getters must keep these bounds.
        int radius = getBlurRadius();
        if (radius <= 0) {
            throw new IllegalArgumentException("Blur radius must be strictly positive. Found : " + radius);
        }
        mBlurEngine.setBlurRadius(radius);

        float downScale = getDownScaleFactor();
        if (downScale <= 1) {
            throw new IllegalArgumentException("Down scale must be strictly greater than 1.0. Found : " + downScale);
        }
        mBlurEngine.setDownScaleFactor(downScale);

        mDimmingEffect = isDimmingEnable();
    }

    @Override
    public void onStart() {
        // Blurring is started before super.onStart. A dialog with no window animation gets the
        // default blur-dialog animation.
        if (!mDimmingEffect) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        if (getWindow().getAttributes().windowAnimations == 0) {
            getWindow().getAttributes().windowAnimations = R.style.BlurDialogFragment_Default_Animation;
        }
        mBlurEngine.startBlur();
        super.onStart();
    }

    /**
     * Display this dialog in activity
     *
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void dismiss() {
        // The blur overlay fades out after the dialog is dismissed, rather than vanishing with it.
        super.dismiss();
        if (mBlurEngine != null) {
            mBlurEngine.stopBlur();
        }
    }

    /**
     * Define the blur radius. A Higher radius means your UI will be computed longer.
     * Default 8.
     *
     * @return any strictly positive int value
     */
    protected int getBlurRadius() {
        return 8;
    }

    /**
     * Define the down scale factor. A higher factor means your UI will be computed faster
     * but the render could be ugly.
     * Default 4.
     *
     * @return any value greater than 1. A value of X means it will compute X time fewer pixel.
     */
    protected float getDownScaleFactor() {
        return 4f;
    }

    /**
     * If you want to keep the default behaviour of Android concerning the dimming of what lies
     * behind the dialog, return true in this method.
     * Default false
     *
     * @return true to keep the dimming effect.
     */
    protected boolean isDimmingEnable() {
        return false;
    }
}
