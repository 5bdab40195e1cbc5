/*
 * A frame that hosts one content view as a navigator title; its selection callbacks do nothing
 * here, for subclasses to override.
 */
package com.tencent.view.magicindicator.commonnavigator.titles;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.view.magicindicator.commonnavigator.abs.IPagerTitleView;

/** A title made of any view; subclasses react to selection in onSelected/onDeselected. */
public class CommonPagerTitleView extends FrameLayout implements IPagerTitleView {

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    public void setContentView(View contentView, FrameLayout.LayoutParams params) {
        // Clearing first keeps exactly one child, so calling this again replaces the content.
        removeAllViews();
        addView(contentView, params);
    }

    @Override
    public void onSelected(int index, int totalCount) {
    }

    @Override
    public void onDeselected(int index, int totalCount) {
    }
}
