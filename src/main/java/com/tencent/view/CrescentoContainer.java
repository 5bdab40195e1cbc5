/*
 * A RelativeLayout that erases a path-shaped area from whatever its children draw and gives the
 * view a matching outline for elevation shadows. Each measure pass rebuilds the cutout path from
 * the measured size and the corner radius, then re-sets the outline provider. dispatchDraw draws
 * the children into an offscreen layer and clears the cutout there. The radius comes from index 3
 * of the CrescentoImageView styleable.
 */
package com.tencent.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import androidx.core.view.u;

import com.tencent.kapu.R;

public class CrescentoContainer extends RelativeLayout {

    /**
     * Area cleared from the children's drawing. It is an empty Path until the first measure, so a
     * draw before that clears nothing.
     */
    Path cutoutPath;
    Path outlinePath;
    Context hostContext;
    Paint maskPaint;
    private PorterDuffXfermode clearMode;
    /**
     * Last measured size. The outline provider reads these when the framework asks for the
     * outline, not when the provider is created.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Passed to both path builders. When the attribute is absent it stays at 50 exactly as
     * written, with no dp conversion.
     */
    int cornerRadius = 50;
    private String logTag = "CRESCENTO_CONTAINER";

    public CrescentoContainer(Context context) {
        super(context);
        initView(context, null);
    }

    public CrescentoContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measured dimensions are only valid after super.onMeasure has run, which is why the path
        // is built here.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        cutoutPath = CrescentoPathUtil.createCutoutPath(viewWidth, viewHeight, cornerRadius, 0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            u.g(this, u.u(this));
        }

        // Setting a provider makes the framework rebuild the outline, so the outline follows the
        // freshly measured size. Any exception is logged instead of thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                this.setOutlineProvider(this.getOutlineProvider());
            } catch (Exception e) {
                Log.d(logTag, e.getMessage());
            }
        }

    }

    /**
     * Returns a new provider on every call. setConvexPath rejects a path that is not convex by
     * throwing, and that exception is only logged.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewOutlineProvider getOutlineProvider() {
        return new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                try {
                    outline.setConvexPath(CrescentoPathUtil.createOutlinePath(viewWidth, viewHeight, cornerRadius, 0, 0));
                } catch (Exception e) {
                    Log.d("Outline Path", e.getMessage());
                }
            }
        };
    }

    private void initView(Context context, AttributeSet attrs) {
        hostContext = context;

        clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);

        cutoutPath = new Path();
        outlinePath = new Path();

        // With null attrs, as in the one-argument constructor, this yields an array with no
        // values, so the default radius is kept.
        TypedArray ta = hostContext.obtainStyledAttributes(attrs, R.styleable.CrescentoImageView, 0, 0);
        if (ta.hasValue(3)) {
            // getDimension returns pixels, already scaled by the screen density.
            cornerRadius = (int) ta.getDimension(3, dpToPx(cornerRadius));
        }
        // The TypedArray must be recycled only after every value has been read from it.
        ta.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An offscreen layer makes CLEAR remove only the children's pixels in this layer. Without
        // it, the clear would punch through to whatever lies beneath the view.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Clear the cutout area from what the children have drawn
        maskPaint.setXfermode(clearMode);
        canvas.drawPath(cutoutPath, maskPaint);
        // Restoring composites the layer with the hole onto the canvas.
        canvas.restoreToCount(sc);
        // Resets the paint so it is not left in CLEAR mode.
        maskPaint.setXfermode(null);
    }

    private int dpToPx(int dp) {
        // For example, at density 2.0, 50 dp becomes 100 px. The cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, hostContext.getResources().getDisplayMetrics());
    }
}
