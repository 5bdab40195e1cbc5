/*
 * Login and the share calls record the request instead of opening QQ or a web page, so no activity
 * starts and no result arrives unless the app calls onActivityResultData itself. Only the listener
 * of the latest call is kept, and it is cleared once a result is handed over.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QQ open SDK (the maker's sign-in/share service). It is not rebuilt: it takes
 * each login or share request, keeps it in {@link #requests}, and reports the result that the
 * activity result hands to {@link #onActivityResultData}. QQ counts as installed when the package
 * manager knows com.tencent.mobileqq.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** Each request taken, newest last: its kind ("login", "shareToQQ" ...) and parameters. */
    public static final List<Request> requests = new ArrayList<>();

    private static IUiListener pendingListener;

    private final QQToken token;
    private String openId;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The openid of the account the app has logged in with. */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        take("login", params, listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        take("shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        take("shareToQzone", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        take("publishToQzone", params, listener);
    }

    private static void take(String kind, Bundle params, IUiListener listener) {
        synchronized (requests) {
            requests.add(new Request(kind, new Bundle(params)));
            pendingListener = listener;
        }
    }

    /**
     * Hands the result of the last request to the given listener, or to the request's own when
     * none is given: RESULT_OK completes with the data's extras as a JSONObject (as the SDK answers),
     * RESULT_CANCELED cancels, any other code is an error. Returns false when no request is waiting.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // requestCode is not checked, so any activity result is taken as the answer to the waiting
        // request; the real SDK answers only its own request codes.
        IUiListener target;
        synchronized (requests) {
            target = listener != null ? listener : pendingListener;
            pendingListener = null;
        }
        if (target == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            target.onComplete(toJson(data == null ? null : data.getExtras()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            target.onCancel();
        } else {
            target.onError(new UiError(resultCode, data == null ? null : data.getStringExtra("msg"), null));
        }
        return true;
    }

    private static JSONObject toJson(Bundle extras) {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, extras.get(key));
                } catch (JSONException ignored) {
                }
            }
        }
        return json;
    }

    public static final class Request {
        public final String kind;
        public final Bundle params;

        public Request(String kind, Bundle params) {
            this.kind = kind;
            this.params = params;
        }
    }
}
