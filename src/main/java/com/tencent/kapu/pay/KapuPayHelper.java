/*
 * Prepares and launches in-app payments and promotion queries through the Midas pay SDK, choosing
 * credentials by the account's login type. For login type 2, execInit, execPay and getPromoteInfo
 * first go through getWechatLoginInfo, which either reuses the stored WeChat token or fetches one
 * over WNS and saves it before calling back; type 1 proceeds directly. getBasicRequest builds the
 * shared request from the stored TicketInfo, and the SDK calls run on TaskExecutor rather than on
 * the caller's thread. The static initialized flag records a completed SDK init, and handlePayJson
 * requests an init whenever it is still false.
 */
package com.tencent.kapu.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.common.config.AppConfig;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.data.db.TicketInfo;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ServerTimeUtil;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.IAPMidasNetCallBack;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import proto.login.account.LoginProto;

import org.json.JSONObject;

public class KapuPayHelper {
    /**
     * Set only after APMidasPayAPI.init returns without throwing on the executor thread; it stays
     * false if init throws, so a later handlePayJson asks for init again.
     */
    private static boolean initialized = false;

    /**
     * Type 2 needs a lookup with retCode 0 and a non-empty openid and token before init runs; any
     * type other than 1 or 2 is only logged.
     */
    public static void execInit(final Activity activity) {
        Logger.info("KapuPayHelper", 1, "[execInit]");

        int loginType = AccountManager.getInstance().getLoginType();
        if (loginType == 2) {
            getWechatLoginInfo(new WechatLoginCallback() {
                @Override
                public void onResult(long retCode, String openid, String wxToken) {
                    if (0L == retCode && !TextUtils.isEmpty(openid) && !TextUtils.isEmpty(wxToken)) {
                        KapuPayHelper.initExternal(activity);
                    } else {
                        Logger.error("KapuPayHelper", 1, "param errors!");
                    }
                }
            });
        } else if (loginType == 1) {
            initExternal(activity);
        } else {
            Logger.error("KapuPayHelper", 1, "unknown login type. loginType:" + loginType);
        }
    }

    /**
     * getBasicRequest runs on the calling thread, so a missing ticket aborts before anything is
     * posted. The SDK init runs later on the executor, and if it fails the failure is logged and
     * initialized stays false.
     */
    private static void initExternal(final Activity activity) {
        final APMidasBaseRequest request = getBasicRequest();
        if (request == null) {
            Logger.error("KapuPayHelper", 1, "request is null.");
            return;
        }
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.info("KapuPayHelper", 1, "[initExternal],init start.");
                    APMidasPayAPI.init(activity, request);
                    initialized = true;
                    Logger.info("KapuPayHelper", 1, "[initExternal], init ends.");
                } catch (Throwable e) {
                    Logger.exception("KapuPayHelper", 1, e);
                }
            }
        });
    }

    /**
     * In the type 2 branch the lookup's retCode is not checked before handlePayJson runs, and
     * login types other than 1 and 2 do nothing.
     */
    public static void execPay(final String json, final Activity activity, final IAPMidasPayCallBack callback) {
        Logger.info("KapuPayHelper", 1, "[execPay], jsonStr:" + json);

        int loginType = AccountManager.getInstance().getLoginType();
        if (loginType == 2) {
            getWechatLoginInfo(new WechatLoginCallback() {
                @Override
                public void onResult(long retCode, String openid, String wxToken) {
                    handlePayJson(json, activity, callback);
                }
            });
        } else if (loginType == 1) {
            handlePayJson(json, activity, callback);
        }
    }

    /**
     * Expects a JSON object such as {"type":1,"unit":"x","goodsId":"g","goodsNum":"10"}, and only
     * type 1 starts a payment. goodsNum is read with getString, so a missing key throws and the
     * exception is logged, while the opt reads fall back to 0 or an empty string.
     */
    public static void handlePayJson(final String jsonStr, final Activity activity, final IAPMidasPayCallBack callback) {

        try {
            // The init is only posted here, not awaited, and this method goes on to fillGameCoin
            // straight away.
            if (!initialized) {
                initExternal(activity);
            }

            JSONObject json = new JSONObject(jsonStr);
            int type = json.optInt("type");
            String unit = json.optString("unit");
            String goodsId = json.optString("goodsId");
            String goodsNum = json.getString("goodsNum");

            if (type == 1) {
                fillGameCoin(unit, goodsId, goodsNum, activity, callback);
            }
        } catch (Throwable throwable) {
            Logger.exception("KapuPayHelper", 1, throwable);
        }
    }

    /**
     * goodsId is only logged. The request carries goodsNum as saveValue and unit in extendInfo, on
     * a fixed zone and account type.
     */
    private static void fillGameCoin(final String unit, final String goodsId, final String goodsNum,
                                     final Activity activity, final IAPMidasPayCallBack callback) {

        Logger.info("KapuPayHelper", 1, "[fillGameCoin], goodsId:" + goodsId + ",goodsNum:" + goodsNum);

        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Logger.info("KapuPayHelper", 1, "fillGameCoin start.");
                // The request is built on the executor thread, so it reads the ticket as stored
                // when the task runs rather than when the pay call was made.
                APMidasBaseRequest request = getBasicRequest();
                if (request == null) {
                    Logger.error("KapuPayHelper", 1, "request is null.");
                    return;
                }

                request.zoneId = "1";
                request.acctType = "common";
                request.resId = R.drawable.pay_goods_icon;
                request.saveValue = goodsNum;
                request.extendInfo.unit = unit;
                request.isCanChange = false;
                APMidasPayAPI.launchPay(activity, request, callback);
                Logger.info("KapuPayHelper", 1, "fillGameCoin ends.");
            }
        });
    }


    /**
     * Uses the same login-type routing as execPay; the lookup's retCode is not checked before the
     * query is sent.
     */
    public static void getPromoteInfo(final Activity activity, final String url, final IAPMidasNetCallBack callback) {
        int loginType = AccountManager.getInstance().getLoginType();
        if (loginType == 2) {
            getWechatLoginInfo(new WechatLoginCallback() {
                @Override
                public void onResult(long retCode, String openid, String wxToken) {
                    getPromoteInfoExternal(activity, url, callback);
                }
            });
        } else if (loginType == 1) {
            getPromoteInfoExternal(activity, url, callback);
        }
    }

    /**
     * Sets the same zone, account type and icon as fillGameCoin but no save value, then passes the
     * caller's url to APMidasPayAPI.getInfo, which delivers its result to callback.
     */
    private static void getPromoteInfoExternal(final Activity activity, final String url, final IAPMidasNetCallBack callback) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Logger.info("KapuPayHelper", 1, "execGetPromoteInfoExternal start.");
                APMidasBaseRequest request = getBasicRequest();
                if (request == null) {
                    Logger.error("KapuPayHelper", 1, "request is null.");
                    return;
                }

                request.zoneId = "1";
                request.acctType = "common";
                request.resId = R.drawable.pay_goods_icon;
                request.isCanChange = false;

                APMidasPayAPI.getInfo(activity, url, request, callback);
                Logger.info("KapuPayHelper", 1, "execGetPromoteInfoExternal ends.");
            }
        });
    }

    /**
     * Returns null only when no ticket is stored. Both pf strings end in the app channel, or in a
     * fixed suffix when the channel is empty; channel "abc", for example, gives a pf ending in
     * "-android-abc". Type 1 takes the qq pf and access_token, type 2 takes the wechat pf and
     * wechat_access_token, and any other type leaves pf, openKey and the session fields unset.
     */
    private static APMidasBaseRequest getBasicRequest() {
        TicketInfo ticketInfo = AccountManager.getInstance().getTicketInfo();
        if (ticketInfo == null) {
            Logger.error("KapuPayHelper", 1, "[getBasicRequst],ticketInfo is null.");
            return null;
        }

        String pf;
        String pfWx;
        String channel = KapuApp.getChannel(KapuApp.getContext());
        if (Logger.isDebugEnabled()) {
            Logger.error("KapuPayHelper", 1, "channel:", channel);
        }

        if (TextUtils.isEmpty(channel)) {
            pf = "qq_m_kapu_qq-2001-android-" + "220";
            pfWx = "qq_m_kapu_wechat-2001-android-" + "220";
        } else {
            pf = "qq_m_kapu_qq-2001-android-" + channel;
            pfWx = "qq_m_kapu_wechat-2001-android-" + channel;
        }
        int loginType = AccountManager.getInstance().getLoginType();
        APMidasBaseRequest request = new APMidasGameRequest();
        request.offerId = "YOUR_MIDAS_OFFER_ID";
        request.openId = ticketInfo.openid;

        if (loginType == 1) {
            request.pf = pf;
            request.pfKey = "pfKey";
            request.openKey = ticketInfo.access_token;
            request.sessionId = "openid";
            request.sessionType = "kp_accesstoken";
        } else if (loginType == 2) {
            request.pf = pfWx;
            request.pfKey = "pfKey";
            request.openKey = ticketInfo.wechat_access_token;
            request.sessionId = "hy_gameid";
            request.sessionType = "wc_actoken";
        }
        return request;
    }

    /**
     * Checks openid for every login type and access_token only for type 1, so a type 2 login with
     * an empty WeChat token counts as complete. A null ticket also yields false after it is
     * logged.
     */
    public static boolean isLoginInfoMissing() {
        TicketInfo ticketInfo = AccountManager.getInstance().getTicketInfo();
        if (ticketInfo == null) {
            Logger.error("KapuPayHelper", 1, "ticketInfo is null.");
            return false;
        }

        int loginType = AccountManager.getInstance().getLoginType();
        if (TextUtils.isEmpty(ticketInfo.openid)) {
            Logger.error("KapuPayHelper", 2, "openid is empty.");
            return true;
        }

        if (loginType == 1 && TextUtils.isEmpty(ticketInfo.access_token)) {
            Logger.error("KapuPayHelper", 2, "access_token is empty.");
            return true;
        }
        return false;
    }

    /**
     * Asks the server for a fresh WeChat token keyed by the app id. On success the expiry is made
     * absolute and saved before the callback runs; on failure the callback gets the server error
     * code with null openid and token.
     */
    private static void obtainWechatTokenFromSvr(final WechatLoginCallback callback) {
        Logger.info("KapuPayHelper", 1, "[obtainWechatTokenFromSvr]");

        LoginProto.QueryWxTokenReq req = (LoginProto.QueryWxTokenReq) LoginProto.QueryWxTokenReq.newBuilder()
                .setAppId(AppConfig.APP_ID).build();

        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_login.query_wxtoken", req,
                LoginProto.QueryWxTokenRsp.getDefaultInstance(),
                new WnsRequestListener<LoginProto.QueryWxTokenRsp>() {
                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int sdkErr, Object reserved, LoginProto.QueryWxTokenRsp rsp) {
                        try {
                            Logger.info("KapuPayHelper", 1, "+++obtain wechat token succeed+++");
                            if (rsp == null) {
                                // A null response returns without invoking callback, so the caller
                                // gets no result in that case.
                                return;
                            }
                            String atk = rsp.getAccessToken();
                            String openid = rsp.getOpenid();
                            // The absolute expiry is the response timestamp plus expires-in: 1700
                            // plus 7200 gives 8900. getWechatLoginInfo multiplies the stored value
                            // by 1000, so both parts are treated as seconds.
                            long tsExpire = rsp.getTimestamp();
                            long expireSec = rsp.getExpiresIn();
                            tsExpire += expireSec;
                            saveWechatToken(openid, atk, tsExpire, callback);
                        } catch (Throwable t) {
                            Logger.exception("KapuPayHelper", 1, t);
                        }
                    }

                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int sdkErr, long serverErr,
                                            String errMsg, Object reserved) {
                        // Because openid and token are null here, execInit treats this as a
                        // failure even if serverErr is 0.
                        Logger.error("KapuPayHelper", 1, "[onUIFailed], retCode:" + serverErr + ",errMsg:" + errMsg);
                        if (callback != null) {
                            callback.onResult(serverErr, null, null);
                        }
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }


    /**
     * When the stored token stays valid for more than ten minutes, the callback runs synchronously
     * with the stored values; otherwise it arrives later from the network path. With no stored
     * ticket the callback is never invoked.
     */
    public static void getWechatLoginInfo(WechatLoginCallback callback) {
        TicketInfo ticketInfo = AccountManager.getInstance().getTicketInfo();

        if (ticketInfo != null) {
            long serverTimeMs = ServerTimeUtil.getServerTimeMillis();
            long expireTimeMs = ticketInfo.wechat_token_expire_ts * 1000;  //单位是秒
            // Expiry 1000 s becomes 1000000 ms; at server time 400000 ms the delta is 600000,
            // exactly ten minutes, so the token is refreshed. A token that has already expired
            // gives a negative delta and is refreshed too.
            long deltaTime = (expireTimeMs - serverTimeMs);
            Logger.info("KapuPayHelper", 1, "deltaTs:" + (deltaTime));

            // refresh the token when it expires within ten minutes
            if (deltaTime <= (10 * 60 * 1000)) {
                Logger.info("KapuPayHelper", 1, "+++++++++wechat login info expired++++++, svrTime:" + serverTimeMs + ",expireTs:" + expireTimeMs);
                obtainWechatTokenFromSvr(callback);
            } else {
                if (callback != null) {
                    callback.onResult(0, ticketInfo.openid, ticketInfo.wechat_access_token);
                }
            }
        }
    }

    /**
     * Writes the new WeChat credentials on the executor thread. It updates the stored row for the
     * ticket's uid if one exists and persists the ticket otherwise, then reports retCode 0 with
     * the new openid and token.
     */
    public static void saveWechatToken(final String openid, final String wechatToken, final long expireTs, final WechatLoginCallback callback) {
        Logger.debug("KapuPayHelper", 2, "[updateWechatTokenInfo]");
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TicketInfo curTicket = AccountManager.getInstance().getTicketInfo();
                if (curTicket == null) {
                    Logger.info("KapuPayHelper", 1, "curTicket is null.");
                    curTicket = new TicketInfo();
                }

                curTicket.openid = openid;
                curTicket.wechat_access_token = wechatToken;
                curTicket.wechat_token_expire_ts = expireTs;
                // The object returned by getTicketInfo already had its fields set above; the
                // stored row found by uid gets the same three values before it is updated.
                TicketInfo existing = ((TicketInfo) KapuApp.getAppRuntime().getStorage().find(TicketInfo.class, curTicket.uid));
                if (existing != null) {
                    Logger.info("KapuPayHelper", 2, "update ticket info.");
                    existing.setStatus(1001);
                    existing.wechat_access_token = wechatToken;
                    existing.wechat_token_expire_ts = expireTs;
                    existing.openid = openid;
                    KapuApp.getAppRuntime().getStorage().update(existing);
                } else {
                    Logger.info("KapuPayHelper", 2, "insert ticket info.");
                    curTicket.setStatus(1000);
                    KapuApp.getAppRuntime().getStorage().persist(curTicket);
                }

                if (callback != null) {
                    callback.onResult(0, openid, wechatToken);
                }
            }
        });
    }
}
