/*
 * Weex module that tells pages about the signed-in user, keeps the tab entry switches pages send
 * in preferences, and logs the user out. Logout sends the server request without waiting for it
 * and clears the local login. It then posts an event for listeners, opens the login screen from
 * the page's context or the application, and only then answers the page.
 */
package com.tencent.weex.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.WnsRequestListener;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * JS module for the signed-in user: who it is, which tab entries the pages turned on, and logout.
 */
public class UserInfoModule extends BaseModule {
    private static final String TAB_ENTRY_KEY = "weex_tab_entry_info";

    /**
     * Runs off the UI thread; isLogin and uid are always in the result, while the profile fields
     * appear only when a current user record exists.
     */
    @JSMethod(uiThread = false)
    public void getUserInfo(JSCallback callback) {
        Map<String, Object> result = new HashMap<>();
        AccountManager account = AccountManager.getInstance();
        result.put("isLogin", account.isLoggedIn());
        result.put("uid", account.getUid());
        UserInfo info = UserInfoManager.getInstance().getCurrentUserInfo();
        if (info != null) {
            result.put("nickname", info.nickname);
            result.put("figureurl", info.figureurl);
            result.put("sex", info.sex);
        }
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /** Saves the tab entry switches a page got from the server, e.g. {"c2c":1}. */
    @JSMethod(uiThread = false)
    public void setTabEntryInfo(String json) {
        // A null value is stored as an empty JSON object, the same text the getter returns when
        // nothing was saved.
        PermissionPrefs.put(TAB_ENTRY_KEY, json == null ? "{}" : json);
    }

    @JSMethod(uiThread = false)
    public String getTabEntryInfoSync() {
        // Returns straight to JS, handing back the stored text as it is without parsing it.
        return (String) PermissionPrefs.get(TAB_ENTRY_KEY, "{}");
    }

    @JSMethod(uiThread = true)
    public void logout(JSCallback callback) {
        startLogout(callback, mWXSDKInstance.getContext());
    }

    /**
     * Tells the server, clears the local login, lets the open pages know and shows the login page.
     */
    public static void startLogout(final JSCallback callback, Context context) {
        Logger.info("UserInfoModule", 1, "startLogout");
        // The server call's result is only logged; the local logout below runs at once and never
        // waits for it.
        AccountManager.getInstance().logout(new WnsRequestListener() {
            @Override
            public void notifyResult(RequestFlags requestFlags, int errCode, Object bizBuffer, Object rsp) {
                Logger.info("UserInfoModule", 1, "server logout ret:" + errCode);
            }

            @Override
            public void notifyEvent(RequestFlags requestFlags, int eventId, long timestamp, String msg, Object o) {
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
        KapuApp.logout(context != null ? context : BaseApplication.getContext());
        // Posted only after the local logout call has returned.
        EventBus.getDefault().post(new MapPayload(3, null));
        Context from = context != null ? context : BaseApplication.getContext();
        Intent intent = new Intent(from, LoginActivity.class);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires a new task.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
        // Finishing removes the page's activity from the back stack, behind the login screen just
        // started.
        if (from instanceof Activity) {
            ((Activity) from).finish();
        }
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            // The page always gets result 0, whatever the server answers later.
            result.put("result", 0);
            callback.invoke(result);
        }
    }
}
