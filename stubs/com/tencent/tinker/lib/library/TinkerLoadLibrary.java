/* Stand-in for Tinker's patched native library loader (Tinker lib not used here): no patch is loaded, so there is no patched library to install. */
package com.tencent.tinker.lib.library;

import android.content.Context;

import com.tencent.tinker.lib.tinker.Tinker;

public class TinkerLoadLibrary {
    /**
     * Here currentABI is unused and the result is always false, because isTinkerLoaded is always
     * false. Tinker's method adds the loaded patch's libraries for that ABI to the library path.
     */
    public static boolean installNavitveLibraryABI(Context context, String currentABI) {
        return Tinker.with(context).isTinkerLoaded();
    }
}
