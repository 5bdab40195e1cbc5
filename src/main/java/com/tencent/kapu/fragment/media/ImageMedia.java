/*
 * Shows a still image, loaded by Glide as a Bitmap, in a center-cropped ImageView and reports it
 * through the ObservableMedia listeners. It signals start when the bitmap is shown, stop after the
 * display time, and finish if loading fails. pause and release do nothing.
 */
package com.tencent.kapu.fragment.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.util.GlideOptions;

class ImageMedia extends ObservableMedia {

    private ImageView imageView;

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

        if (TextUtils.isEmpty(url)){
            return;
        }

        // Non-positive durations fall back to 5 seconds
        final int duration = seconds <= 0 ? 5 : seconds;
        // A custom target is used rather than the ImageView itself, so the bitmap is set by hand
        // before start is signalled.
        Glide.with(imageView).asBitmap().load(GlideOptions.glideUrlWithCookie(url)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                notifyStart();
                // Example: seconds of 3 posts onStop 3000 ms after onStart, and seconds of -1
                // falls back to 5000 ms.
                TaskExecutor.getInstance().postDelayed(new Runnable() {
                    public void run() {
                        notifyStop();
                    }
                }, duration * 1000);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                notifyFinish();
            }
        });
    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {

    }
}
