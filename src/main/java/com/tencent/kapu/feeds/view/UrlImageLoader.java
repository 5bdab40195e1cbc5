/*
 * Loads a bitmap through Glide and hands it to one listener. Both load methods hop to the UI
 * thread, where loadInto builds the request. The request can carry a cache signature and a
 * thumbnail request. The result, or null on failure, goes to the listener, which may be called
 * more than once when a thumbnail arrives first.
 */
package com.tencent.kapu.feeds.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;

/**
 * Loads the bitmap at a URL for one listener, which hears of it on the main thread (null when the
 * load fails). A cache key, when given, names the cached copy instead of the URL.
 */
public class UrlImageLoader {

    public interface ImageLoadListener {
        void onBitmapLoaded(Bitmap bmp);
    }

    private final ImageLoadListener listener;

    public UrlImageLoader(ImageLoadListener listener) {
        this.listener = listener;
    }

    public void load(String url, String cacheKey) {
        loadImage(url, null, cacheKey);
    }

    /** thumbnailUrl, when given, is shown until url arrives. */
    public void loadImage(final String url, final String thumbnailUrl, final String cacheKey) {
        // Glide's into() has to run on the main thread, so the request is posted there whatever
        // thread called this method.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadInto(url, cacheKey, thumbnailUrl);
            }
        });
    }

    private void loadInto(String url, String cacheKey, String thumbnailUrl) {
        RequestOptions options = new RequestOptions();
        if (!TextUtils.isEmpty(cacheKey)) {
            // The signature is combined with the URL in Glide's cache key, so the same URL under
            // another cacheKey is fetched and cached as a separate entry.
            options = options.signature(new ObjectKey(cacheKey));
        }
        // Bound to the application context, so the request follows no activity's lifecycle and is
        // not cancelled when a screen closes.
        RequestBuilder<Bitmap> request = Glide.with(BaseApplication.getContext()).asBitmap().load(url).apply(options);
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            request = request.thumbnail(Glide.with(BaseApplication.getContext()).asBitmap().load(thumbnailUrl));
        }
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // With a thumbnail, this can run first for the thumbnail and again for the full
                // image.
                listener.onBitmapLoaded(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Failure is reported as a null bitmap, which the listener has to handle.
                listener.onBitmapLoaded(null);
            }
        });
    }
}
