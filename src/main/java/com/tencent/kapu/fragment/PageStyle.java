/*
 * Reads display options for a hosted page from the query parameters of its URL and applies them to
 * a title bar, to the top margin of the page view and to an optional right-hand button. The
 * constructor sets the light colours before parsing, so parameters can only override those
 * defaults. getContentHeight, bindTitleBar and bindWeexLayout all read the same titleVisible and
 * weexBelowTitle flags, so the reported height, the title background and the page view offset
 * agree. setRightButton does not use the parsed state, except that it falls back to the page text
 * colour.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.log.Logger;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.view.SimpleURLTextViewView;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.rscdata.RscContentUtil;
import com.tencent.util.NotchUtils;

import java.io.File;

public class PageStyle {

    public String url;
    public String titleName;
    /**
     * True only when wv_titleVisible parses to a value above 0; a missing or empty parameter
     * forces it to false.
     */
    private boolean titleVisible;
    /**
     * Set to true only when wv_weexBelowTitle equals 1, and left false when the parameter is
     * missing. When it is true and the title is visible, the page view starts 64 dp lower and the
     * title gets an opaque background.
     */
    private boolean weexBelowTitle;
    /**
     * Drawable id for the back button, or 0 when backText is shown instead.
     */
    public int backIcon = R.drawable.bt_back_black;
    public int textColor = Color.BLACK;
    public int backgroundColor = Color.TRANSPARENT;
    /**
     * Non-null only when wv_backBtn holds a value other than 0 or 1; that raw value becomes the
     * button label.
     */
    public String backText;
    public PageStyle(String url){
        this.url = url;
        applyLightTheme();
        parseUrl();
    }

    private void parseUrl(){
        // Any exception during parsing is logged and swallowed. Fields assigned before the
        // exception keep their new values, and the rest keep their defaults.
        try {
            if (TextUtils.isEmpty(url)){
                return;
            }
            Logger.info("WeexPageStyle", 1, "parseUrl mUrl:" + url);
            Uri uri = Uri.parse(url);
            String param = uri.getQueryParameter("wv_titleVisible");
            if (!TextUtils.isEmpty(param)){
                titleVisible = InputMethodUtil.parseInt(param) > 0 ? true : false;
            }
            else {
                titleVisible = false;
            }
            param = uri.getQueryParameter("wv_weexBelowTitle");
            if (!TextUtils.isEmpty(param)){
                weexBelowTitle = InputMethodUtil.parseInt(param) == 1 ? true : false;
            }

            titleName = uri.getQueryParameter("wv_titleName");

            // titleMode stays 0 when wv_titleTheme is missing or empty. That keeps the
            // constructor's light colours and selects the black icons below.
            int titleMode = 0;
            param = uri.getQueryParameter("wv_titleTheme");
            if (!TextUtils.isEmpty(param)){
                titleMode = InputMethodUtil.parseInt(param);

                // Only 1 selects the dark colours; any other number reapplies the light ones.
                if (titleMode == 1) {
                    applyDarkTheme();
                } else {
                    applyLightTheme();
                }
            }

            String backBtn = uri.getQueryParameter("wv_backBtn");
            // A missing wv_backBtn counts as 0. Example: wv_titleTheme=1 with no wv_backBtn gives
            // titleMode 1 and backBtn "0", so bt_back_white is chosen. wv_backBtn=1 with no theme
            // gives common_black_close.
            if(TextUtils.isEmpty(backBtn))  {
                backBtn = "0";
            }
            if("0".equals(backBtn))  {
                if (titleMode == 0)
                    backIcon = R.drawable.bt_back_black;
                else
                    backIcon = R.drawable.bt_back_white;
            }
            else if("1".equals(backBtn))  {
                if (titleMode == 0) {
                    backIcon = R.drawable.common_black_close;
                }
                else {
                    backIcon = R.drawable.weex_title_white_close;
                }
            }
            else{
                // Any other value, such as wv_backBtn=Done, drops the icon and uses "Done" as the
                // label.
                backIcon = 0;
                backText = backBtn;
            }
        }
        catch (Exception e) {
            Logger.error("WeexPageStyle", 1, e);
        }
    }

    public void applyDarkTheme(){
        textColor = Color.WHITE;
        backgroundColor = Color.BLACK;
    }

    public void applyLightTheme(){
        textColor = Color.BLACK;
        backgroundColor = Color.WHITE;
    }

    /**
     * With both flags set, the result is the screen height minus dp2px(64), the same offset that
     * bindWeexLayout puts above the page view. Otherwise the full screen height is returned.
     */
    public int getContentHeight(){
        if (weexBelowTitle && titleVisible){
            return ProfileNavigator.getScreenHeight() - ProfileNavigator.dp2px(64.0F);
        }
        return ProfileNavigator.getScreenHeight();
    }

    /**
     * A null container makes the call a no-op. backClick goes to the back view and rightClick to
     * the right button.
     */
    public void bindTitleBar(final ViewGroup container, View.OnClickListener backClick, View.OnClickListener rightClick){
        if (container == null){
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("WeexPageStyle", 2, "handleTitleUI container:" + container);
        }
        // The container must hold title_layout and title_right_tv, because both are used without a
        // null check.
        ViewGroup titleLayout = container.findViewById(R.id.title_layout);
        if (!titleVisible){
            titleLayout.setVisibility(View.GONE);
        }
        else {
            titleLayout.setVisibility(View.VISIBLE);
            // The cast requires the container's context to be an Activity. The container's layout
            // params must be FrameLayout params, since the notch height is written into them as
            // the top margin.
            int notchHeight = NotchUtils.getNotchHeight(KapuApp.getContext(), (Activity) container.getContext());
            if (notchHeight > 0){
                Logger.info("WeexPageStyle", 1, "handleTitleUI notchHeight:" + notchHeight);
            }
            ((FrameLayout.LayoutParams)container.getLayoutParams()).topMargin = notchHeight;
        }
        // The title is opaque only when the page sits below it. Otherwise it is transparent, so
        // the page drawn underneath shows through.
        if (weexBelowTitle){
            titleLayout.setBackgroundColor(backgroundColor);
        }
        else {
            titleLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView backView = titleLayout.findViewById(R.id.title_back_iv);
        if (backView != null){

            backView.setBackgroundDrawable(ProfileNavigator.getAlphaDrawable(backIcon, 128));
            // When an icon is used, backText is null, so the label is cleared.
            backView.setText(backText);
            backView.setTextColor(textColor);
            backView.setOnClickListener(backClick);
        }

        SimpleURLTextViewView logoLayout = container.findViewById(R.id.title_right_tv);
        logoLayout.setOnClickListener(rightClick);

        if (!TextUtils.isEmpty(titleName)){
            TextView view = titleLayout.findViewById(R.id.title_name);
            if (view != null){
                view.setText(titleName);
                view.setTextColor(textColor);
            }
        }
        else {
            Logger.info("WeexPageStyle", 1, "handleTilteUI mTitleName isEmpty");
        }
    }

    public void bindWeexLayout(FrameLayout container, View weexView){
        if (container == null){
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("WeexPageStyle", 2, "handleWeexUI container:" + container);
        }
        // weexView must already have FrameLayout layout params. Calling setLayoutParams afterwards
        // makes the changed margin take effect.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)weexView.getLayoutParams();
        if (weexBelowTitle && titleVisible){
            lp.topMargin = ProfileNavigator.dp2px(64.0F);
        }
        else {
            lp.topMargin = 0;
        }
        weexView.setLayoutParams(lp);
    }

    public void setRightButton(ViewGroup container, boolean visible, String btnText, String url,  String textColor){
        Logger.info("WeexPageStyle", 1, "setRightBtn visible:"+ visible
                + " btnText:" + btnText + " url:" + url + " textColor:" + textColor);

        if (container == null){
            return;
        }

        SimpleURLTextViewView rightBtn = container.<SimpleURLTextViewView>findViewById(R.id.title_right_tv);
        if (rightBtn != null) {
            rightBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
            // A 14 dp right margin is kept only when there is text to show. The cast requires the
            // button's parent to be a RelativeLayout.
            if (!TextUtils.isEmpty(btnText)) {
                ((RelativeLayout.LayoutParams) rightBtn.getLayoutParams()).rightMargin = ProfileNavigator.dp2px(14.0F);
            } else {
                ((RelativeLayout.LayoutParams) rightBtn.getLayoutParams()).rightMargin = 0;
            }
            rightBtn.setText(btnText);
            // An empty colour falls back to the page text colour. Otherwise it is read as hex
            // without the '#', so "FF0000" becomes "#FF0000".
            if (TextUtils.isEmpty(textColor)) {
                rightBtn.setTextColor(this.textColor);
            } else {
                rightBtn.setTextColor(ProfileNavigator.parseColor("#" + textColor));
            }
            if (!TextUtils.isEmpty(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        // Scheme-less URLs are served from the local package cache when present
                        if (url.startsWith("//h5.pages.example/app-weex/dist/")) {
                            String cacheSubPath = url.substring("//h5.pages.example/app-weex/dist/".length());
                            String path = RscContentUtil.getWeexPkgDir() + cacheSubPath;
                            File cacheFile = new File(path);
                            if (cacheFile.exists()) {
                                rightBtn.loadText(path);
                            } else {
                                rightBtn.loadUrl("http:" + url, null);
                            }
                        } else {
                            rightBtn.loadUrl("http:" + url, null);
                        }
                    } else {
                        rightBtn.loadUrl(url, null);
                    }
                } catch (Exception e) {
                    Logger.error("WeexPageStyle", 1, e);
                }
            }
        }
    }

}
