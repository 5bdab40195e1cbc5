/*
 * SurfaceView for the camera preview whose surface is ordered as a media overlay and uses the
 * push-buffer type.
 */
package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * <p> SurfaceView的自定义类 </p>
 */
public class PreviewSurfaceView extends SurfaceView {
    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderMediaOverlay(true);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void setLayoutSize(int dimension) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Params are only reassigned when width or height differs, so an unchanged square size
        // triggers no relayout.
        if (lp.width != dimension || lp.height != dimension) {
            lp.width = dimension;
            lp.height = dimension;
            setLayoutParams(lp);
        }
    }
}
