/*
 * Contract for a navigator title that is told when its page becomes current and when it stops
 * being current.
 */
package com.tencent.view.magicindicator.commonnavigator.abs;

/** One title of a CommonNavigator. */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
