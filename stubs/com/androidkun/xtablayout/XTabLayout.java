/*
 * Stand-in for XTabLayout (com.androidkun:XTabLayout, not served): a tab strip bound to a
 * ViewPager. Material's TabLayout does that work; the topic page calls only setupWithViewPager.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class XTabLayout extends TabLayout {
    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
