/*
 * Reads and writes long values in the app's private "wns_option" preferences, fetched anew through
 * AppContext on each call. putLong batches writes into one shared editor, and commit applies them
 * together. Both are synchronized on the class, so a put and a commit do not interleave.
 */
package com.tencent.wns.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.AppContext;

/** WNS options kept in the app's preferences ("wns_option"). */
public final class Option {
    /**
     * Null when nothing is waiting; getLong does not see a value put here until commit applies it.
     */
    private static SharedPreferences.Editor editor;

    private Option() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("wns_option", Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static synchronized void putLong(String key, long value) {
        if (editor == null) {
            editor = prefs().edit();
        }
        editor.putLong(key, value);
    }

    public static synchronized void commit() {
        if (editor != null) {
            // Clearing the editor after apply makes the next putLong start a new batch.
            editor.apply();
            editor = null;
        }
    }
}
