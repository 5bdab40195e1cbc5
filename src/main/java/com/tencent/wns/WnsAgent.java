/*
 * Holds the WNS transfer configuration, built on first request through getAgent, and the listener
 * that receives WNS service events. Building the configuration fills a Client with app id, build,
 * QUA and version strings, optionally points it at a debug IP read from shared preferences, adds
 * verCode and channel extras and registers wnsListener as observer. Most listener callbacks only
 * log. The one with a visible side effect is a login failure with code 3020 while the account is
 * still logged in, which opens LogoutTipsActivity with a message saying the account signed in
 * elsewhere.
 */
package com.tencent.wns;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.tencent.base.util.LazySingleton;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.activity.LogoutTipsActivity;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.util.AppEnvironment;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.ConfigListener;
import com.tencent.wns.service.WnsTransferConfig;

import java.util.Map;

/**
 * 单例化 WnsAgent
 */
public class WnsAgent {

    /**
     * The anonymous subclass uses the raw LazySingleton type, so create returns Object; the
     * field's declared type parameter is what lets getAgent return WnsTransferConfig without a
     * cast.
     */
    private static final LazySingleton<WnsTransferConfig> agentHolder = new LazySingleton(){
        @Override
        protected Object create() {
            return createTransferConfig();
        }

        protected WnsTransferConfig createTransferConfig() {
            Client client = new Client();
            client.setAppId(0 /* WNS app id */);
            client.setBuild(String.valueOf("161"));
            // Example: with a version name of 1.2.0 the QUA becomes V1_AND_KAPU_1.2.0_161_RDM_B
            // and the version set below becomes 1.2.0.161.
            client.setQua("V1_AND_KAPU_" + AppEnvironment.getInstance().getVersionName() + "_"
                    + "161" + "_RDM_B");
            client.setVersion(AppEnvironment.getInstance().getVersionName() + ".161");
            client.setReleaseMode(1);
            WnsTransferConfig agent = new WnsTransferConfig(client);
            // MODE_MULTI_PROCESS lets this read see a value written by another process of the app;
            // a missing key yields the default, and a blank or whitespace-only value leaves the
            // debug IP unset.
            String wnsDebugIp = KapuApp.getContext().getSharedPreferences("wnsdebugip", Context.MODE_MULTI_PROCESS).getString("wnsdebugip", "");
            if (wnsDebugIp != null && !"".equals(wnsDebugIp.trim())) {
                if(Logger.isDebugEnabled()){
                    Logger.warn("WnsAgent",3,"set debugip:"+wnsDebugIp);
                }
                agent.setDebugIp(wnsDebugIp);
            }
            agent.putExtra("verCode", String.valueOf(90));
            agent.putExtra("channel", KapuApp.getChannel(KapuApp.getContext()));
            // wnsListener is a static field declared after agentHolder, so it is non-null here
            // only when create runs after WnsAgent's static initialization has finished.
            agent.addObserver(wnsListener);
            return agent;
        }
    };

    /**
     * Returns the configuration held by agentHolder and built by createTransferConfig;
     * WnsRequest.sendToWns hands each request to the transfer method of this object.
     */
    public static WnsTransferConfig getAgent() {
        return agentHolder.get();
    }

    private static final ConfigListener wnsListener = new ConfigListener() {
        @Override
        public void onReady() {

        }

        @Override
        public void onConfigUpdate(Map<String, Map<String, Object>> map) {
            // map may be null; the size is then logged as 0, and the next line prints the whole
            // map, or null.
            Logger.info("WnsAgent", 1, "onConfigUpdate size=" + (map == null ? 0 : map.size()));
            Logger.info("WnsAgent", 1, "onConfigUpdate  value=" + map);
        }

        @Override
        public void onAuthFailed(String s, int i) {
            Logger.info("WnsAgent", 1, "onAuthFailed [nameAccount:" + s + ",errCode:" + i + "]");
        }

        @Override
        public void onSuicide(int i) {
            Logger.info("WnsAgent", 1, "start suicide, empty implementation now");
        }

        @Override
        public void onServerStateUpdate(int oldState, int newState) {
            Logger.info("WnsAgent", 1, "onServerStateUpdate   oldState=" + oldState + ",newState=" + newState);
        }

        @Override
        public void onServerLoginFailed(long l, int i, String s) {
            Logger.info("WnsAgent", 1, "onServerLoginFailed [uin:" + l + ",errCode:" + i + "]");
            // Code 3020 shows the kick-out notice only while AccountManager still reports a login,
            // then falls through into the shared break. The other listed codes, and any unlisted
            // one, cause nothing beyond the log line above.
            switch (i) {
                case 3020:
                    Logger.error("WnsAgent", 1, "need re-login, sso received:" + s);
                    if (AccountManager.getInstance().isLoggedIn()) { // 仍处于登录状态时弹出被踢通知

                        Intent intent = new Intent(KapuApp.getContext(), LogoutTipsActivity.class);
                        intent.putExtra("err_msg", "帐号在其它地方登录！");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        KapuApp.getContext().startActivity(intent);
                    }
                case 1:
                case 2:
                case 16:
                case 585:
                case 1061:
                case 1903:
                case 1904:
                case 1906:
                case 1907:
                    break;
            }
        }

        @Override
        public void onWnsHeartbeat(int i, long l) {
            // Logs true when i is 0 and false for any other value.
            Logger.info("WnsAgent", 1, "wns onWnsHeartbeat:" + (i == 0));
        }

        @Override
        public void onServerLoginSucc(long l, int i) {
            Logger.info("WnsAgent", 1, "onServerLoginSucc");
        }

        @Override
        public void onInternalError(int errCode, String detail) {
            Logger.error("WnsAgent", 1, "onInternalError errCode:" + errCode);
            switch (errCode) {
                case 562:
                    break;
                case 580:
                    try {
                        // For code 580, detail is parsed as a numeric ssid; a non-numeric or null
                        // detail throws NumberFormatException, which is printed and swallowed so
                        // the callback still returns normally.
                        int ssid = Integer.parseInt(detail);
                        Logger.error("WnsAgent", 1, "device connected to a captive portal "
                                + " network , ssid=" + ssid);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNotice(int errCode, String message, String wording) {
            if (errCode == 1915) { //no permission access beta version
                Logger.error("WnsAgent", 1, "no permission access beta version,code:" + errCode + ",message:" + message + ",url:" + wording);
            }
        }

        @Override
        public void onAccountEvent(long arg0) {

        }

        @Override
        public void onMessage(Message arg0) {

        }
    };
}
