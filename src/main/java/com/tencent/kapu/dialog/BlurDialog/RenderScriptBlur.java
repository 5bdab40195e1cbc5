/*
 * Gaussian-blurs a bitmap with RenderScript's intrinsic blur script and returns the result, or
 * null when blurring is not possible. The caller chooses whether the input bitmap itself is
 * overwritten or a copy is blurred. Every RenderScript object created is destroyed in the finally
 * block, whether blurring succeeds, fails or throws.
 */
package com.tencent.kapu.dialog.BlurDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.tencent.common.log.Logger;

public class RenderScriptBlur {

    private static final String TAG = "b";

    private RenderScriptBlur() {
    }

    public static Bitmap blur(Bitmap original, int radius, boolean canReuseInBitmap, Context ctx) {

        // Below Lollipop no blur is attempted and null is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        // With canReuseInBitmap true the caller's bitmap is overwritten; otherwise a mutable copy
        // is blurred.
        Bitmap bitmap = canReuseInBitmap ? original : original.copy(original.getConfig(), true);

        // The script is built for U8_4 elements (four bytes per pixel), so 16-bit RGB_565 input is
        // first copied to ARGB_8888.
        if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            bitmap = copyToArgb8888(bitmap);
        }

        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur scriptIntrinsicBlur = null;
        try {
            rs = RenderScript.create(ctx);
            if (rs != null) {
                input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);

                // The output allocation has the same type and size as the input, so copyTo can
                // write the blurred pixels straight back into bitmap.
                output = Allocation.createTyped(rs, input.getType());

                scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                scriptIntrinsicBlur.setRadius(radius);
                scriptIntrinsicBlur.setInput(input);
                scriptIntrinsicBlur.forEach(output);

                output.copyTo(bitmap);
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.info(TAG, 2, e.toString());
            // Any failure during setup or blurring is logged and null is returned; the finally
            // block still releases what was created.
            return null;
        } finally {
            if (scriptIntrinsicBlur != null) {
                scriptIntrinsicBlur.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }

        return bitmap;
    }


    private static Bitmap copyToArgb8888(Bitmap original) {
        return original.copy(Bitmap.Config.ARGB_8888, true);
    }
}
