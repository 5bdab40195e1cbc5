/*
 * Supplies servers for a test setup in place of the normal server list. The constructor reads
 * either a JSON object with separate Wi-Fi, per-carrier and default server strings, or one plain
 * string used for all of them. getServers picks the string for the current network, splits it into
 * host and port, and returns a single profile, reloading a port list each time. getNext then
 * offers the same host on the next port from that list, so it depends on getServers having run
 * first. Caching is off and save stores nothing.
 */
package com.tencent.wns.session;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.base.util.IpUtil;
import com.tencent.base.os.network.Carrier;
import com.tencent.base.os.network.DeviceNetwork;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.log.WnsLog;

/**
 * 测试环境的服务器提供者，按当前网络类型返回指定的测试服务器.
 */

public class TestServerProvider extends ServerManager {
    
    /**
     * Ports that getNext tries after the first server; filled by loadPorts.
     */
    private int[] ports = null;
    /**
     * Next position in ports for getNext; reset to 0 on every getServers call.
     */
    private int portIndex = 0;

    /**
     * Host and port parsed from the chosen server string by the latest getServers call.
     */
    String host;
    int port;
    
    /**
     * Raw host:port strings per network; when the chosen one is null, getServers returns null.
     */
    String wifiServer;
    String cmccServer;
    String unicomServer;
    String telecomServer;
    String defaultServer;
    
    /**
     * Whether getNext may try other ports; it stays false in plain-string mode, so getNext then
     * returns null.
     */
    private boolean tryPort;
    
    @Override
    public boolean isCacheEnabled() {
        return false;
    }
    
    public TestServerProvider(String debugMode){
        if (debugMode != null && debugMode.startsWith("{"))
        {
            try {
                JSONObject json = new JSONObject(debugMode);
                String wifi = json.getString("wifi");
                JSONObject mobileTmp = json.getJSONObject("mobile");
                String cmcc = mobileTmp.getString("cmcc");
                String unicom = mobileTmp.getString("unicom");
                String telecom = mobileTmp.getString("telecom");
                String dft = json.getString("default");
                
                // The fields are assigned only after all five keys are read, so a missing key
                // leaves every server null and getServers returns null.
                wifiServer = wifi;
                cmccServer = cmcc;
                unicomServer = unicom;
                telecomServer = telecom;
                defaultServer = dft;
                
                // try_port defaults to true when the key is absent.
                tryPort = json.has("try_port") ? json.getBoolean("try_port") : true;
                
            } catch (JSONException jsonE) {
                wifiServer = null;
                cmccServer = null;
                unicomServer = null;
                telecomServer = null;
                defaultServer = null;
                WnsLog.debug("TestServerManager", "Debug IP Format Error : " , jsonE);
            } catch (Exception e) {
                WnsLog.debug("TestServerManager", "Debug IP Format Error : " , e);
            } 
        }
        else
        {
            wifiServer = debugMode;
            cmccServer = debugMode;
            unicomServer = debugMode;
            telecomServer = debugMode;
            defaultServer = debugMode;
        }
    }
    
    @Override
    public boolean save(ServerProfile sp) {
        WnsLog.debug("TestServerManager", "save");
        return true;
    }

    @Override
    public ServerProfile[] getServers(boolean live, boolean canUseCache) {
        // Reloading ports here restarts getNext's port walk for each fresh server list.
        loadPorts();
        String ret = null;
        // Wi-Fi takes precedence over the carrier; on mobile, the carrier picks its string,
        // falling back to the default one.
        if(DeviceNetwork.isWifi()){
            ret = wifiServer;
        }else{
            Carrier carrier = DeviceNetwork.getCarrier();
            switch(carrier){
            case CHINA_TELECOM:
                ret = telecomServer;
                break;
            case CHINA_MOBILE:
                ret = cmccServer;
                break;
            case CHINA_UNICOM:
                ret = unicomServer;
                break;
            default:
                ret = defaultServer;
                break;
            }
        }
        if(ret == null){
            return null;
        }
        
        int pos;
        try {
            // Splitting at the last colon keeps any earlier colons in the host: host:8080 yields
            // host and 8080, while a non-numeric port yields 0.
            pos = ret.lastIndexOf(':');
            // No colon or a trailing colon sets host to null and port to 0, yet a profile is still
            // returned.
            if (pos < 0 || pos >= ret.length()-1) {
                WnsLog.info("TestServerManager", "Server Format Error, Change to Null Server");
                host = null;
                port = 0;
            } else {
                host = ret.substring(0, pos);
                port = IpUtil.parseIntOrDefault(ret.substring(pos + 1), 0);
            }
            
        } catch (PatternSyntaxException ex) {
            WnsLog.error("TestServerManager", "reset NullPointerException", ex);
            return null;
        }
        
        ServerProfile[] sp = new ServerProfile[1];
        // protocol 1, server type 7 (test server)
        sp[0] = new ServerProfile(host, port, 1, 7);
        WnsLog.debug("TestServerManager", "reset " + sp[0]);
        return sp;
    }
    

    @Override
    public ServerProfile[] getNext(ServerProfile previousServer, int retryTimes) {
        WnsLog.debug("TestServerManager", "getNext");
        // Returns null, ending retries, when there is no previous server or port trying is off.
        if (previousServer == null || !tryPort) {
            return null;
        }
        // Once every loaded port has been offered, no further server is returned until getServers
        // reloads the list.
        if (portIndex >= ports.length) {
            return null;
        }
        ServerProfile[] servers = new ServerProfile[1];
        // Keeps the previous IP, protocol and server type and changes only the port; portIndex
        // advances, so each port is offered once.
        servers[0] = new ServerProfile(previousServer.getServerIP(), ports[portIndex++], previousServer.getProtocol(), previousServer.getServerType());
        return servers;
    }


    private void loadPorts() {
        portIndex = 0;
        
        // Reads the comma-separated accPort setting; for example, 80,443 gives the list 80 and
        // 443.
        String portStr = (String) ConfigManager.getInstance().getConfig().get("accPort", null);
        boolean ret = true;
        if (portStr != null) {
            String[] ss = null;
            try {
                ss = portStr.split(",");
            } catch (PatternSyntaxException ex) {
                ret = false;
            }
            if (ss != null) {
                ports = new int[ss.length];
                int i = 0;
                for (String s : ss) {
                    try {
                        // Any entry Integer.parseInt rejects, including one with a space such as
                        // in 80, 443, discards the whole list in favour of the fallback.
                        ports[i++] = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        ret = false;
                        break;
                    }
                }
            }
        }
        // If accPort is absent, the previous call's list is kept; the fallback applies when
        // nothing was loaded, the list is empty, or parsing failed.
        if (ports == null || ports.length <= 0 || !ret) {
            ports = new int[] { 80, 443, 8080, 14000 };
        }
    }
}
