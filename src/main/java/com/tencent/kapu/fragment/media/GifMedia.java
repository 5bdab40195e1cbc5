/*
 * Shows an animated GIF through Glide in a center-cropped ImageView and reports its lifecycle to
 * the ObservableMedia listeners. createView must run before load, which throws otherwise. A
 * successful load starts the animation, signals start and schedules a stop signal after the
 * display time; a failed load signals finish instead. pause stops the GIF once it has loaded, and
 * release does nothing.
 */
package com.tencent.kapu.fragment.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.util.GlideOptions;

class GifMedia extends ObservableMedia {

    private ImageView imageView;
    /**
     * Assigned only when a load succeeds, so pause has no effect before then.
     */
    private GifDrawable drawable;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void load(String url, final int seconds) {
        if (imageView == null) {
            throw new IllegalStateException("createView has not been called!!!");
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Non-positive durations fall back to 5 seconds
        final int duration = seconds <= 0 ? 5 : seconds;
        Glide.with(imageView).asGif().load(GlideOptions.glideUrlWithCookie(url))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        notifyFinish();
                        // Returning false lets Glide carry on with its own failure handling for
                        // the ImageView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        drawable = resource;
                        resource.start();
                        notifyStart();
                        // Example: seconds of 0 gives a duration of 5, so listeners get onStop
                        // 5000 ms after onStart.
                        TaskExecutor.getInstance().postDelayed(new Runnable() {
                            public void run() {
                                notifyStop();
                            }
                        }, duration * 1000);
                        // Returning false lets Glide set the drawable into imageView itself.
                        return false;
                    }
                }).into(imageView);

    }

    @Override
    public void pause() {
        if (drawable != null) {
            drawable.stop();
        }
    }

    @Override
    public void release() {

    }
}
