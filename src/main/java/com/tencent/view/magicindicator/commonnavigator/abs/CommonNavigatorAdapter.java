/*
 * Base for what a CommonNavigator shows: subclasses give the count, each title view and the
 * indicator, and call notifyDataSetChanged to have the navigator rebuild.
 */
package com.tencent.view.magicindicator.commonnavigator.abs;

import android.content.Context;

/** Gives a CommonNavigator its titles and indicator. */
public abstract class CommonNavigatorAdapter {

    /**
     * A single observer, set by CommonNavigator.setAdapter; a later setObserver replaces it.
     */
    private Runnable observer;

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    public void setObserver(Runnable observer) {
        this.observer = observer;
    }

    public void notifyDataSetChanged() {
        // Before any navigator is attached, notifying does nothing.
        if (observer != null) {
            observer.run();
        }
    }
}
