/*
 * Passes an activity's system UI visibility changes on to one listener.
 */
package com.tencent.hybrid.util;

import android.app.Activity;
import android.view.View;

/** Tells listeners when an activity's system bars change visibility. */
public class ImmersiveHelper {
    public interface StateListener {
        void onStateChanged(int newState);
    }

    /** The state given to listeners is the new system UI visibility flags. */
    public static void addListener(Activity activity, final StateListener listener) {
        // The decor view holds a single listener of this kind. Each call therefore replaces the
        // listener set before it.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        listener.onStateChanged(visibility);
                    }
                });
    }
}
