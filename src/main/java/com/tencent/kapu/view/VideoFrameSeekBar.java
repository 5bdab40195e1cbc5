/*
 * Seek bar that paints a strip of video frame thumbnails behind the normal bar. setFrames supplies
 * the list, and onDraw draws it before the base drawing so that the track and thumb appear on top.
 * Every frame is cropped with the same source rectangle, computed from the first frame's size, and
 * placed in equal-width slots across the view. setFrames does not redraw, so a new list shows on
 * the next draw.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.tencent.kapu.activity.VideoCoverActivity;

import java.util.ArrayList;

public class VideoFrameSeekBar extends AppCompatSeekBar {
    /**
     * Null until setFrames is called; the list is kept by reference.
     */
    ArrayList<VideoCoverActivity.FrameInfo> frames = null;

    public VideoFrameSeekBar(Context context) {
        super(context);
        init();
    }

    public VideoFrameSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoFrameSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setFrames(ArrayList<VideoCoverActivity.FrameInfo> frames) {
        this.frames = frames;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawFrames(canvas);

        super.onDraw(canvas);
    }

    protected void drawFrames(Canvas canvas) {
        if (frames == null || frames.size() <= 0) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        int picWidth = 0;
        int picHeight = 0;

        // The crop size comes from the first frame alone. If that bitmap is missing or recycled,
        // nothing is drawn, even when later frames are usable.
        if (null != frames.get(0).frame && !frames.get(0).frame.isRecycled()) {
            picWidth = frames.get(0).frame.getWidth();
            picHeight = frames.get(0).frame.getHeight();
        }

        if (picHeight > 0 && picWidth > 0 && height > 0 && width > 0) {
            float slotWidth = width * 1.0f / frames.size(); //一个缩略图显示的宽度

            Rect src = new Rect();
            // The width of picture that matches one slot's aspect at full picture height. Example:
            // a 600x60 view with 10 frames gives 60-wide slots, and 320x180 frames give 60*180/60
            // = 180, which is less than 320, so the centre 180 columns are used.
            float slotHorizAspect = slotWidth * picHeight / height; //原图上对应一格的宽度
            if (slotHorizAspect < picWidth) { //横着切
                int actWidth = (int) (slotHorizAspect);
                src.set((picWidth - actWidth) / 2, 0, (picWidth + actWidth) / 2, picHeight);
            }
            else { //竖着切
                // Otherwise the full picture width is kept and the centre rows are taken, their
                // height scaled to match the slot's aspect.
                int actHeight = (int) (height * picWidth / slotWidth);
                src.set(0, (picHeight - actHeight) / 2, picWidth, (picHeight + actHeight) / 2);
            }

            int lastRight = 0;
            for (int i = 0; i < frames.size(); i++) {
                // Each slot's right edge is truncated from lastRight plus the float slot width,
                // and it is capped at the view width.
                int slotEdge = (int) (lastRight + slotWidth);
                if (slotEdge > width) {
                    slotEdge = width;
                }

                Rect dst = new Rect(lastRight, 0, slotEdge, height);
                Bitmap frame = frames.get(i).frame;
                if (null != frame && !frame.isRecycled()) {
                    canvas.drawBitmap(frame, src, dst, null);
                }
                // The next slot begins where this one ended, so slots never overlap.
                lastRight = dst.right;
            }
        }
    }

    protected void init() {

    }
}
