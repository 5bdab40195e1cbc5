/*
 * Holds weak references to an activity, a web view and an extra object, so sharing the host does
 * not keep them alive.
 */
package com.tencent.hybrid.plugin;

import android.app.Activity;

import java.lang.ref.WeakReference;

import com.tencent.hybrid.webview.HybridWebView;

public class EngineHost {
	WeakReference<Activity> activityRef;
	WeakReference<HybridWebView> webViewRef;
	WeakReference<Object> extraRef = null;

	public EngineHost(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	public void setExtra(Object extra) {
		// Here and in setWebView, a null argument is ignored, so the previous reference stays.
		if (extra != null) {
			extraRef = new WeakReference<Object>(extra);
		}
	}

	public void setWebView(HybridWebView hybridView) {
		if (hybridView != null) {
			webViewRef = new WeakReference<HybridWebView>(hybridView);
		}
	}
}
