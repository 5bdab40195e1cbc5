/*
 * Persists one int per key in the private "red_dot" preferences; a key that was never set reads as
 * 0.
 */
package com.tencent.kapu.feeds;

import android.content.Context;
import android.content.SharedPreferences;

public class RedDotStore {
	private final SharedPreferences prefs;

	public RedDotStore(Context context) {
		prefs = context.getSharedPreferences("red_dot", 0);
	}

	public int getRedDot(String key) {
		return prefs.getInt(key, 0);
	}

	public void setRedDot(String key, int value) {
		// commit writes synchronously before returning.
		prefs.edit().putInt(key, value).commit();
	}
}
