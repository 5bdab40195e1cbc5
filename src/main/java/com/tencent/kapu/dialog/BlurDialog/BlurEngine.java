/*
 * Blurs a snapshot of an activity's window and lays it over the window content, fading it in and
 * out. startBlur launches BlurTask, whose onPreExecute grabs the decor view's drawing cache on the
 * UI thread. blurView then shrinks, crops and blurs that snapshot on the background thread through
 * RenderScriptBlur, and onPostExecute attaches the resulting ImageView. stopBlur cancels a running
 * task and fades out and removes the view. Set the radius and down scale factor before startBlur,
 * because blurView reads them only when the task runs.
 */
package com.tencent.kapu.dialog.BlurDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.util.StatusBarHelper;

public class BlurEngine {

    private FrameLayout.LayoutParams layoutParams;
    /**
     * Holds the overlay from the moment blurView builds it until removeBlurView clears it; while
     * non-null, startBlur does nothing.
     */
    private ImageView blurredView;
    /**
     * Divides the usable screen height, and so the pixel count per side, before blurring; kept at
     * 1 or more by setDownScaleFactor.
     */
    private float downScaleFactor = 4.0f;
    private int blurRadius = 8;
    /**
     * Length in milliseconds of both the fade in after attaching the overlay and the fade out in
     * stopBlur.
     */
    private int animationDuration;
    private BlurTask blurTask;
    private Activity activity;

    public BlurEngine(Activity activity) {
        this.activity = activity;
        this.animationDuration = 300;
    }

    public void startBlur() {
        if (blurredView == null) {
            // The drawing cache can only be captured once the decor view is on screen, so an
            // unshown window defers the task to its first pre-draw pass.
            if (activity.getWindow().getDecorView().isShown()) {
                blurTask = new BlurTask();
                blurTask.execute();
            } else {
                final ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (activity != null) {
                            // Removing the listener first makes the task start once, not on every
                            // later frame.
                            activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                            blurTask = new BlurTask();
                            blurTask.execute();
                        }
                        return true;
                    }
                });
            }
        }
    }

    public void stopBlur() {
        // Cancelling with interrupt lets doInBackground and onPostExecute be skipped if the
        // snapshot has not been attached yet.
        if (blurTask != null) {
            blurTask.cancel(true);
        }
        if (blurredView != null) {

            // On these releases the overlay fades to transparent and is removed when the animation
            // ends or is cancelled; older releases remove it at once.
            if (Build.VERSION.SDK_INT >= 14) {
                blurredView.animate().alpha(0).setDuration(animationDuration).setInterpolator(new AccelerateInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                removeBlurView();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                removeBlurView();
                            }
                        }).start();
            } else {
                removeBlurView();
            }
        }
    }

    /**
     * Values below 1 are clamped to 1, which means no shrinking; for example 0.5 becomes 1.
     */
    public void setDownScaleFactor(float factor) {
        if (factor >= 1) {
            this.downScaleFactor = factor;
        } else {
            this.downScaleFactor = 1;
        }
    }

    /**
     * Negative radii are clamped to 0; the value is passed unchanged to RenderScriptBlur.blur.
     */
    public void setBlurRadius(int radius) {
        if (radius >= 0) {
            this.blurRadius = radius;
        } else {
            this.blurRadius = 0;
        }
    }

    /**
     * Runs on the background thread from doInBackground and fills blurredView and layoutParams,
     * which onPostExecute then adds to the window.
     */
    private void blurView(Bitmap sentBitmap, View view) {

        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        int top = 0;
        int navigationBarHeight = 0;
        // The status bar is cut from the top of the snapshot unless the window is fullscreen. On
        // KitKat and later, a translucent status bar sets the top cut back to 0.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
            top = StatusBarHelper.getStatusBarHeight(activity);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isStatusBarTranslucent()) {
                top = 0;
            }
        }
        // The navigation bar is always cut from the bottom, whatever the window flags.
        navigationBarHeight = StatusBarHelper.getNavigationBarHeight(activity);


        int right = 0;
        int bottom = 0;
        int left = 0;

        // Source area of the snapshot that is kept: full width, from the top cut down to the
        // navigation bar.
        Rect rect = new Rect(left, top, sentBitmap.getWidth() - right, sentBitmap.getHeight() - navigationBarHeight - bottom);

        // Example: a 1080x1920 view with a 72 px status bar, a 144 px navigation bar and factor 4
        // leaves 1704 px of height, so the height is ceil(1704/4)=426. The width keeps the aspect
        // ratio: ceil(1080*426/1704)=270.
        double blurHeight = Math.ceil((view.getHeight() - top - navigationBarHeight) / downScaleFactor);
        double blurWidth = Math
                .ceil((view.getWidth() - left - right) * blurHeight / (view.getHeight() - top - navigationBarHeight));

        Bitmap overlay = Bitmap.createBitmap((int) blurWidth, (int) blurHeight, Bitmap.Config.ARGB_8888);

        int marginLeft = 0;
        int marginTop = 0;
        int marginBottom = 0;
        int marginRight = 0;

        layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        layoutParams.gravity = Gravity.TOP;

        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        // Bitmap filtering smooths the downscale from the cropped snapshot into the smaller
        // overlay bitmap.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sentBitmap, rect, new RectF(0, 0, overlay.getWidth(), overlay.getHeight()
        ), paint);

        // Blurs in place; the reuse flag lets RenderScriptBlur write into overlay instead of
        // copying it.
        overlay = RenderScriptBlur.blur(overlay, blurRadius, true, activity);

        blurredView = new ImageView(activity);
        // CENTER_CROP scales the small blurred bitmap up to fill the MATCH_PARENT layout.
        blurredView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        blurredView.setImageDrawable(new BitmapDrawable(activity.getResources(), overlay));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean isStatusBarTranslucent() {
        TypedValue typedValue = new TypedValue();
        int[] attribute = new int[]{android.R.attr.windowTranslucentStatus};
        // Reads windowTranslucentStatus through obtainStyledAttributes, with false as the default
        // when the attribute is absent.
        TypedArray array = activity.obtainStyledAttributes(typedValue.resourceId, attribute);
        boolean result = array.getBoolean(0, false);
        array.recycle();
        return result;
    }

    /**
     * Detaches the overlay from its parent, if any, and nulls it so startBlur can run again.
     */
    private void removeBlurView() {
        if (blurredView != null) {
            ViewGroup parent = (ViewGroup) blurredView.getParent();
            if (parent != null) {
                parent.removeView(blurredView);
            }
            blurredView = null;
        }
    }

    /**
     * Carries the snapshot from the UI thread, where it is captured, to the background blur, and
     * back to the UI thread, where the overlay is attached.
     */
    private class BlurTask extends AsyncTask<Void, Void, Void> {

        private View decorView;
        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            decorView = activity.getWindow().getDecorView();

            Rect rect = new Rect();

            decorView.getWindowVisibleDisplayFrame(rect);

            // Drops any older cache so that buildDrawingCache renders the current screen contents.
            decorView.destroyDrawingCache();

            // Draw the view into a bitmap.
            // In some cases decorView.getDrawingCache() returns null, so add hack to draw the view before caching
            decorView.setDrawingCacheEnabled(true);
            decorView.buildDrawingCache(true);
            bitmap = decorView.getDrawingCache(true);
            // Fallback when no cache is produced: measure and lay out the decor view exactly to
            // the visible display frame, then rebuild the cache.
            if (bitmap == null) {
                decorView.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(rect.height(),
                                View.MeasureSpec.EXACTLY));
                decorView.layout(0, 0, decorView.getMeasuredWidth(),
                        decorView.getMeasuredHeight());
                decorView.destroyDrawingCache();
                decorView.setDrawingCacheEnabled(true);
                decorView.buildDrawingCache(true);
                bitmap = decorView.getDrawingCache(true);
            }
            // With no snapshot there is nothing to blur, so the task cancels itself and
            // doInBackground skips the work.
            if (bitmap == null) {
                cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!isCancelled()) {
                blurView(bitmap, decorView);
                // The screenshot is no longer needed once blurView has drawn it into the smaller
                // overlay.
                bitmap.recycle();
            } else {
                return null;
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Frees the drawing cache and turns caching back off, since the snapshot was only
            // needed for one capture.
            decorView.destroyDrawingCache();

            decorView.setDrawingCacheEnabled(false);


            // addContentView puts the overlay above the existing content of the activity's window.
            activity.getWindow().addContentView(blurredView, layoutParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Starts fully transparent and fades to opaque over animationDuration, mirroring
                // the fade out in stopBlur.
                blurredView.setAlpha(0);
                blurredView.animate().alpha(1f).setDuration(animationDuration).setInterpolator(new LinearInterpolator())
                        .start();
            }

            // Releases the references to the view and the snapshot once the task is done.
            decorView = null;
            bitmap = null;
        }
    }
}
