/*
 * An ExpandableLayout that lets the feed list inside it decide whether a toggle may happen. It
 * also turns its current top margin into the collapsed and atMinMargin flags, measured against the
 * header's bottom and minTopMargin.
 */
package com.tencent.kapu.presenter.viewImp;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.kapu.R;
import com.tencent.view.ExpandableLayout;

public class UserExpandLayout extends ExpandableLayout {
    public UserExpandLayout(Context context) {
        this(context, null);
    }

    public UserExpandLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserExpandLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 该ExpandableLayout能否触发展开或收敛
     */
    @Override
    public boolean canToggle() {
        // Searches this layout's descendants. When there is no feeds list, toggling is always
        // allowed.
        RecyclerView feeds = findViewById(R.id.feeds_list);
        if (feeds != null) {
            return canToggleWith(feeds);
        }
        return true;
    }

    public void updateExpandState(int alpha) {
        // Does nothing until headerView is set. The later check wins when both hold. With
        // minTopMargin 0 and a header bottom of 200, a margin of 250 clears collapsed, a margin of
        // 0 sets both flags, and a margin of 100 leaves collapsed unchanged and clears
        // atMinMargin.
        if (headerView != null) {
            if (getTopMargin() >= headerView.getBottom()) {
                collapsed = false;
            }
            if (getTopMargin() <= minTopMargin) {
                atMinMargin = true;
                collapsed = true;
            } else {
                atMinMargin = false;
            }
        }
    }
}
