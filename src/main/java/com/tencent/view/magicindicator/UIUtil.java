/*
 * Converts dp to whole pixels.
 */
package com.tencent.view.magicindicator;

import android.content.Context;

/** Sizes of the tab indicator widgets. */
public final class UIUtil {

    private UIUtil() {
    }

    public static int dip2px(Context context, double dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.625 is 7.875,
        // which gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
