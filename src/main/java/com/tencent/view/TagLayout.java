/*
 * Lays child views out left to right and wraps to a new row when the next one does not fit,
 * optionally capping the number of rows with maxLine. It can also fill itself from a BaseAdapter.
 * onMeasure sums row widths and heights to size the view when a dimension is not EXACTLY. onLayout
 * places children inside their margins, starting from the padding. A data-change notification from
 * the adapter rebuilds the children through refreshViews.
 */
package com.tencent.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

public class TagLayout extends RelativeLayout {
    /**
     * 0 or less means no limit; otherwise row indexes 0 to maxLine are shown, so a value of 1
     * allows two rows.
     */
    private int maxLine;
    private BaseAdapter adapter;
    private DataSetObserver dataSetObserver;


    public TagLayout(Context context) {
        super(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass result is replaced by setMeasuredDimension below; each child is measured
        // again here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int totalWidth = 0;
        int totalHeight = 0;
        int currentRowWidth = 0;
        int currentRowHeight = 0;
        int currentRowIndex = 0;

        // 测量每一个子View
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();

            // Every child's params must be MarginLayoutParams, or this cast throws.
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            w += lp.leftMargin + lp.rightMargin;
            h += lp.topMargin + lp.bottomMargin;

            // 如果放下这个child后，当前行宽度大于可用宽度
            if (currentRowWidth + w >= sizeWidth) {
                // 换行
                currentRowIndex++;
                // Once the row index passes maxLine, the current row's height is added and
                // measuring stops, so later children add nothing.
                if (maxLine > 0) {
                    if (maxLine < currentRowIndex) {
                        totalWidth = Math.max(totalWidth, currentRowWidth);
                        totalHeight += currentRowHeight;
                        break;
                    }
                }
                // Each row adds the height of the child that opened it, and the last child (or the
                // last allowed row, when measuring stops early) adds its height at the end.
                // Padding is not included.
                totalHeight += h;
                totalWidth = Math.max(totalWidth, currentRowWidth);
                currentRowHeight = h;
                currentRowWidth = w;
            } else {
                currentRowWidth += w;
                currentRowHeight = Math.max(currentRowHeight, h);
            }

            if (maxLine > 0) {
                if (currentRowIndex <= maxLine) {
                    if (i == childCount - 1) {
                        totalWidth = Math.max(totalWidth, currentRowWidth);
                        totalHeight += h;
                    }
                }
            } else if (i == childCount - 1) {
                totalWidth = Math.max(totalWidth, currentRowWidth);
                totalHeight += h;
            }
        }
        // 非EXACTLY模式下使用计算出的宽高
        if (modeWidth != MeasureSpec.EXACTLY) {
            sizeWidth = totalWidth;
        }

        if (modeHeight != MeasureSpec.EXACTLY) {
            sizeHeight = totalHeight;
        }
        setMeasuredDimension(sizeWidth, sizeHeight);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        int width = getWidth();
        int cCount = getChildCount();
        int currentLeft = getPaddingLeft();
        int currentTop = getPaddingTop();
        int lineIndex = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);

            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            // A row wraps only when the child would pass the width, counting from the left
            // padding; the next row starts below this child's own height and margins.
            if (lp.leftMargin + cWidth + lp.rightMargin + currentLeft > width) {
                lineIndex++;
                currentLeft = getPaddingLeft();
                currentTop += lp.topMargin + cHeight + lp.bottomMargin;
            }

            // Children past the last allowed row are not laid out in this pass.
            if (maxLine > 0) {
                if (maxLine < lineIndex) {
                    break;
                }
            }

            int cl = currentLeft + lp.leftMargin;
            int ct = currentTop + lp.topMargin;
            int cr = cl + cWidth;
            int cb = ct + cHeight;
            child.layout(cl, ct, cr, cb);
            currentLeft += lp.leftMargin + cWidth + lp.rightMargin;
        }
    }

    class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            refreshViews();
        }
    }

    /**
     * Only reached through the observer, so the adapter is set. Children are replaced position by
     * position with fresh adapter views, then extras are trimmed or missing ones appended: 5
     * children and 3 items replace the first 3 and remove 2 from index 3.
     */
    private void refreshViews(){

        int k=0;
        int count = getChildCount();
        for (k=0;k<adapter.getCount()&&k<count;k++) {
            View holder = getChildAt(k);
            View child = adapter.getView(k,
                    null, TagLayout.this);
            // The new view goes in at k and pushes the old one to k + 1, so removing the old one
            // restores the count.
            addView(child, k, new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT));
            removeView(holder);
        }
        if(count>adapter.getCount()){
            removeViews(k, count-adapter.getCount());
        }
        if(count<adapter.getCount()){
            for(;k<adapter.getCount();k++){
                View child = adapter.getView(k,
                        null, TagLayout.this);
                addView(child, new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT));
            }
        }

    }

    /**
     * Unregisters the old observer and clears the children. notifyDataSetChanged then calls the
     * new observer at once, so the children are built before this returns. A null adapter leaves
     * the layout empty.
     */
    public void setAdapter(BaseAdapter adapter) {

        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        removeAllViews();
        this.adapter = adapter;

        if (this.adapter != null) {
            dataSetObserver = new AdapterDataObserver();
            this.adapter.registerDataSetObserver(dataSetObserver);
            this.adapter.notifyDataSetChanged();
        }
    }

    public int getMaxLine() {
        return maxLine;
    }

    /**
     * Takes effect at the next measure and layout; this setter requests neither.
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }
}
