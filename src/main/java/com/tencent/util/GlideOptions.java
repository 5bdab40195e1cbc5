/*
 * Builds Glide RequestOptions presets that pair placeholder and error drawables with size limits,
 * transforms and disk caching choices. It also wraps URLs with Cookie and User-Agent headers.
 * Every options method returns a new instance, so callers may change the result without affecting
 * other requests.
 */
package com.tencent.util;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.utils.ProfileNavigator;

/**
 * Glide image load options
 */
public class GlideOptions {

    /**
     * Lazily built and then reused for every URL. Only the cookie is looked up again on each call.
     */
    private static String userAgent;

    public static RequestOptions defaultAvatarOptions() {
        // A single-argument override(100) asks Glide for a 100 by 100 pixel target.
        return new RequestOptions()
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .override(100)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static RequestOptions sizedOptions(int placeholderResId) {
        return new RequestOptions()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .override(DisplayUtil.dpToPx(KapuApp.getContext(), 55), DisplayUtil.dpToPx(KapuApp.getContext(), 110))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static RequestOptions avatarOptionsWithTransition() {
        return new RequestOptions()
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .override(100)
                .transform(new CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static RequestOptions noPhotoOptions() {
        return new RequestOptions()
                .placeholder(R.drawable.no_photo)
                .error(R.drawable.no_photo)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    public static RequestOptions noCacheOptions() {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    public static RequestOptions sizedCacheOptions(int placeHolder, int error) {
        return new RequestOptions()
                .placeholder(placeHolder)
                .error(error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static RequestOptions overrideSizeOptions(int placeHolder, int error, int width, int height) {
        return new RequestOptions()
                .override(width, height)
                .placeholder(placeHolder)
                .error(error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static GlideUrl glideUrlWithCookie(String url) {
        if (userAgent == null) {
            // Takes the User-Agent that a fresh LazyHeaders builder supplies by default and
            // appends the profile suffix after a space.
            userAgent = new LazyHeaders.Builder().build().getHeaders().get("User-Agent") + " "
                    + ProfileNavigator.getUserAgentSuffix();
        }
        return new GlideUrl(url,
                new LazyHeaders.Builder().addHeader("Cookie", ProfileNavigator.getCookie(url)).addHeader("User-Agent", userAgent).build());
    }
}
