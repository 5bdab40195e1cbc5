/*
 * Defines the mall tab (type 4, tag "mall"), backed by a WeexPageFragment loading a fixed script
 * URL with optional saved page arguments and a logging render listener. It reports an exposure
 * event each time the tab is shown and a click event each time it is selected. It is the only
 * shown tab with a group above 0, so TabRegistry maps its group 12 to page type 21.
 */
package com.tencent.kapu.fragment.home;

import android.os.Bundle;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.fragment.AbsWeexFragment;
import com.tencent.kapu.fragment.WeexPageFragment;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.rscdata.DevConfigManager;

@SuppressWarnings({"rawtypes", "unchecked"})
class MallTab extends BaseTab<com.tencent.kapu.fragment.WeexPageFragment> {

    public static final BaseTab.TabConfig TAB_CONFIG = new BaseTab.TabConfig(4, new String[]{"mall"},
            BaseApplication.getContext().getString(R.string.main_btn_text_mall), "lottie_res/tab_mall_pressed.json");

    @Override
    protected WeexPageFragment createFragment(Bundle savedInstanceState, String tag) {
        return createMallFragment(savedInstanceState, tag);
    }

    @Override
    public BaseTab.TabConfig getConfig() {
        return TAB_CONFIG;
    }

    protected WeexPageFragment createMallFragment(Bundle savedInstanceState, String tag) {
        String url = "https://h5.app.example/weex/dist/pages/mall/index/index.js";

        // A saved "PageArgs" string is appended unencoded after "?"; with no state or no string
        // the base URL is used.
        if (savedInstanceState != null) {
            String args = savedInstanceState.getString("PageArgs");
            if (args != null) {
                url = url + "?" + args;
            }
        }

        WeexPageFragment delegate = new WeexPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        delegate.setArguments(bundle);
        // The listener only logs render completion with the prerender-disabled developer flag.
        delegate.setRenderListener((AbsWeexFragment fragment) -> {
            Logger.log("MallTabDelegate", 1, "onRenderFinish, sWeexPreRenderDisable="
                    + DevConfigManager.weexPrerenderDisabled);
        });

        return delegate;
    }

    @Override
    public void showTab() {
        // Reports on every call, even when the tab was already visible.
        super.showTab();
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null,
                "mallTabView", null, null, null, null, null, null, null);
    }

    @Override
    public void onSelected() {
        super.onSelected();
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null,
                "clickMallTab", null, null, null, null, null, null, null);
    }

    @Override
    public int getGroup() {
        // Above 0, so TabRegistry's static block records 12 -> 21 in its group map.
        return 12;
    }

    @Override
    public int getPageType() {
        return 21;
    }
}
