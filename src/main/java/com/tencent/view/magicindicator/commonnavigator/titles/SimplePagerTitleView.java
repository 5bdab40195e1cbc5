/*
 * A centred single-line text title that switches between two colours. onSelected and onDeselected
 * set the view's selected state and its colour together. The colour setters use that state to
 * repaint only when the colour being set is the one showing.
 */
package com.tencent.view.magicindicator.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.view.magicindicator.commonnavigator.abs.IPagerTitleView;

/** A text title in the normal colour, or the selected colour while its page is current. */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {

    /**
     * Both colours stay 0 until their setters run, and onSelected and onDeselected apply them as
     * they are.
     */
    protected int normalColor;
    protected int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        if (!isSelected()) {
            setTextColor(normalColor);
        }
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (isSelected()) {
            setTextColor(selectedColor);
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setSelected(true);
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setSelected(false);
        setTextColor(normalColor);
    }
}
