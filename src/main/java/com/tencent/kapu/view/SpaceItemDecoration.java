/*
 * Spaces RecyclerView items: every item gets 15dp on the left and right and 9dp above, with
 * nothing below. The dp values are converted to pixels once, at construction.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.util.DisplayUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpace;
    private int verticalSpace;

    public SpaceItemDecoration(Context context) {
        horizontalSpace = DisplayUtil.dpToPx(context, 15.0F);
        verticalSpace = DisplayUtil.dpToPx(context, 9.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no bottom offset, the gap between two rows is only the next item's 9dp top.
        outRect.set(horizontalSpace, verticalSpace, horizontalSpace, 0);
    }
}
