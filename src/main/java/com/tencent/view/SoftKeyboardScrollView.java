/*
 * Infers the soft keyboard from this view's own height. Each layout keeps the tallest height seen
 * since the last reset as the normal size, and a shrink beyond a fraction of it counts as the
 * keyboard being shown. The listener is told only when that guess differs from keyboardShown.
 * onConfigurationChanged discards the normal size when the orientation changes (on large screens,
 * only if the dp size also differs), so the next layout measures afresh.
 */
package com.tencent.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.tencent.common.log.Logger;
import com.tencent.util.CompatUtil;

public class SoftKeyboardScrollView extends ScrollView {
	private final String TAG = "SoftKeyboardScrollView";
	private int orientation = -1;
	private int savedScreenWidthDp = -1;
	private int savedScreenHeightDp = -1;
	/**
	 * -1 until a positive height is recorded; after that it only grows until
	 * onConfigurationChanged resets it.
	 */
	private int normalSize = -1;
	public boolean keyboardShown;

	public SoftKeyboardScrollView(Context context) {
		super(context);
	}

	public SoftKeyboardScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftKeyboardScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface SoftKeyboardChangedListener {
		public void onSoftKeyboardShown();

		public void onSoftKeyboardHidden();
	}

	private SoftKeyboardChangedListener keyboardChangedListener;

	public void setSoftKeyboardChangedListener(
			SoftKeyboardChangedListener listener) {
		keyboardChangedListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (Logger.isDebugEnabled())
			Logger.log(TAG, 2, "onLayout changed:" + changed + " left:"
					+ l + " top:" + t + " right:" + r + " bottom:" + b);

		if (Logger.isDebugEnabled())
			Logger.log(TAG, 2, "mNormalSize:" + normalSize
					+ " orientation:" + orientation);
		int currentSize = b - t;
		// The first branch also saves the orientation, and on large screens the dp size, that
		// onConfigurationChanged compares against; the second branch only lets normalSize grow.
		if (normalSize < 0 && changed && currentSize > 0) {
			Configuration configuration = getResources().getConfiguration();
			orientation = configuration.orientation;

			if (CompatUtil.isLargeScreen()) {
				savedScreenWidthDp = configuration.screenWidthDp;
				savedScreenHeightDp = configuration.screenHeightDp;
			}
			normalSize = currentSize;
		} else if (currentSize > normalSize) {
			normalSize = currentSize;
		}
		// 高度减少超过一定比例（竖屏0.2，横屏0.3）时认为键盘被弹出
		float split = 0.2f;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			split = 0.3f;
		}
		// With normalSize 1600 in portrait, the threshold is 320: a height of 1200 counts as shown
		// and 1400 as hidden. While normalSize is -1, nothing counts as shown.
		int threshold1 = (int) (normalSize * split);
		boolean newKeyboardShown = false;
		if (normalSize > currentSize && (normalSize - currentSize) > threshold1) {
			newKeyboardShown = true;
		}
		if (Logger.isDebugEnabled())
			Logger.log(TAG, 2, "mNormalSize:" + normalSize
					+ " orientation:" + orientation + " mIsSoftKeyboradShowed:"
					+ keyboardShown + " softInputShowing:" + newKeyboardShown);
		// Listeners hear only transitions; keyboardShown is updated even when no listener is set.
		if (keyboardShown != newKeyboardShown) {
			if (null != keyboardChangedListener) {
				if (newKeyboardShown) {
					keyboardChangedListener.onSoftKeyboardShown();
				} else {
					keyboardChangedListener.onSoftKeyboardHidden();
				}
			}
			keyboardShown = newKeyboardShown;
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (CompatUtil.isLargeScreen()) {
			int newWidth = newConfig.screenWidthDp;
			int newHeight = newConfig.screenHeightDp;
			// Resetting to -1 makes the next layout record a fresh normal size.
			if (newConfig.orientation != orientation) {
				if (savedScreenWidthDp != newWidth
						|| savedScreenHeightDp != newHeight) {
					orientation = -1;
					savedScreenHeightDp = -1;
					savedScreenHeightDp = -1;
					normalSize = -1;
				}
			}
		} else {
			if (newConfig.orientation != orientation) {
				orientation = -1;
				normalSize = -1;
			}
		}
	}

}
