/*
 * Parses a JSON server list once, shaped as {"ips":[{"ip","port","apn"},...]}, and sorts the
 * entries into a Wi-Fi list and a mobile list by operator code. Each getServers call picks the
 * list for the current network and returns up to its first two profiles. getNext then hands out
 * the rest one at a time through the shared currentServers and serverIndex. Nothing is cached or
 * saved.
 */
package com.tencent.wns.session;

import java.util.ArrayList;

import com.tencent.base.os.info.DeviceNetwork;
import com.tencent.wns.config.Operator;
import com.tencent.wns.logging.WnsLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeFlowServerManager extends ServerManager {
    private ArrayList<ServerProfile> wifiServers = new ArrayList<ServerProfile>();
    private ArrayList<ServerProfile> mobileServers = new ArrayList<ServerProfile>();
    /**
     * Chosen by the latest getServers call; getNext keeps using it even if the network changes in
     * between.
     */
    private ArrayList<ServerProfile> currentServers = null;
    private int serverIndex = 0;

    /**
     * A null input leaves both lists empty. A JSONException nulls both lists, so getServers
     * returns an empty array and entries parsed before the error are lost. Other exceptions keep
     * whatever was already added.
     */
    public FreeFlowServerManager(String ip_list) {
        //ip_list is json
        if (ip_list == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(ip_list);
            JSONArray ips = json.getJSONArray("ips");
            for (int i = 0; i < ips.length(); i++) {
                JSONObject serverInfo = ips.getJSONObject(i);
                String ip = serverInfo.getString("ip");
                int port = serverInfo.getInt("port");
                int apn = serverInfo.getInt("apn");
                addServer(ip, port, apn);
            }

        } catch (JSONException e) {
            wifiServers = null;
            mobileServers = null;
            WnsLog.infoWithThrowable("FreeFlowServerManager", "free flow IP Format Error : ", e);
        } catch (Exception e) {
            WnsLog.infoWithThrowable("FreeFlowServerManager", "free flow IP Format Error : ", e);
        }
    }

    /**
     * Unicom, CMCC and CMCT codes go to the mobile list and the WIFI code to the Wi-Fi list; any
     * other code is logged and dropped. Each accepted entry is added twice, with the third
     * ServerProfile argument set to 1 and then 2.
     */
    private void addServer(String ip, int port, int apn) {
        ArrayList<ServerProfile> list = null;
        if (apn == Operator.Unicom.operatorCode() || apn == Operator.CMCC.operatorCode() || apn == Operator.CMCT.operatorCode()) {
            list = mobileServers;
        } else if (apn == Operator.WIFI.operatorCode()) {
            list = wifiServers;
        } else {
            WnsLog.error("FreeFlowServerManager", "error ip info : ip:" + ip +", port:" + port +", apn:" + apn);
        }

        ServerProfile serverProfile_mobile = new ServerProfile(ip, port, 1, 9);
        ServerProfile serverProfile_wifi = new ServerProfile(ip, port, 2, 9);

        if (list != null) {
            list.add(serverProfile_mobile);
            list.add(serverProfile_wifi);
        }
    }

    /**
     * Both flags are ignored. Example: three Wi-Fi JSON entries make six profiles; on Wi-Fi this
     * returns the first two, and getNext serves the remaining four.
     */
    @Override
    public ServerProfile[] getServers(boolean includeLocal, boolean includeRemoted) {
        // servers may be changed, reset index before return
        serverIndex = 0;

        currentServers = null;
        if (DeviceNetwork.isWifi()) {
            currentServers = wifiServers;
        } else {
            currentServers = mobileServers;
        }

        int count = 0;
        if (currentServers == null) {
            return new ServerProfile[0];
        }

        count = currentServers.size() - serverIndex;
        if (count > 2) {
            count = 2;
        }

        ServerProfile[] profiles = new ServerProfile[count];
        for (int i = 0; i < profiles.length; ++i) {
            profiles[i] = currentServers.get(serverIndex);
            ++serverIndex;
        }

        return profiles;
    }

    /**
     * Returns null when there is no network or the chosen list is used up; the failed profile only
     * goes to the log.
     */
    @Override
    public ServerProfile[] getNext(ServerProfile serverProfile, int failReason) {
        if (serverProfile == null) {
            WnsLog.error("FreeFlowServerManager", "getNext serverProfile == null!!!");
            return null;
        }
        WnsLog.info("FreeFlowServerManager", "getNext failserver info:" + serverProfile + ",failReason = " + failReason);
        if (!DeviceNetwork.isNetworkAvailable()) {
            WnsLog.error("FreeFlowServerManager", "getNext Network is not available!!!");
            return null;
        }

        if (currentServers == null || serverIndex >= currentServers.size()) {
            WnsLog.error("FreeFlowServerManager", "all server has been return.");
            return null;
        }
        ServerProfile serverProfile2 = currentServers.get(serverIndex);
        ServerProfile[] result = new ServerProfile[1];
        result[0] = serverProfile2;
        serverIndex++;
        return result;
    }


    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean save(ServerProfile serverProfile) {
        WnsLog.debug("FreeFlowServerManager", "save");
        return false;
    }
}
