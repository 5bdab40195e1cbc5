/*
 * Layout that shrinks itself to a set aspect ratio and reports its sizes to a listener.
 * setAspectRatio stores the long-over-short ratio and requests a new layout. onMeasure then trims
 * one side of the offered size to fit, forces both dimensions exactly and notifies the listener.
 * onSizeChanged notifies it again with the size actually applied.
 */
package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.kapu.camera.util.CameraLog;

public class PreviewFrameLayout extends RelativeLayout {

    private static final String LOG_TAG = "" ;
    private OnSizeChangedListener sizeChangedListener;


    public interface OnSizeChangedListener {
        public void onPreviewSizeChanged(int width, int height);

    }

    /**
     * Zero until setAspectRatio is called, which leaves the offered size unchanged.
     */
    private double aspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        CameraLog.info(LOG_TAG,"[PreviewFrameLayout] + BEGIN");
        CameraLog.info(LOG_TAG,"[PreviewFrameLayout] + END");
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        int previewWidth = MeasureSpec.getSize(widthSpec);
        int previewHeight = MeasureSpec.getSize(heightSpec);

        CameraLog.info(LOG_TAG,"[onMeasure] + BEGIN, before"
                 + " previewWidth = " + previewWidth
                 + ", previewHeight = " + previewHeight);

        // The stored ratio is the long side over the short one; it holds once a caller has set it.
        if (aspectRatio > 0) {
            boolean widthLonger = previewWidth > previewHeight;
            int longSide = Math.max(previewWidth, previewHeight);
            int shortSide = Math.min(previewWidth, previewHeight);
            // Whichever side exceeds the ratio is cut. For 1080x1920 at 1.5, the long side 1920
            // exceeds 1620, so the result is 1080x1620; for 1080x1200, 1200 does not exceed 1620,
            // so the short side becomes 800 and the result is 800x1200.
            if (longSide > shortSide * aspectRatio) {
                longSide = (int) (shortSide * aspectRatio);
            } else {
                shortSide = (int) (longSide / aspectRatio);
            }
            previewWidth = widthLonger ? longSide : shortSide;
            previewHeight = widthLonger ? shortSide : longSide;
        }

        if (sizeChangedListener != null) {
            sizeChangedListener.onPreviewSizeChanged(previewWidth,
                    previewHeight);
        }

			// EXACTLY specs make the children measure against the trimmed size; the modes of the
			// incoming specs are ignored.
			widthSpec = MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY);
			heightSpec = MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY);
			super.onMeasure(widthSpec, heightSpec);

        CameraLog.verbose(LOG_TAG,"");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        CameraLog.verbose(LOG_TAG,""+w+""+h+""+oldw+""+oldh);

        if (sizeChangedListener != null) {
            sizeChangedListener.onPreviewSizeChanged(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        CameraLog.verbose(LOG_TAG,""+changed+""+l+""+t+""+r+""+b);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    // Set a new aspect ratio.
    public  void setAspectRatio(double ratio) {
        if (ratio <= 0.0)
            throw new IllegalArgumentException();

        // An equal ratio skips requestLayout, so no needless relayout happens.
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }
}
