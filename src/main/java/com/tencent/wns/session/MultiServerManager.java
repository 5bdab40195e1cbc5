/*
 * Chooses which server addresses a session connects to, and in what order. getServers checks
 * whether the access point name or Wi-Fi MAC has changed; if so, it reloads the last good TCP and
 * HTTP servers for that network from RecentlyServerDatabase. It then rebuilds ordered TCP and HTTP
 * candidate lists from the configured ports and addresses. A remembered server is offered alone;
 * otherwise a batch of TCP and then HTTP candidates is returned. getNext walks the same lists
 * through shared cursors after a failure, and save records a server that connected so later calls
 * can offer it first.
 */
package com.tencent.wns.session;

import com.tencent.base.os.HttpProbe;
import com.tencent.base.os.info.AccessPoint;
import com.tencent.base.os.info.NetworkState;
import com.tencent.base.os.info.ServiceProvider;
import com.tencent.base.os.info.WifiState;
import com.tencent.wns.config.ConfigConst;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.ServerAddress;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.network.IpResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class MultiServerManager extends ServerManager {
    private static MultiServerManager instance;

    /**
     * Ports each address is tried on, filled by loadPortConfig. They fall back to 80, 443, 8080,
     * 14000 when accPort is missing on first load or does not parse.
     */
    private int[] ports = null;
    /**
     * MAC of the Wi-Fi network last seen by getServers; a change while the access point name stays
     * the same still reloads the remembered servers.
     */
    private String lastNetworkId = null;
    private int cdnPort = 80;

    /**
     * Last TCP and HTTP servers that connected on the current network. They are loaded from the
     * database on a network change and replaced by save; either may be null.
     */
    private ServerProfile recentTcpServer = null;
    private ServerProfile recentHttpServer = null;
    /**
     * Time the remembered record was written, used by isCacheEnabled to age the cache.
     */
    private long recentTimeStamp = 0;

    /**
     * Starts as the name of AccessPoint.NONE, so the first getServers call on any other access
     * point counts as a network change.
     */
    private String networkType = AccessPoint.NONE.getName();

    /**
     * How many TCP and HTTP candidates one batch holds; overwritten from settings in the
     * constructor.
     */
    private int tcpParallelCount = 2;
    private int httpParallelCount = 2;

    private String defaultServerIp = null;
    private String operatorServerIp = null;
    private String backupServerIp = null;
    private String backupDomain = null;

    /**
     * When set, operator, proxy, backup and fallback-domain entries are left out of both lists and
     * the remembered servers are ignored.
     */
    private boolean onlyUseDomain = false;

    private List<ServerProfile> tcpServerList = null;
    private List<ServerProfile> httpServerList = null;

    /**
     * Cursors into the lists; they only move forward and are reset to 0 whenever a list is
     * rebuilt.
     */
    private int tcpIndex = 0;
    private int httpIndex = 0;

    /**
     * Background flag from the latest getServers call, read by save.
     */
    private boolean isBackground = false;

    private MultiServerManager() {
        loadPortConfig();

        // The settings values are cast straight to int, so these keys must hold integers.
        tcpParallelCount = (int) ConfigManager.getInstance().getSettings().get("TcpParallelConnCount");
        httpParallelCount = (int) ConfigManager.getInstance().getSettings().get("HttpParallelConnCount");

        if ((int) ConfigManager.getInstance().getSettings().get("ConnectOnlyUseDomain") == 1) {
            onlyUseDomain = true;
        }

        tcpServerList = new ArrayList<ServerProfile>();
        httpServerList = new ArrayList<ServerProfile>();
        tcpIndex = 0;
        httpIndex = 0;

        defaultServerIp = ConfigConst.DEFAULT_HOST;
        ServerAddress operatorAddress = ConfigManager.getInstance().getServerAddresses().getOperatorAddress();
        operatorServerIp = operatorAddress == null ? ConfigConst.DEFAULT_HOST : operatorAddress.getIp();
        ServerAddress backupAddress = ConfigManager.getInstance().getServerAddresses().getBackupAddress();
        backupServerIp = backupAddress == null ? ConfigConst.DEFAULT_HOST : backupAddress.getIp();

        backupDomain = "backup.host.example";

        recentTcpServer = null;
        recentHttpServer = null;

        isBackground = false;
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls construct only
     * one.
     */
    public synchronized static ServerManager getInstance() {
        if (null == instance) {
            instance = new MultiServerManager();
        }
        return instance;
    }

    /**
     * Rebuilds the TCP list in try order. With one of the three listed providers, the operator
     * address goes in on every port; otherwise, on Wi-Fi, the proxy address goes in once. Next
     * comes the default host on every port, then the backup address on every port when it differs
     * from the operator address. With the four default ports and a listed provider that is 12
     * entries: 0..3 operator, 4..7 default, 8..11 backup, all with protocol 1.
     */
    private void buildTcpServerList() {
        tcpServerList.clear();
        tcpIndex = 0;

        if (!onlyUseDomain) {
            // 1. 运营商服务器
            if (NetworkState.getServiceProvider().getName() == ServiceProvider.CHINA_MOBILE.getName() || NetworkState.getServiceProvider().getName() == ServiceProvider.CHINA_UNICOM.getName()
                    || NetworkState.getServiceProvider().getName() == ServiceProvider.CHINA_TELECOM.getName()) {
                for (int i = 0; i < ports.length; i++) {
                    ServerProfile tcpRegardedOperatorServer = new ServerProfile(operatorServerIp, ports[i], 1, 1);
                    tcpServerList.add(tcpRegardedOperatorServer);
                }
            }
            // 2. CMWAP服务器
            else if (NetworkState.isWifi()) {
                // The proxy address keeps its own port and is not crossed with the port list.
                ServerAddress httpServer = ConfigManager.getInstance().getServerAddresses().getProxyAddress();
                if (httpServer != null) {
                    ServerProfile httpRegardedProxyServer = new ServerProfile(httpServer.ip, httpServer.port,
                            1, 1);
                    tcpServerList.add(httpRegardedProxyServer);
                }
            }
        }
        // 3. 依次尝试DDNS服务器
        for (int i = 0; i < ports.length; i++) {
            ServerProfile tcpRegardedDDNSServer = new ServerProfile(defaultServerIp, ports[i], 1, 4);
            tcpServerList.add(tcpRegardedDDNSServer);
        }

        // 4. 依次尝试备用服务器
        if (!onlyUseDomain && backupServerIp != null && !backupServerIp.equals(operatorServerIp)) {
            for (int i = 0; i < ports.length; i++) {
                ServerProfile tcpRegardedBackupServer = new ServerProfile(backupServerIp, ports[i], 1, 5);
                tcpServerList.add(tcpRegardedBackupServer);
            }
        }
    }

    /**
     * Builds the HTTP list in the same order with protocol 2. When onlyUseDomain is off it also
     * appends one last entry for the backup domain on cdnPort, so it is one longer than the TCP
     * list under the same conditions.
     */
    private void buildHttpServerList() {
        httpServerList.clear();
        httpIndex = 0;

        if (!onlyUseDomain) {
            // 1. 运营商服务器
            if (NetworkState.getServiceProvider().getName() == ServiceProvider.CHINA_MOBILE.getName() || NetworkState.getServiceProvider().getName() == ServiceProvider.CHINA_UNICOM.getName()
                    || NetworkState.getServiceProvider().getName() == ServiceProvider.CHINA_TELECOM.getName()) {
                for (int i = 0; i < ports.length; i++) {
                    ServerProfile tcpRegardedOperatorServer = new ServerProfile(operatorServerIp, ports[i], 2, 1);
                    httpServerList.add(tcpRegardedOperatorServer);
                }
            }
            // 2. CMWAP服务器
            else if (NetworkState.isWifi()) {
                ServerAddress httpServer = ConfigManager.getInstance().getServerAddresses().getProxyAddress();
                if (httpServer != null) {
                    ServerProfile httpRegardedProxyServer = new ServerProfile(httpServer.ip, httpServer.port,
                            2, 1);
                    httpServerList.add(httpRegardedProxyServer);
                }
            }
        }
        // 3. 依次尝试DDNS服务器
        for (int i = 0; i < ports.length; i++) {
            ServerProfile tcpRegardedDDNSServer = new ServerProfile(defaultServerIp, ports[i], 2, 4);
            httpServerList.add(tcpRegardedDDNSServer);
        }

        if (!onlyUseDomain) {
            // 4. 依次尝试备用服务器
            if (backupServerIp != null && !backupServerIp.equals(operatorServerIp)) {
                for (int i = 0; i < ports.length; i++) {
                    ServerProfile httpRegardedBackupServer = new ServerProfile(backupServerIp, ports[i], 2, 5);
                    httpServerList.add(httpRegardedBackupServer);
                }
            }

            // 5. 尝试cdn服务器
            ServerProfile httpRegardedCdnServer = new ServerProfile(backupDomain, cdnPort, 2, 6);
            httpServerList.add(httpRegardedCdnServer);
        }
    }

    /**
     * Drops the remembered servers from the freshly built lists, so a later batch does not offer
     * them again. Only the first entry equal under ServerProfile.equals is removed, and a
     * remembered server whose protocol does not match its list is left in place.
     */
    private void removeRecentServer() {

        ServerProfile server = null;

        if (null != recentTcpServer && recentTcpServer.getProtocol() == 1) {

            for (int i = 0; i < tcpServerList.size(); i++) {
                server = tcpServerList.get(i);
                if (recentTcpServer.equals(server)) {
                    tcpServerList.remove(i);
                    break;
                }
            }
        }

        if (null != recentHttpServer && recentHttpServer.getProtocol() == 2) {
            for (int i = 0; i < httpServerList.size(); i++) {
                server = httpServerList.get(i);
                if (recentHttpServer.equals(server)) {
                    httpServerList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first servers to try. A change of access point name, or of Wi-Fi MAC on the same
     * access point, reloads the remembered servers and rereads the operator and backup addresses.
     * Both lists are rebuilt on every call, which resets both cursors. Unless onlyUseDomain,
     * isBackground or isImmediately is set, a remembered TCP server is returned alone, else a
     * remembered HTTP server; otherwise a full TCP-then-HTTP batch.
     */
    @Override
    public ServerProfile[] getServers(boolean isBackground, boolean isImmediately) {
        String newNetworkType = NetworkState.getAccessPointName();
        if (!this.networkType.equalsIgnoreCase(newNetworkType)) {
            this.networkType = newNetworkType;

            updateRecentServers();

            ServerAddress c = ConfigManager.getInstance().getServerAddresses().getOperatorAddress();
            this.operatorServerIp = (c == null ? ConfigConst.DEFAULT_HOST : c.getIp());
            c = ConfigManager.getInstance().getServerAddresses().getBackupAddress();
            this.backupServerIp = (c == null ? ConfigConst.DEFAULT_HOST : c.getIp());

        } else {
            if (NetworkState.isWifi()) {

                String macAddr = WifiState.getMacAddress();
                // A null MAC leaves lastNetworkId untouched and skips the reload.
                if (macAddr != null && !macAddr.equals(lastNetworkId)) {
                    lastNetworkId = WifiState.getMacAddress();

                    updateRecentServers();

                    ServerAddress c = ConfigManager.getInstance().getServerAddresses().getOperatorAddress();
                    this.operatorServerIp = (c == null ? ConfigConst.DEFAULT_HOST : c.getIp());
                    c = ConfigManager.getInstance().getServerAddresses().getBackupAddress();
                    this.backupServerIp = (c == null ? ConfigConst.DEFAULT_HOST : c.getIp());
                }
            }
        }

        // Ports are reread before building so a changed accPort or CdnPort setting takes effect on
        // this call.
        loadPortConfig();
        buildTcpServerList();
        buildHttpServerList();

        // Stored before the early returns so save sees the mode of the latest request.
        this.isBackground = isBackground;
        if (onlyUseDomain || this.isBackground || isImmediately) {
            //ignore the recently;
        } else {
            // Removal happens before the remembered server is returned, so the cursors getNext
            // later uses skip it.
            removeRecentServer();

            if (null != recentTcpServer) {
                ServerProfile[] serverProfiles = new ServerProfile[] { recentTcpServer };
                WnsLog.info("MutiServerManager", "reset isBackGroud = " + isBackground + ",has recently tcp server" + recentTcpServer);
                return serverProfiles;
            } else if (null != recentHttpServer) {
                ServerProfile[] serverProfiles = new ServerProfile[] { recentHttpServer };
                WnsLog.info("MutiServerManager", "reset isBackGroud = " + isBackground + ",has recently http server" + recentHttpServer);
                return serverProfiles;
            }
        }

        // TCP entries come first, then HTTP. With both counts at 2 the batch is tcp[0], tcp[1],
        // http[0], http[1], which leaves both indexes at 2. A slot is null if a list is shorter
        // than its count.
        ServerProfile[] serverProfiles = new ServerProfile[tcpParallelCount + httpParallelCount];
        for (int i = 0; i < tcpParallelCount; i++) {
            serverProfiles[i] = nextTcpServer();
        }

        for (int i = 0; i < httpParallelCount; i++) {
            serverProfiles[tcpParallelCount + i] = nextHttpServer();
        }

        WnsLog.info("MutiServerManager", "reset isBackGroud = " + isBackground + ",has no recently server, so try " + tcpParallelCount + "+" + httpParallelCount + ",{"
                + Arrays.toString(serverProfiles) + "}");
        return serverProfiles;
    }

    /**
     * Reports whether the remembered servers are old enough to refresh; it is false with nothing
     * remembered. With only an HTTP server remembered, the elapsed time since the record was
     * written is compared with NoneTcpRetryInterval, otherwise with UpdateOptimumIpInterval. For
     * example, an interval of 60000 and a record written 90000 ms ago gives true.
     */
    @Override
    public boolean isCacheEnabled() {
        if (null == recentTcpServer && null == recentHttpServer) {
            return false;
        } else {
            long nowStamp = System.currentTimeMillis();
            if (null == recentTcpServer) {
                return (nowStamp - recentTimeStamp) >= ConfigManager.getInstance().getSettings().get("NoneTcpRetryInterval");
            } else {
                return (nowStamp - recentTimeStamp) >= ConfigManager.getInstance().getSettings().get("UpdateOptimumIpInterval");
            }
        }
    }

    /**
     * Picks what to try after failServerProfile failed; failReason is only logged. It returns null
     * for a null profile, no network, an exhausted matching list, or a protocol other than 1 or 2.
     * Server type 3 is what save gives remembered servers; a failure of type 3 or 8 starts a batch
     * instead of a single next entry.
     */
    @Override
    public ServerProfile[] getNext(ServerProfile failServerProfile, int failReason) {
        if (failServerProfile == null) {
            WnsLog.error("MutiServerManager", "getNext serverProfile == null!!!");
            return null;
        }

        if (!NetworkState.isAvailable()) {
            WnsLog.error("MutiServerManager", "getNext Network is not available!!!");
            return null;
        }

        WnsLog.info("MutiServerManager", "getNext failserver info:" + failServerProfile + ",failReason = " + failReason);
        if (failServerProfile.getProtocol() == 1) {

            // 最近使用的热点服务器 tcp 连接失败， 尝试 tcpParallelCount 次 + 最近http服务器
            if (failServerProfile.getServerType() == 3 || failServerProfile.getServerType() == 8) {
                // With a remembered HTTP server the batch is tcpParallelCount TCP entries plus
                // that server, e.g. with a count of 2: tcp[i], tcp[i+1], then the remembered HTTP
                // server.
                if (null != recentHttpServer) {
                    int length = tcpParallelCount + 1;
                    ServerProfile[] serverProfiles = new ServerProfile[length];
                    for (int i = 0; i < tcpParallelCount; i++) {
                        serverProfiles[i] = nextTcpServer();
                    }

                    serverProfiles[tcpParallelCount] = recentHttpServer;

                    for (int i = 0; i < serverProfiles.length; i++) {
                        WnsLog.info("MutiServerManager",
                                "getNext recently tcp failed,and has rencently http server,so try " + tcpParallelCount + "+1, server No." + i + ":"
                                        + serverProfiles[i]);
                    }
                    return serverProfiles;
                } else {
                    // Without one, the same TCP-then-HTTP batch as getServers is drawn from the
                    // current cursors, with null in slots past a list's end.
                    int tried = tcpParallelCount + httpParallelCount;
                    ServerProfile[] serverProfiles = new ServerProfile[tried];
                    for (int i = 0; i < tcpParallelCount; i++) {
                        serverProfiles[i] = nextTcpServer();
                    }

                    for (int i = 0; i < httpParallelCount; i++) {
                        serverProfiles[tcpParallelCount + i] = nextHttpServer();
                    }

                    for (int i = 0; i < serverProfiles.length; i++) {
                        WnsLog.info("MutiServerManager",
                                "getNext recently tcp failed,and has no rencently http server,so try " + tcpParallelCount + "+" + httpParallelCount + ", server No." + i
                                        + ":" + serverProfiles[i]);
                    }
                    return serverProfiles;
                }
            }

            // Exhaustion is checked here so a single-entry result never holds null.
            if (tcpIndex == tcpServerList.size()) {
                WnsLog.info("MutiServerManager", "getNext no tcp server to try");
                return null;
            }

            ServerProfile[] serverProfiles = new ServerProfile[] { nextTcpServer() };
            WnsLog.info("MutiServerManager", "getNext get tcp server," + serverProfiles[0]);
            return serverProfiles;
        } else if (failServerProfile.getProtocol() == 2) {

            // 最近使用的热点服务器 http 连接失败，尝试 httpParallelCount次 http 服务器
            if (failServerProfile.getServerType() == 3 || failServerProfile.getServerType() == 8) {

                // A failed remembered HTTP server yields httpParallelCount HTTP entries and no TCP
                // ones; slots past the end are null.
                int tried = httpParallelCount;
                ServerProfile[] serverProfiles = new ServerProfile[tried];
                for (int i = 0; i < tried; i++) {
                    serverProfiles[i] = nextHttpServer();
                }

                for (int i = 0; i < serverProfiles.length; i++) {
                    WnsLog.info("MutiServerManager", "getNext recently http failed,so try " + httpParallelCount + " http server, server No." + i + ":" + serverProfiles[i]);
                }
                return serverProfiles;

            }

            // 这里判断一下是否为手机wap联网方式，如果是，再增加一次代理机会。
            if (NetworkState.isWap() && failServerProfile.getProxyIP() == null) {

                // The failed profile itself is given the default proxy host and port and returned
                // for one more try. Its next failure then has a proxy set and falls through to the
                // next list entry.
                failServerProfile.setProxyIP(HttpProbe.NetworkType.DEFAULT.getProxyHost());
                failServerProfile.setPorxyPort(HttpProbe.NetworkType.DEFAULT.getProxyPort());
                ServerProfile[] serverProfiles = new ServerProfile[] { failServerProfile };
                WnsLog.info("MutiServerManager", "getNext http server failed,and is wap network,so try  :" + failServerProfile);
                return serverProfiles;
            } else {
                if (httpIndex == httpServerList.size()) {
                    WnsLog.info("MutiServerManager", "getNext no http server to try");
                    return null;
                }
                ServerProfile[] serverProfiles = new ServerProfile[] { nextHttpServer() };
                WnsLog.info("MutiServerManager", "getNext get http server," + serverProfiles[0]);
                return serverProfiles;
            }
        }

        return null;

    }

    /**
     * Key for the remembered-server database: the APN name on mobile, the MAC address on Wi-Fi,
     * and fixed keys for ethernet and everything else. It is null when the APN or MAC lookup
     * returns null, and callers then skip the database.
     */
    private String getNetworkKey() {

        String key = "other";
        if (NetworkState.isMobile()) {
            key = NetworkState.getApnName();
        } else if (NetworkState.isWifi()) {
            key = WifiState.getMacAddress();
        } else if (NetworkState.isEthernet()) {
            key = "ethernet";
        }
        return key;
    }

    /**
     * Remembers a server that connected and persists it under the current network key. Server
     * types 7 and 9 and unknown protocols are rejected. The caller's profile has its IP replaced
     * by the IpResolver result before comparison. In the foreground, saving the already remembered
     * server returns true without rewriting the record; in the background the record is rewritten
     * with a fresh timestamp.
     */
    @Override
    public boolean save(ServerProfile connectedServerProfile) {
        if (connectedServerProfile == null ||
                connectedServerProfile.getServerType() == 7 ||
                connectedServerProfile.getServerType() == 9) {
            return false;
        }

        String serverIp = connectedServerProfile.getServerIP();
        serverIp = IpResolver.getInstance().resolve(serverIp);
        connectedServerProfile.setServerIP(serverIp);

        if (connectedServerProfile.getProtocol() == 1) {
            if (!isBackground && recentTcpServer != null && recentTcpServer.equals(connectedServerProfile)) {
                return true;
            }

            // A new profile with server type 3 is stored, so getNext recognises a later failure of
            // it as a remembered server.
            recentTcpServer = new ServerProfile(connectedServerProfile.getServerIP(),
                    connectedServerProfile.getServerPort(),
                    connectedServerProfile.getProxyIP(),
                    connectedServerProfile.getPorxyPort(),
                    connectedServerProfile.getProtocol(),
                    3);

        } else if (connectedServerProfile.getProtocol() == 2) {

            if (!isBackground && recentHttpServer != null && recentHttpServer.equals(connectedServerProfile)) {
                return true;
            }

            recentHttpServer = new ServerProfile(connectedServerProfile.getServerIP(),
                    connectedServerProfile.getServerPort(),
                    connectedServerProfile.getProxyIP(),
                    connectedServerProfile.getPorxyPort(),
                    connectedServerProfile.getProtocol(),
                    3);
        } else {
            return false;
        }

        String key = getNetworkKey();
        if (key == null) {
            WnsLog.error("MutiServerManager", "save key == null!!!");
            return false;
        }
        WnsLog.info("MutiServerManager", "save key = " + key + ", server profile = " + connectedServerProfile);
        ProfileRecord profileRecord = RecentlyServerDatabase.getInstance().get(key);

        if (profileRecord == null) {
            profileRecord = new ProfileRecord();
        }
        // Both remembered servers are written together, so saving one protocol also stores the
        // current value, possibly null, of the other.
        profileRecord.setRecentlyTcpServerProfile(recentTcpServer);
        profileRecord.setRecentlyHttpServerProfile(recentHttpServer);
        profileRecord.setTimeStamp(System.currentTimeMillis());

        RecentlyServerDatabase.getInstance().put(key, profileRecord);
        return true;
    }

    /**
     * Clears the remembered servers and reloads them for the current network key. With no key or
     * no record both stay null and recentTimeStamp keeps its old value.
     */
    private void updateRecentServers() {
        recentTcpServer = null;
        recentHttpServer = null;

        String key = getNetworkKey();
        if (key == null) {
            WnsLog.error("MutiServerManager", "updateRecentlyServerProfile key == null!!!");
            return;
        }
        WnsLog.info("MutiServerManager", "updateRecentlyServerProfile key = " + key);

        ProfileRecord profileRecord = RecentlyServerDatabase.getInstance().get(key);

        if (profileRecord == null) {
            return;
        }

        recentTcpServer = profileRecord.getRecentlyTcpServerProfile();
        recentHttpServer = profileRecord.getRecentlyHttpServerProfile();
        recentTimeStamp = profileRecord.getTimeStamp();
    }

    /**
     * Parses the comma-separated accPort setting into ports, and any non-numeric element discards
     * the whole setting for the defaults. For example "80,x" gives 80, 443, 8080, 14000 and
     * "8000,9000" gives two ports. An empty setting also falls back, since its single empty
     * element fails to parse.
     */
    private void loadPortConfig() {
        String sPorts = (String) ConfigManager.getInstance().getSettings().get("accPort", null);

        boolean failed = true;

        if (sPorts != null) {
            String[] portElements = null;

            try {
                portElements = sPorts.split(",");
                failed = false;
            } catch (PatternSyntaxException pse) {
                portElements = null;
            }

            if (portElements != null) {
                int i = 0;
                ports = new int[portElements.length];
                for (String pstr : portElements) {
                    try {
                        int p = Integer.parseInt(pstr);
                        ports[i] = p;
                    } catch (NumberFormatException e) {
                        failed = true;
                        break;
                    }

                    i = i + 1;
                }
            }
        } else {
            // 未配置端口时保留已有端口
            failed = false;
        }

        if (ports == null || ports.length <= 0 || failed) {
            ports = new int[] { 80, 443, 8080, 14000 };
        }

        cdnPort = (int) ConfigManager.getInstance().getSettings().get("CdnPort");
    }

    /**
     * Returns the entry at the TCP cursor and advances it; once the list is exhausted it returns
     * null without moving the cursor.
     */
    private ServerProfile nextTcpServer() {
        ServerProfile tcpServer = null;

        if (tcpIndex == tcpServerList.size()) {
            tcpServer = null;
        } else {
            tcpServer = tcpServerList.get(tcpIndex++);
        }

        return tcpServer;
    }

    /**
     * Same as nextTcpServer, for the HTTP list and its cursor.
     */
    private ServerProfile nextHttpServer() {
        ServerProfile httpServer = null;

        if (httpIndex == httpServerList.size()) {
            httpServer = null;
        } else {
            httpServer = httpServerList.get(httpIndex++);
        }

        return httpServer;
    }
}
