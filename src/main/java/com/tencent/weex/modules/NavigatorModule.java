/*
 * Exposes page navigation and nav-bar control to Weex JavaScript, reporting each outcome as a bare
 * MSG_SUCCESS or MSG_FAILED string through a JSCallback. Every call first offers the raw JSON
 * parameter to the engine's activity nav-bar setter when one is registered, and a true return from
 * it ends the call with success. Otherwise the module does its own work. For push it builds an
 * Intent for CmShowActivity that carries a WeexPageFragment entry and hands it to the app
 * runtime's CmShow fragment to open. For pop it finishes or closes the current page depending on
 * the hosting activity type. setNavBarHidden differs: it answers through WXBridgeManager with a
 * callback id and toggles the activity's action bar itself.
 */
package com.tencent.weex.modules;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.common.log.Logger;
import com.tencent.util.DisplayUtil;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.WeexPageActivity;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.fragment.WeexPageFragment;

public class NavigatorModule extends BaseModule {
    private static final String TAG = "Navigator";

    public static final String MSG_SUCCESS = "WX_SUCCESS";
    public static final String MSG_FAILED = "WX_FAILED";
    public static final String MSG_PARAM_ERR = "WX_PARAM_ERR";

    public static final String CALLBACK_MESSAGE = "message";
    public static final String CALLBACK_RESULT = "result";

    private static final String URL = "url";
    /**
     * Extra key under which push stores the calling Weex instance id on the Intent it builds.
     */
    public static final String INSTANCE_ID = "instanceId";

    /**
     * Empty input fails at once, and a nav-bar setter that accepts the raw string takes
     * precedence. Only after that is the JSON parsed here. Any exception while parsing or opening
     * the page is logged and reported as MSG_FAILED.
     */
    @JSMethod(uiThread = true)
    public void push(String sParam, JSCallback callback) {
        Logger.info(TAG, 1, "push param:" + sParam);
        if (TextUtils.isEmpty(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        // The setter gets the unparsed string, so its own format rules apply, not the keys read
        // below.
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().push(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }

        try {
            JSONObject params = JSON.parseObject(sParam);
            String url = params.getString(URL);
            String animated = params.getString("animated");
            String sClearTop = params.getString("clearTop");
            // getIntValue yields 0 when the key is absent, so only an explicit 2 selects
            // fullscreen.
            int screenOrientation = params.getIntValue("screenOrientation");
            if (!TextUtils.isEmpty(url)) {
                Uri.parse(url);
                // Only the text "false", in any case, turns animation off. For example "False"
                // gives "0", while a missing value or "no" gives "1".
                String AnimationBack = (null != animated && animated.equalsIgnoreCase("false")) ? "0" : "1";
                boolean fullscreen = (screenOrientation == 2);
                Intent intent = new Intent(mWXSDKInstance.getContext(),
                        CmShowActivity.class);


                // clearTop only adds the extra on the Intent. The FLAG_ACTIVITY_CLEAR_TOP flag on
                // the next line is set whatever clearTop says.
                if ("true".equalsIgnoreCase(sClearTop)) {
                    intent.putExtra("extra_key_clear_top", true);
                }
                // setFlags replaces any flags already on the Intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra(INSTANCE_ID, mWXSDKInstance.getInstanceId());


                // Attaches WeexPageFragment, the url and the fullscreen choice to the Intent
                // through CmShowFragmentInfo.
                CmShowFragmentInfo.addTaggedFragmentInfoWithOrientation(intent, WeexPageFragment.class, url, fullscreen);

                // With animation off, the current activity's pending transition is replaced by
                // R.anim.no_anim. Zero in and out animation extras are also carried on the Intent
                // for the page being opened.
                if (AnimationBack.equals("0")) {
                    if (mWXSDKInstance.getContext() instanceof Activity){
                        ((Activity) mWXSDKInstance.getContext()).overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                    }

                    intent.putExtra("extra_key_anim_in",0);
                    intent.putExtra("extra_key_anim_out",0);
                }

                // The page opens through the runtime's CmShow fragment, not startActivity. Success
                // is reported as soon as openPage returns.
                KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, mWXSDKInstance.getContext());
                if (null != callback) {
                    callback.invoke(MSG_SUCCESS);
                }
            }
        } catch (Exception e) {
            WXLogUtils.eTag(TAG, e);
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
        }
    }

    /**
     * DisplayUtil.onPagePop runs first for any Activity host, even when the nav-bar setter later
     * handles the pop. The parsed animated value is used only by the fallback path.
     */
    @JSMethod(uiThread = true)
    public void pop(String sParam, JSCallback callback) {
        Logger.info(TAG, 1, "pop param:" + sParam);
        if (mWXSDKInstance.getContext() instanceof Activity) {
            DisplayUtil.onPagePop((Activity) mWXSDKInstance.getContext());
        }
        // Defaults to animated, and a parse failure is logged and leaves "1" in place. Only
        // "false" in any case turns it into "0".
        String animated = "1";
        if (!TextUtils.isEmpty(sParam)) {
            try {
                JSONObject params = JSON.parseObject(sParam);
                animated = params.getString("animated");
                animated = (null != animated && animated.equalsIgnoreCase("false")) ? "0" : "1";
            } catch (Exception e) {
                WXLogUtils.eTag(TAG, e);
            }
        }

        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().pop(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }

        // The fallback acts only for an Activity context; otherwise nothing is closed and no
        // callback fires. Success is reported before the page is closed.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            // A WeexPageActivity is finished outright, while a CmShowActivity closes only its
            // current fragment.
            if (mWXSDKInstance.getContext() instanceof WeexPageActivity) {
                ((WeexPageActivity) mWXSDKInstance.getContext()).finish();
            }
            if (mWXSDKInstance.getContext() instanceof CmShowActivity) {
                ((CmShowActivity) mWXSDKInstance.getContext()).closeCurrentFragment();
            }
            // The no-animation override is applied only for hosts other than CmShowActivity, and
            // only when animated came out as "0".
            if (!(mWXSDKInstance.getContext() instanceof CmShowActivity)) {
                if (animated.equals("0")) {
                    ((Activity) mWXSDKInstance.getContext()).overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                }
            }

        }
    }

    /**
     * The set and clear nav-bar methods below share one shape: they only forward to the nav-bar
     * setter. They report MSG_FAILED when no setter is registered or it returns false. The set
     * variants reject an empty parameter first.
     */
    @JSMethod(uiThread = true)
    public void setNavBarRightItem(String sParam, JSCallback callback) {
        if (TextUtils.isEmpty(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarRightItem(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (null != callback) {
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * Unlike the set variants, an empty or null parameter is still passed to the setter.
     */
    @JSMethod(uiThread = true)
    public void clearNavBarRightItem(String sParam, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarRightItem(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (null != callback) {
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * Same flow as setNavBarRightItem, applied to the left item.
     */
    @JSMethod(uiThread = true)
    public void setNavBarLeftItem(String sParam, JSCallback callback) {
        if (TextUtils.isEmpty(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarLeftItem(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (null != callback) {
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * Forwards even an empty parameter, like the other clear variants.
     */
    @JSMethod(uiThread = true)
    public void clearNavBarLeftItem(String sParam, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarLeftItem(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (null != callback) {
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * Same flow as setNavBarRightItem, applied to the more item.
     */
    @JSMethod(uiThread = true)
    public void setNavBarMoreItem(String sParam, JSCallback callback) {
        if (TextUtils.isEmpty(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarMoreItem(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (null != callback) {
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * Forwards even an empty parameter, like the other clear variants.
     */
    @JSMethod(uiThread = true)
    public void clearNavBarMoreItem(String sParam, JSCallback callback) {
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().clearNavBarMoreItem(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (null != callback) {
            callback.invoke(MSG_FAILED);
        }
    }

    /**
     * Same flow as the other set variants: fails if empty, otherwise the setter decides.
     */
    @JSMethod(uiThread = true)
    public void setNavBarTitle(String sParam, JSCallback callback) {
        if (TextUtils.isEmpty(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_FAILED);
            }
            return;
        }
        if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter().setNavBarTitle(sParam)) {
            if (null != callback) {
                callback.invoke(MSG_SUCCESS);
            }
            return;
        }
        if (null != callback) {
            callback.invoke(MSG_FAILED);
        }
    }


    /**
     * Expects JSON with an integer "hidden", 0 to show and 1 to hide. The result goes back through
     * WXBridgeManager with optionsId as the callback id, not through a JSCallback. Only
     * JSONException is caught here.
     */
    @JSMethod
    public void setNavBarHidden(String sParam, String optionsId) {
        // Starts as failure, so a parse error or an unhandled hidden value still reports
        // MSG_FAILED.
        String msg = MSG_FAILED;
        try {
            JSONObject params =  JSON.parseObject(sParam);
            int hidden = params.getInteger("hidden");

            if (changeVisibilityOfActionBar(mWXSDKInstance.getContext(), hidden)){
                msg = MSG_SUCCESS;
            }
        }catch (JSONException e){
            WXLogUtils.e(TAG, WXLogUtils.getStackTrace(e));
        }

        WXBridgeManager.getInstance().callback(mWXSDKInstance.getInstanceId(), optionsId, msg);
    }

    /**
     * Returns true only when an action bar exists and hidden is 0 or 1. Any other value leaves the
     * bar untouched and returns false, as does a context that is not an Activity.
     */
    private boolean changeVisibilityOfActionBar(Context context, int hidden){
        boolean hasAppCompat = false;
        boolean result = false;

        try {
            // Probes at run time whether the AndroidX AppCompat class can be loaded. If it cannot,
            // only the framework ActionBar branch can run.
            Class.forName("androidx.appcompat.app.AppCompatActivity");
            hasAppCompat = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // An AppCompatActivity is handled through its support action bar, and any other Activity
        // through the framework ActionBar.
        if (hasAppCompat && mWXSDKInstance.getContext() instanceof AppCompatActivity){
            androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity)mWXSDKInstance.getContext()).getSupportActionBar();
            // With no action bar there is nothing to toggle, so false is returned.
            if (actionBar == null){
                return false;
            }

            switch (hidden){
                case 0://show
                    actionBar.show();
                    result = true;
                    break;
                case 1://hide
                    actionBar.hide();
                    result = true;
                    break;
                default:
                    break;
            }
        }else if (mWXSDKInstance.getContext() instanceof Activity){
            ActionBar actionBar = ((Activity)mWXSDKInstance.getContext()).getActionBar();
            if (actionBar == null){
                return false;
            }

            switch (hidden){
                case 0://show
                    actionBar.show();
                    result = true;
                    break;
                case 1://hide
                    actionBar.hide();
                    result = true;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

}
