/*
 * Defines the creation tab (type 5, tag "create"), whose content is a WeexPageFragment loading a
 * fixed script URL, optionally extended with saved page arguments, and which reports a click event
 * each time it is selected.
 */
package com.tencent.kapu.fragment.home;

import android.os.Bundle;

import com.tencent.common.BaseApplication;
import com.tencent.kapu.R;
import com.tencent.kapu.fragment.WeexPageFragment;
import com.tencent.kapu.utils.ReportUtils;

@SuppressWarnings({"rawtypes", "unchecked"})
class CreateTab extends BaseTab<com.tencent.kapu.fragment.WeexPageFragment> {

    public static final BaseTab.TabConfig TAB_CONFIG = new BaseTab.TabConfig(5, new String[]{"create"},
            BaseApplication.getContext().getString(R.string.main_btn_text_create), "lottie_res/tab_create_pressed.json");

    @Override
    protected WeexPageFragment createFragment(Bundle savedInstanceState, String tag) {
        return createWeexFragment(savedInstanceState, tag);
    }

    /**
     * 创作
     */
    protected WeexPageFragment createWeexFragment(Bundle savedInstanceState, String tag) {
        String url = "https://h5.app.example/weex/dist/pages/video_share/creative/index.js";

        // With no saved state or no "PageArgs" string the base URL is used as is; otherwise the
        // saved string is appended unencoded after "?", so args "a=1" give ".../index.js?a=1".
        if (savedInstanceState != null) {
            String args = savedInstanceState.getString("PageArgs");
            if (args != null) {
                url = url + "?" + args;
            }
        }

        WeexPageFragment weexPageFragment = new WeexPageFragment();
        Bundle bundle = new Bundle();
        // The URL reaches the fragment only through its arguments bundle under the key "url".
        bundle.putString("url", url);
        weexPageFragment.setArguments(bundle);
        return weexPageFragment;
    }

    @Override
    public void onSelected() {
        super.onSelected();
        // Reported after super.onSelected, so icon, colour and fragment are already updated.
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null,
                "clickchuangzuoTab", null, null, null, null, null, null, null);
    }

    @Override
    public BaseTab.TabConfig getConfig() {
        return TAB_CONFIG;
    }

    // Group 0 keeps this tab out of TabRegistry's group map, which only takes groups above 0.
    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 32;
    }
}
