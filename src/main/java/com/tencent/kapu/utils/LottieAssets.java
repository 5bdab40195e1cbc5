/*
 * Each getter reads a whole asset file into memory and decodes it as UTF-8; a missing or
 * unreadable asset is logged as a warning and gives null.
 */
package com.tencent.kapu.utils;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The loading animations of the main screen, read from the app's assets (lottie/); null when an
 * animation is not shipped.
 */
public final class LottieAssets {

    private LottieAssets() {
    }

    public static String getHomeLoadingJson() {
        return read("lottie/home_loading.json");
    }

    public static String getHouseLoadingJson() {
        return read("lottie/house_loading.json");
    }

    private static String read(String name) {
        // try-with-resources closes the asset stream on every path, including failures.
        try (InputStream in = BaseApplication.getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // With a non-empty buffer, read returns at least one byte or -1 at the end, so the
            // loop stops only at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.warn("LottieAssets", 1, "no " + name + ": " + e);
            return null;
        }
    }
}
