/* Stand-in for the WNS base library's CostLog (private library of the maker). */
package com.tencent.base.debug;

import android.util.Log;

public final class CostLog {
    private CostLog() {
    }

    public static void log(String message) {
        Log.d("CostLog", message);
    }
}
