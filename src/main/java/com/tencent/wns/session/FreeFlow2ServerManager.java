/*
 * Builds an ordered list of server profiles around a customized access address and hands them out
 * two at first, then one per reported failure. getServers rebuilds the list on every call,
 * starting with the ports from freeAccPort, which fall back to 8080 and 14000. It then adds the
 * first optimum server and the first backup server from config whose operator code matches the
 * customized server. Every address becomes two profiles, with the third ServerProfile argument set
 * to 1 and then 2. serverIndex is shared, so getNext continues where getServers stopped.
 */
package com.tencent.wns.session;

import android.text.TextUtils;

import com.tencent.base.os.info.DeviceNetwork;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.DnsConfig;
import com.tencent.wns.config.ServerAddress;
import com.tencent.wns.data.CustomizeServer;
import com.tencent.wns.logging.WnsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class FreeFlow2ServerManager extends ServerManager {
    /**
     * Supplies the access address and the operator code used for the port pairs and for matching
     * config servers.
     */
    CustomizeServer customizeServer;
    /**
     * Rebuilt on every getServers call, in this order: one pair per port, then the optimum pair,
     * then the backup pair.
     */
    private ArrayList<ServerProfile> servers = new ArrayList<ServerProfile>();
    /**
     * Index of the next profile to hand out, shared by getServers and getNext.
     */
    private int serverIndex = 0;
    private int[] ports = null;

    public FreeFlow2ServerManager(CustomizeServer server) {
        this.customizeServer = server;
    }

    private void addServerPair(String ip, int port, int operator) {
        ServerProfile serverProfile_mobile = new ServerProfile(ip, port, 1, 9);
        ServerProfile serverProfile_wifi = new ServerProfile(ip, port, 2, 9);

        if (servers != null) {
            servers.add(serverProfile_mobile);
            servers.add(serverProfile_wifi);
        }
    }

    /**
     * Reads comma-separated ports from the freeAccPort config, and any entry that is not an
     * integer replaces the whole result with the defaults. Example: "8080,abc" parses 8080, fails
     * on abc and ends as {8080, 14000}. When the config is absent, ports from an earlier call are
     * kept, and on the first call the defaults are used.
     */
    private void parsePorts() {
        boolean success = true;
        String s = (String) ConfigManager.getInstance().getConfigStore().getValue("freeAccPort", null);
        if (s != null) {
            String[] ask_ports = null;
            try {
                ask_ports = s.split(",");
            } catch (PatternSyntaxException e) {
                success = false;
            }
            if (ask_ports != null) {
                ports = new int[ask_ports.length];
                int index = 0;
                for (String port : ask_ports) {
                    try {
                        ports[index] = Integer.parseInt(port);
                        index++;
                    } catch (NumberFormatException e) {
                        success = false;
                        break;
                    }
                }
            }
        }

        if (ports == null || ports.length <= 0 || success == false) {
            ports = new int[2];
            ports[0] = 8080;
            ports[1] = 14000;
        }

    }

    /**
     * Appends at most one pair: the first OptimumFreeIP entry whose operator code matches the
     * customized server's. A missing address or empty config adds nothing. Any Throwable is
     * logged, so getServers still returns its port entries.
     */
    private void initOptimumServerList() {
        if (customizeServer == null || TextUtils.isEmpty(customizeServer.getAccAddress())) {
            WnsLog.error("FreeFlow2ServerManager", "initOptimumServerList, mCustomizeServer == null or mCustomizeServer.getAccAddress() is empty!!!");
            return;
        }
        List<ServerAddress> freeOptimumServers = getFreeServerList("OptimumFreeIP");
        if (freeOptimumServers == null || freeOptimumServers.isEmpty()) {
            WnsLog.error("FreeFlow2ServerManager", "initOptimumServerList, getFreeServerList is empty.");
            return;
        }
        try {
            byte operatorCode = customizeServer.getOperator().operatorCode();
            for (ServerAddress freeOptimumServer : freeOptimumServers) {
                // assign the first optimum server of this operator to servers
                if (operatorCode == freeOptimumServer.operatorCode) {
                    addServerPair(freeOptimumServer.getIp(), freeOptimumServer.getPort(), operatorCode);
                    break;
                }
            }
        } catch (Throwable e) {
            WnsLog.error("FreeFlow2ServerManager", "initOptimumServerList, errmsg = " + e.getMessage());
        }
    }

    /**
     * Uses the same matching as the optimum list, but over BackupFreeServer; its pair lands after
     * the optimum pair.
     */
    private void initBackupServerList() {
        if (customizeServer == null || TextUtils.isEmpty(customizeServer.getAccAddress())) {
            WnsLog.error("FreeFlow2ServerManager", "initBackupServerList, mCustomizeServer == null or mCustomizeServer.getAccAddress() is empty!!!");
            return;
        }
        List<ServerAddress> freeBackupServers = getFreeServerList("BackupFreeServer");
        if (freeBackupServers == null || freeBackupServers.isEmpty()) {
            WnsLog.error("FreeFlow2ServerManager", "initBackupServerList, getFreeServerList is empty.");
            return;
        }
        try {
            byte operatorCode = customizeServer.getOperator().operatorCode();
            for (ServerAddress freeBackupServer : freeBackupServers) {
                // assign the first backup server of this operator to servers
                if (operatorCode == freeBackupServer.operatorCode) {
                    addServerPair(freeBackupServer.getIp(), freeBackupServer.getPort(), operatorCode);
                    break;
                }
            }
        } catch (Throwable e) {
            WnsLog.error("FreeFlow2ServerManager", "initBackupServerList, errmsg = " + e.getMessage());
        }

    }

    /**
     * get free server list
     *
     * @param configKey The config key holding the server list
     * @return The list of free server, can be null
     */
    private List<ServerAddress> getFreeServerList(String configKey) {
        // Absent or empty config returns null, which both callers treat as no servers; parsing is
        // left to DnsConfig.parseAddresses.
        String s = (String) ConfigManager.getInstance().getConfigStore().getValue(configKey, null);
        if (TextUtils.isEmpty(s)) {
            WnsLog.debug("FreeFlow2ServerManager", "configKey =" + configKey + ", value is empty.");
            return null;
        }
        List<ServerAddress> serverList = DnsConfig.parseAddresses(s);
        return serverList;
    }

    /**
     * Both flags are ignored; the list is rebuilt and at most its first two entries are returned.
     * Example: default ports and no config servers give four entries. This call returns the 8080
     * pair and leaves serverIndex at 2, so getNext then yields the 14000 entries one by one.
     */
    @Override
    public ServerProfile[] getServers(boolean includeLocal, boolean includeRemoted) {
        if (servers != null) {
            servers.clear();
        }
        parsePorts();
        for (int i = 0; i < ports.length; i++) {
            addServerPair(customizeServer.getAccAddress(), ports[i], customizeServer.getOperator().operatorCode());
        }
        initOptimumServerList();
        initBackupServerList();

        // servers may be changed, reset index before return
        serverIndex = 0;

        int count = 0;
        if (servers == null) {
            return new ServerProfile[0];
        }

        count = servers.size() - serverIndex;
        if (count > 2) {
            count = 2;
        }

        ServerProfile[] profiles = new ServerProfile[count];
        for (int i = 0; i < profiles.length; ++i) {
            profiles[i] = servers.get(serverIndex);
            ++serverIndex;
        }

        return profiles;
    }

    /**
     * The failed profile is only logged, and the next unreturned entry is handed out whatever
     * failed. Returns null when there is no network or the list is used up; only a new getServers
     * call starts over.
     */
    @Override
    public ServerProfile[] getNext(ServerProfile serverProfile, int failReason) {
        if (serverProfile == null) {
            WnsLog.error("FreeFlow2ServerManager", "getNext serverProfile == null!!!");
            return null;
        }
        WnsLog.info("FreeFlow2ServerManager", "getNext failserver info:" + serverProfile + ",failReason = " + failReason);
        if (!DeviceNetwork.isNetworkAvailable()) {
            WnsLog.error("FreeFlow2ServerManager", "getNext Network is not available!!!");
            return null;
        }
        if (servers == null || serverIndex >= servers.size()) {
            WnsLog.error("FreeFlow2ServerManager", "all server has been return.");
            return null;
        }
        ServerProfile serverProfile2 = servers.get(serverIndex);
        ServerProfile[] result = new ServerProfile[1];
        result[0] = serverProfile2;
        serverIndex++;
        return result;
    }


    /**
     * Caching is off and save stores nothing, so every round works from a freshly built list.
     */
    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean save(ServerProfile serverProfile) {
        WnsLog.debug("FreeFlow2ServerManager", "save");
        return false;
    }
}
