/*
 * Reads per-user switches from PermissionPrefs under keys ending in the current uid.
 */
package com.tencent.kapu.utils;

import com.tencent.kapu.managers.AccountManager;
import com.tencent.util.PermissionPrefs;

/**
 * Switches that the backend's A/B tests set for the current user.
 */
public final class FeatureSwitch {

    private FeatureSwitch() {
    }

    /** The tab the main screen opens on, as the A/B test answered (saved by UpdateManager); 0 by default. */
    public static int getAbTestTabId() {
        Object value = PermissionPrefs.get("key_default_tab_id_" + AccountManager.getInstance().getUid(), 0);
        // A missing value falls back to the default 0, and any stored value that is not a Number
        // also gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
