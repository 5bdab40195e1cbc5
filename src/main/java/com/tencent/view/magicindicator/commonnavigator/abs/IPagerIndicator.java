/*
 * Contract for the mark a navigator draws under its titles: it is first given each title's bounds,
 * then follows every pager scroll.
 */
package com.tencent.view.magicindicator.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/** The mark under the current title of a CommonNavigator. */
public interface IPagerIndicator {

    /** The bounds of each title, in the navigator's coordinates. */
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
