/*
 * TextView that loads images through a UrlImageLoader made in each constructor, and uses each
 * bitmap it receives as the view's background.
 */
package com.tencent.kapu.feeds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Description:异步加载 背景图片
 *
 */
@SuppressLint("AppCompatCustomView")
public class SimpleURLTextViewView extends TextView implements UrlImageLoader.ImageLoadListener {

    private static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();

    public SimpleURLTextViewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLoader();
    }

    public SimpleURLTextViewView(Context context) {
        super(context);

        initLoader();
    }

    protected UrlImageLoader loader;

    private void initLoader() {
        loader = new UrlImageLoader(this);
    }

    public void loadUrl(String url, String cacheKey) {
        if (loader != null) {
            loader.load(url, cacheKey);
        }
    }

    /**
     * Passes the text as both the first and last argument of loadImage, with null between; the
     * loader decides what they mean.
     */
    public void loadText(String text) {
        if (loader != null) {
            loader.loadImage(text, null, text);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp) {
        // The bitmap is wrapped in a BitmapDrawable and set as the background, which Android
        // stretches to the view's bounds.
        setBackgroundDrawable(new BitmapDrawable(bmp));
    }

}
