/*
 * Groups small callback interfaces with a helper that finds the touch listener for a web view.
 */
package com.tencent.hybrid.webview;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

public class WebViewUtils {

	public static interface TouchListener {

		public void onTouchEvent(MotionEvent ev);

	}

	public static interface TouchProvider {
		TouchListener getListener();
	}

	public static interface EmptyMarker {

	}

	public static TouchListener findTouchListener(HybridWebView webView) {
		if (webView == null) {
			return null;
		}
		// A TouchProvider wins even if its listener is null; without one, the view's context is
		// returned only when it is an Activity implementing TouchListener, and otherwise null.
		TouchProvider baseProxyImpl = webView.getBaseProxyImpl();
		if (baseProxyImpl != null) {
			return baseProxyImpl.getListener();
		}
		final Context context = webView.getRealContext();
		final Activity activity = context instanceof Activity ? (Activity) context :null;
		if (activity instanceof TouchListener) {
			return ((TouchListener) activity);
		}
		return null;
	}

	public static interface ResultListener {
		void onResult(String result);
	}

}
