/*
 * Defines the home tab (type 0, tags "room" and "home"), backed by a WeexPageFragment loading a
 * fixed script URL with optional saved page arguments. Beyond the base selection behaviour it
 * tells the host to resume content when selected and pause it when deselected, marks its fragment
 * visible once attached, and always reports that it blocks navigation.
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
class HomeTab extends BaseTab<WeexPageFragment> {

    public static final BaseTab.TabConfig TAB_CONFIG = new BaseTab.TabConfig(0, new String[]{"room", "home"},
            BaseApplication.getContext().getString(R.string.main_btn_text_home), "lottie_res/tab_home_pressed.json");

    @Override
    protected void onFragmentAttached(WeexPageFragment fragment) {
        onWeexFragmentAttached(fragment);
    }

    @Override
    protected WeexPageFragment createFragment(Bundle savedInstanceState, String tag) {
        return createHomeFragment(savedInstanceState, tag);
    }

    @Override
    public BaseTab.TabConfig getConfig() {
        return TAB_CONFIG;
    }

    protected WeexPageFragment createHomeFragment(Bundle savedInstanceState, String tag) {
        String url = "https://h5.app.example/weex/dist/pages/home_v3/room/index.js";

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
        // The render listener only logs completion together with the prerender-disabled developer
        // flag.
        delegate.setRenderListener((AbsWeexFragment fragment) -> {
            Logger.log("HomeTabDelegate", 1, "onRenderFinish, sWeexPreRenderDisable="
                    + DevConfigManager.weexPrerenderDisabled);
        });
        return delegate;
    }

    protected void onWeexFragmentAttached(WeexPageFragment fragment) {
        // Runs once, right after the fragment is first added to the host.
        fragment.setVisible(true);
    }

    @Override
    public void onSelected() {
        super.onSelected();
        // Runs after super.onSelected, so the fragment is already shown when the host resumes
        // content.
        getHost().resumeContent();
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null,
                "clickHomeTab", "0", null, null, null, null, null, null);
    }

    @Override
    public void onDeselected() {
        super.onDeselected();
        // Pausing follows hiding the fragment, mirroring onSelected.
        getHost().pauseContent();
    }

    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 16;
    }

    @Override
    public boolean blocksNavigation() {
        // Always true, unlike the base default.
        return true;
    }
}
