/*
 * The root view of a hybrid page. It holds contentView, which in turn holds an empty full-size
 * frame tagged with R.id.hybrid_view_wrapper. Other views, such as the title bar, are added to
 * this root next to contentView.
 */
package com.tencent.hybrid.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.kapu.R;

/** The root of a hybrid page: the title bar is added over contentView, which holds the web view wrapper. */
public class HybridViewContainer extends FrameLayout {
    public final FrameLayout contentView;

    public HybridViewContainer(Context context) {
        super(context);
        // contentView is a separate frame so that its visibility can change without hiding the
        // other children of this root.
        contentView = new FrameLayout(context);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.setId(R.id.hybrid_view_wrapper);
        contentView.addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContentVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the content's size and layout while it is hidden.
        contentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
