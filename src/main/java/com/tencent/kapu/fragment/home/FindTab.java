/*
 * Defines the discovery tab (type 2, tag "find") backed by a FindFragment; on selection it asks
 * the fragment to refresh its explore information and reports a click, and it answers
 * canSwitchAway and blocksNavigation from the fragment's state.
 */
package com.tencent.kapu.fragment.home;

import android.os.Bundle;

import com.tencent.common.BaseApplication;
import com.tencent.kapu.R;
import com.tencent.kapu.fragment.FindFragment;
import com.tencent.kapu.utils.ReportUtils;

@SuppressWarnings({"rawtypes", "unchecked"})
class FindTab extends BaseTab<com.tencent.kapu.fragment.FindFragment> {

    public static final BaseTab.TabConfig TAB_CONFIG = new BaseTab.TabConfig(2, new String[]{"find"},
            BaseApplication.getContext().getString(R.string.main_btn_text_find), "lottie_res/tab_discover_pressed.json");

    @Override
    protected FindFragment createFragment(Bundle savedInstanceState, String tag) {
        return createFindFragment(savedInstanceState, tag);
    }

    @Override
    public BaseTab.TabConfig getConfig() {
        return TAB_CONFIG;
    }

    protected FindFragment createFindFragment(Bundle savedInstanceState, String tag) {
        FindFragment fragment = new FindFragment();
        return fragment;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        if (getFragment() != null) {
            getFragment().refreshExploreInfo();
        }
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null,
                "clickFindTab", null, null, null, null, null, null, null);
    }

    @Override
    public boolean canSwitchAway() {
        // False before the fragment exists; otherwise true exactly when the fragment reports it
        // needs network data.
        return getFragment() != null && getFragment().needsNetData();
    }

    @Override
    public boolean blocksNavigation() {
        // False before the fragment exists; otherwise follows whether the fragment's explore has
        // started.
        return getFragment() != null && getFragment().isExploreStarted();
    }

    // Group 0 keeps this tab out of TabRegistry's group map.
    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 20;
    }
}
