/*
 * Keeps the app's single logged-in account. On first use it reads the saved uid, switches storage
 * to that user's database and restores the matching stored ticket, decrypting its token when
 * needed. If the token can't be used, it sends the user to the login screen instead. setTicketInfo
 * is what marks the account logged in, while isReady also needs markReady; reset drops both flags
 * and the instance, so the next getInstance rebuilds from storage. The ticket supplies the token,
 * uid and logout request, and buildUrl with normalize turns paths into URLs that point at the
 * configured static server.
 */
package com.tencent.kapu.managers;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.beacon.event.UserAction;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.data.db.TicketInfo;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.DecryptUtils;
import com.tencent.qapmsdk.QAPM;
import com.tencent.util.AppEnvironment;
import com.tencent.util.DeviceInfoUtil;
import com.tencent.util.PermissionPrefs;
import com.tencent.util.TextCodec;
import com.tencent.wns.WnsAgent;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import proto.login.account.LoginProto;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 账户信息 管理
 */
public class AccountManager {
    protected final String tag = "AccountManager";

    /**
     * Host that buildUrl puts before a path; normalize then swaps it for the configured base.
     */
    private final String host = "portal.example";
    /** The setting that names the content host; normalize points the static files' placeholder hosts at it. */
    public static final String KEY_STATIC_SERVER_URL = "static_server_url";
    public static final String DEFAULT_STATIC_SERVER_URL = "http://127.0.0.1:8789/";
    private final String openHost = "open.portal.example";

    /**
     * Lazily created by getInstance and dropped by reset.
     */
    private static AccountManager instance;

    /**
     * Set only by setTicketInfo; isLoggedIn also checks the ticket's uid and token.
     */
    private boolean loggedIn;
    /**
     * Set by markReady; isReady needs both this and loggedIn.
     */
    private boolean ready;
    private TicketInfo ticketInfo;
    private int userEnv;
    private HashMap<String, Object> extras;

    /**
     * Reads the saved uid; when it is empty the constructor returns with no ticket, so the account
     * stays logged out and no user id is reported.
     */
    private AccountManager() {
        Logger.info(tag, 1, "Construct");
        String uid = (String) PermissionPrefs.get("login_file",
                "login_user_210",
                "");

        if (TextUtils.isEmpty(uid)) {
            return;
        }
        KapuApp.getAppRuntime().switchDatabase(uid);

        // Only the first stored ticket whose uid equals the saved uid is used; with none, the
        // account stays logged out and is reported as "nobody".
        List<TicketInfo> list = KapuApp.getAppRuntime().getStorage().queryAll(TicketInfo.class);
        if (list != null && list.size() > 0) {
            for (TicketInfo info : list) {
                if (!TextUtils.isEmpty(info.uid) && info.uid.equals(uid)) {
                    boolean canUse = true;
                    if (TextUtils.isEmpty(info.tokenEncrypt)) {
                        Logger.info(tag, 1, "tokenEncrypt is null");
                        canUse = false;
                    } else if (info.tokenEncryptType == 0) {
                        Logger.info(tag, 1, "tokenEncryptType == 0");
                        info.token = info.tokenEncrypt;
                    } else if (info.tokenEncryptType == 1) {
                        Logger.info(tag, 1, "tokenEncryptType == 1");
                        // Type 1 decrypts with a key built from the uid and device id, passing the
                        // same key for both key arguments; an empty result makes the ticket
                        // unusable. Any other type keeps the token read from storage.
                        String key = buildAesKey(info.uid);
                        info.token = DecryptUtils.aesDecrypt(info.tokenEncrypt, key, key);
                        if (TextUtils.isEmpty(info.token)) {
                            Logger.info(tag, 1, "tokenEncryptType == 1 dncrypt error");
                            canUse = false;
                        }
                    }
                    if (!canUse) {
                        // An unusable token clears the saved uid, unread count and bound user,
                        // then opens the login screen; NEW_TASK is needed because it starts from
                        // the application context, and returning here skips the user reporting
                        // below.
                        PermissionPrefs.put("login_file",
                                "login_user_210",
                                "");
                        PermissionPrefs.put("un_msg_count", 0);
                        PermissionPrefs.put("login_file", "bind_user", "");
                        Intent i = new Intent(BaseApplication.getContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.getContext().startActivity(i);
                        return;
                    } else {
                        setTicketInfo(info);
                    }
                    break;
                }
            }
        }

        // Reports the uid only when the restored ticket makes isLoggedIn true.
        UserAction.setUserID(isLoggedIn() ? getUid() : "nobody");
        QAPM.setProperty(102, isLoggedIn() ? getUid() : "");
        TraceReporter.setUser(uid);
    }

    public static AccountManager getInstance() {
        // Checked again under the class lock so concurrent first calls build only one instance.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the old instance's flags so anyone still holding it sees it logged out, then drops
     * it; the next getInstance reconstructs from the saved uid.
     */
    public static void reset() {
        synchronized (AccountManager.class) {
            if (instance != null) {
                instance.loggedIn = false;
                instance.ready = false;
            }
            instance = null;
        }
    }

    public static void resetInstance() {
        reset();
    }

    /** The user environment the account runs in; 0 is the normal one. */
    public static int getState() {
        return getInstance().getUserEnv();
    }

    public static int getDefaultCode() {
        int code = 0;

        return code;
    }

    /**
     * Builds the token key for a uid from the uid plus the Android id, encoded by TextCodec. If a
     * step yields nothing it falls back to the raw text, then to the uid; an empty uid returns
     * null. E.g. if the key fell back to uid "12345", padding gives "12345123451234512345" (20
     * chars) and the result is its first AES_KEY_LENGTH chars.
     */
    public static String buildAesKey(String uin) {
        if (TextUtils.isEmpty(uin)) {
            return null;
        }

        String raw = "";
        String key;
        try {
            raw = uin + DeviceInfoUtil.getAndroidId();
            key = TextCodec.encodeToString(raw.getBytes("UTF-8"), 0);
        } catch (Throwable e) {
            key = null;
        }
        if (TextUtils.isEmpty(key)) {
            key = raw;
        }
        if (TextUtils.isEmpty(key)) {
            key = uin;
        }
        // pad with the uin until the key is long enough
        if (key.length() < 16) {
            do {
                key = key + uin;
            } while (key.length() < 16);
        }
        // Cuts the padded key to the length DecryptUtils uses.
        int count = DecryptUtils.AES_KEY_LENGTH;
        return key.substring(0, count);
    }

    public String buildHttpUrl(String pathOrUrl) {
        return buildUrl(pathOrUrl, false);
    }

    public String buildUrl(String pathOrUrl, boolean forceHttps) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return pathOrUrl;
        }

        StringBuilder url = new StringBuilder();
        url.append(forceHttps ? "https://" : "http://");
        url.append(host);
        if (pathOrUrl.charAt(0) != '/' && pathOrUrl.charAt(0) != '\\') {
            url.append('/');
        }
        url.append(pathOrUrl);
        pathOrUrl = url.toString();

        return normalize(pathOrUrl);
    }

    /**
     * Only the first match of a leading http:, https: or scheme-less "//" prefix on one of the
     * three placeholder hosts is replaced; other URLs come back unchanged.
     */
    public String normalize(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return pathOrUrl;
        }

        {
            // The static files' placeholder hosts stand for the content host of the setting.
            String base = (String) PermissionPrefs.get(KEY_STATIC_SERVER_URL, DEFAULT_STATIC_SERVER_URL);
            return pathOrUrl.replaceFirst("^(https?:)?//(portal|static|share)\\.example/", base.endsWith("/") ? base : base + "/");
        }
    }

    public void setUserEnv(int env, Activity call) {
        Logger.info(tag, 1, "setUserEnv:" + env);
    }

    public int getUserEnv() {
        return userEnv;
    }

    /**
     * Marks the account logged in as soon as a ticket is set, and in the kapu process also hands
     * its token to WnsAgent as an extra.
     */
    public void setTicketInfo(TicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
        if (AppEnvironment.isKapuProcess()) {
            WnsAgent.getAgent().putExtra("token", ticketInfo.token);
        }
        this.loggedIn = true;
    }

    public boolean isReady() {
        return loggedIn && ready;
    }

    public void markReady() {
        ready = true;
    }

    /**
     * Returns "" instead of null when there is no ticket or uid; getToken does the same.
     */
    public String getUid() {
        if (ticketInfo != null && ticketInfo.uid != null) {
            return ticketInfo.uid;
        }

        return "";
    }

    public String getCurrentUid() {
        return getUid();
    }

    /**
     * A jump can go straight into the main screen only with a logged-in account; otherwise it
     * waits for the login screen.
     */
    public boolean isNeedMainJump() {
        return isLoggedIn();
    }

    /**
     * Applies the user info that the start request ("get_usr_info") returned to the current
     * user's stored profile.
     */
    public void handleUserInfo(String data, Activity activity) {
        // Skips empty data and logged-out users; malformed JSON or update errors are only logged.
        if (TextUtils.isEmpty(data) || !isLoggedIn()) {
            return;
        }
        try {
            UserInfoManager.getInstance().updateUserInfo(getUid(), new JSONObject(data));
        } catch (Exception e) {
            Logger.error(tag, 1, "handleUserInfo error:" + e);
        }
    }

    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public String getAppToken() {
        return getToken();
    }

    public String getToken() {
        if (ticketInfo != null && ticketInfo.token != null) {
            return ticketInfo.token;
        }
        return "";
    }

    /**
     * Unlike getUid, this and getAccessToken return the ticket's field as stored, which can be
     * null; "" only when there is no ticket.
     */
    public String getOpenid() {
        if (ticketInfo != null) {
            return ticketInfo.openid;
        }
        return "";
    }

    public String getAccessToken() {
        if (ticketInfo != null) {
            return ticketInfo.access_token;
        }
        return "";
    }

    /**
     * Falls back to 0 when there is no ticket.
     */
    public int getLoginType() {
        int code = 0;

        {
            if (ticketInfo != null) {
                return ticketInfo.login_type;
            }

        }

        return code;
    }

    /**
     * When logged out, opens the login screen in a new task and returns false.
     */
    public boolean ensureLogin() {
        if (!isLoggedIn()) {
            Intent intent = new Intent(BaseApplication.getContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getContext().startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * A ticket with a null uid or token counts as logged out even when the loggedIn flag is set.
     */
    public boolean isLoggedIn() {
        return loggedIn && ticketInfo != null && ticketInfo.uid != null && ticketInfo.token != null;
    }

    /**
     * Sends the logout request only when the loggedIn flag is set, carrying the ticket's token,
     * uid and expiry; the listener receives the LogoutRsp. No local state changes here: reset() is
     * what clears the flags.
     */
    public void logout(WnsRequestListener listener) {
        if (loggedIn) {
            LoginProto.UserTicket req = LoginProto.UserTicket
                    .newBuilder()
                    .setToken(getToken())
                    .setUid(getUid())
                    .setExpireTs(ticketInfo.expire_ts)
                    .build();
            LoginProto.LogoutReq req2 = LoginProto.LogoutReq
                    .newBuilder()
                    .setTicket(req)
                    .build();
            WnsRequestSender.getInstance()
                    .sendRequest("cmshowar_login.logout",
                            req2,
                            LoginProto.LogoutRsp.getDefaultInstance(),
                            listener
                    );
        }
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }


    /**
     * Keeps the given map itself, not a copy.
     */
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }
}
