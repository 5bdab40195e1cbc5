/*
 * A ListActivity that reports each resume and pause to ActivitySessionTracker, after the
 * superclass lifecycle call runs.
 */
package com.tencent.wxop.stat;

import android.app.ListActivity;

public class EasyListActivity extends ListActivity {
	@Override
	protected void onPause() {
		super.onPause();
		ActivitySessionTracker.onActivityPaused(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivitySessionTracker.onActivityResumed(this);
	}
}
