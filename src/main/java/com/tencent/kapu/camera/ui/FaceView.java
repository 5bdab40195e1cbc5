/*
 * Draws a green outline for each face the camera reports, mapping each face rect from the camera's
 * -1000..1000 space onto this view. pause freezes the last faces by ignoring setFaces until
 * resume, while clear still empties the view during a pause. setDisplayOrientation rotates the
 * mapping.
 */
package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/** Boxes round the faces the camera found; paused while the camera focuses. */
public class FaceView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Camera.Face[] faces;
    private int displayOrientation;
    private boolean paused;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
    }

    public void setFaces(Camera.Face[] faces) {
        // While paused, new faces are dropped, not queued.
        if (!paused) {
            this.faces = faces;
            invalidate();
        }
    }

    public void setDisplayOrientation(int orientation) {
        displayOrientation = orientation;
        invalidate();
    }

    public boolean hasFaces() {
        return faces != null && faces.length > 0;
    }

    public void clear() {
        faces = null;
        invalidate();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasFaces()) {
            return;
        }
        // Rotate about the origin, scale 2000 units to the view size, then move the origin to the
        // centre. For example, with width 1000 a left edge of -500 scales to -250 and lands at
        // 250, -1000 lands at 0, and 1000 at 1000. No mirroring is applied.
        Matrix matrix = new Matrix();
        matrix.postRotate(displayOrientation);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        RectF rect = new RectF();
        for (Camera.Face face : faces) {
            rect.set(face.rect);
            matrix.mapRect(rect);
            canvas.drawRect(rect, paint);
        }
    }
}
