/*
 * ImageView that hands URL loading to a UrlImageLoader, which it creates in each constructor, and
 * shows the bitmap the loader returns through onBitmapLoaded.
 */
package com.tencent.kapu.feeds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 异步加载图片
 *
 */
@SuppressLint("AppCompatCustomView")
public class SimpleURLImageView extends ImageView implements UrlImageLoader.ImageLoadListener {

    private static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

    public SimpleURLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLoader();
    }

    public SimpleURLImageView(Context context) {
        super(context);

        initLoader();
    }

    protected UrlImageLoader loader;

    private void initLoader() {
        loader = new UrlImageLoader(this);
    }

    /**
     * Passes the URL and cache key to the loader; the check skips the call when no loader is set.
     */
    public void loadUrl(String url, String cacheKey) {
        if (loader != null) {
            loader.load(url, cacheKey);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp) {
        // Replaces whatever drawable the view showed before.
        setImageBitmap(bmp);
    }
}
