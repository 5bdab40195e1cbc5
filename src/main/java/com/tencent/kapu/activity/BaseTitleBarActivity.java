/*
 * Base activity that wraps every content view in a vertical layout, with a title bar on top and
 * the content taking the rest of the height. Both setContentView forms go through the View form.
 * That form builds a new TitleBar on each call, styled from the immersive and shadow flags and the
 * isTitleBarHidden hook.
 */
package com.tencent.kapu.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.kapu.view.TitleBar;

/**
 * A screen with a title bar above its content; the bar's left button closes the screen unless the
 * subclass sets another listener.
 */
public class BaseTitleBarActivity extends BaseActivity {

    protected TitleBar titleBar;

    /** Set before onCreate: the title bar lies over the screen's own background (a see-through bar). */
    protected boolean immersive;

    /** Set before onCreate: whether the title bar casts a shadow on the content below. */
    protected boolean titleBarShadow = true;

    /** Whether the title bar lies over the screen's own background (a see-through bar). */
    protected boolean isImmersiveTitleBar() {
        return immersive;
    }

    /** Whether this screen shows no title bar at all. */
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own layout params; the wrapping
        // LinearLayout assigns new ones.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // A new bar is made on each call, so a bar from an earlier setContentView, and anything
        // set on it, is replaced.
        titleBar = new TitleBar(this);
        if (isImmersiveTitleBar()) {
            titleBar.setBackgroundColor(Color.TRANSPARENT);
        }
        if (titleBarShadow) {
            // 2dp converted to pixels for this display; at density 3 the elevation is 6px.
            titleBar.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        }
        if (isTitleBarHidden()) {
            // A GONE bar takes no space, so the content fills the whole height.
            titleBar.setVisibility(View.GONE);
        }
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so a subclass that overrides it also changes what
                // this button does.
                onBackPressed();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with a weight of 1 gives the content all the height left below the bar.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }
}
