package com.tencent.util;

import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.utils.ProfileNavigator;

/**
 * Glide image load options
 */
public class GlideOptions {

    /**
     * Built on first use and then kept for the process, so getUserAgentSuffix is read only once.
     */
    private static String userAgent;

    /**
     * Every method here builds a new options object on each call, so a caller may modify the
     * result without affecting other callers.
     */
    public static com.bumptech.glide.f.e_2 defaultAvatarOptions() {
        return new com.bumptech.glide.f.e_2()
                .a(R.drawable.avatar_default)
                .b(R.drawable.avatar_default)
                .c(100)
                .b(com.bumptech.glide.c.b.i_2.d);
    }

    /**
     * The 55 and 110 dp values are converted to pixels on each call using the application context.
     */
    public static com.bumptech.glide.f.e_2 sizedOptions(int size) {
        return new com.bumptech.glide.f.e_2()
                .a(size)
                .b(size)
                .a(DisplayUtil.dpToPx(KapuApp.getContext(), 55), DisplayUtil.dpToPx(KapuApp.getContext(), 110))
                .b(com.bumptech.glide.c.b.i_2.d);
    }

    public static com.bumptech.glide.f.e_2 avatarOptionsWithTransition() {
        return new com.bumptech.glide.f.e_2()
                .a(R.drawable.avatar_default)
                .b(R.drawable.avatar_default)
                .c(100)
                .a(new com.bumptech.glide.c.d.a.i_2())
                .b(com.bumptech.glide.c.b.i_2.d);
    }

    public static com.bumptech.glide.f.e_2 noPhotoOptions() {
        return new com.bumptech.glide.f.e_2()
                .a(R.drawable.no_photo)
                .b(R.drawable.no_photo)
                .b(com.bumptech.glide.c.b.i_2.a);
    }

    public static com.bumptech.glide.f.e_2 noCacheOptions() {
        return new com.bumptech.glide.f.e_2()
                .b(com.bumptech.glide.c.b.i_2.a);
    }

    public static com.bumptech.glide.f.e_2 sizedCacheOptions(int placeHolder, int error) {
        return new com.bumptech.glide.f.e_2()
                .a(placeHolder)
                .b(error)
                .b(com.bumptech.glide.c.b.i_2.d);
    }

    public static com.bumptech.glide.f.e_2 overrideSizeOptions(int placeHolder, int error, int width, int height) {
        return new com.bumptech.glide.f.e_2()
                .a(width, height)
                .a(placeHolder)
                .b(error)
                .b(com.bumptech.glide.c.b.i_2.d);
    }

    /**
     * The cookie is looked up for each URL on every call. The User-Agent is the cached base value
     * followed by a space and the suffix.
     */
    public static com.bumptech.glide.c.c.g_2 glideUrlWithCookie(String url) {
        if (userAgent == null) {
            userAgent = (String) new com.bumptech.glide.c.c.j_2.a_2().a().a().get("User-Agent") + " "
                    + ProfileNavigator.getUserAgentSuffix();
        }
        return new com.bumptech.glide.c.c.g_2(url,
                new com.bumptech.glide.c.c.j_2.a_2().a("Cookie", ProfileNavigator.getCookie(url)).a("User-Agent", userAgent).a());
    }
}
