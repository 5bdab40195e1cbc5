/*
 * Resolves host names to IP addresses on background threads and caches the results for the current
 * network. A lazily created singleton holds a host-to-IP cache and three slot arrays of lookup
 * threads: three for the default domain, three for the backup domain and two for any other host.
 * startResolve and startResolveIfNetworkChanged clear the cache and start lookups for the default
 * and backup domains. getDomainIP starts or reuses a lookup thread and polls the cache until an
 * address appears, the thread finishes or the configured timeout passes. Each thread records the
 * network key it started under, and threads whose key no longer matches are flagged cancelled so
 * they do not cache their result.
 */
package com.tencent.wns.network;

import android.text.TextUtils;

import com.tencent.base.os.network.DeviceNetwork;
import com.tencent.base.os.network.NetworkType;
import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.DnsConfig;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.report.ReportBuilder;
import com.tencent.wns.report.ReportManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

public class DomainManager {
    /**
     * Maps host to IP text; lookup threads write it and callers read it from other threads, and
     * both resolve entry points clear it.
     */
    private ConcurrentHashMap<String, String> domainCache;
    private static DomainManager instance;
    /**
     * Fixed-size slots, so at most three default, three backup and two other-host lookups are
     * tracked at once.
     */
    private DnsLookupThread[] defaultDnsThreads;
    private DnsLookupThread[] backupDnsThreads;
    private DnsLookupThread[] cdnDnsThreads;
    /**
     * Wifi or mobile key of the current network, or null when none is detected; threads compare
     * their own key against it.
     */
    private String networkKey;

    private DomainManager() {
        this.networkKey = NetworkType.NONE.getName();

        this.defaultDnsThreads = null;
        this.backupDnsThreads = null;
        this.cdnDnsThreads = null;
        this.domainCache = new ConcurrentHashMap<String, String>();
        this.defaultDnsThreads = new DnsLookupThread[3];
        this.backupDnsThreads = new DnsLookupThread[3];
        this.cdnDnsThreads = new DnsLookupThread[2];
    }

    public static synchronized DomainManager getInstance() {
        if (instance == null) {
            instance = new DomainManager();
        }
        return instance;
    }

    /**
     * Scans the slots in order: the first empty or dead slot gets a new thread, which is started
     * and returned; a live thread with a different key is cancelled and the scan goes on; a live
     * thread with the same non-null key is reused. For example, with current key B and slots [live
     * A, dead, empty], slot 0 is cancelled and slot 1 gets a new thread for B. Returns null on
     * OutOfMemoryError.
     */
    private synchronized DnsLookupThread getDefaultDnsThread() {
        int i;
        for (i = 0; i < 3; i++)
            if ((this.defaultDnsThreads[i] == null)
                    || (!this.defaultDnsThreads[i].isAlive())) {
                try {
                    WnsLog.info("DomainManager", "startDefaultdnsThread");
                    this.defaultDnsThreads[i] = new DnsLookupThread(
                            DnsConfig.DEFAULT_DOMAIN,
                            this.networkKey);
                    this.defaultDnsThreads[i].start();
                    return this.defaultDnsThreads[i];
                } catch (OutOfMemoryError e) {
                    WnsLog.error("DomainManager", "running thread oom" + e);
                    return null;
                }
            } else if (!TextUtils.equals(
                    this.defaultDnsThreads[i].getNetworkKey(), this.networkKey)) {
                this.defaultDnsThreads[i].setCancelled(true);
            } else {
                if (this.networkKey != null) {
                    return this.defaultDnsThreads[i];
                }
                this.defaultDnsThreads[i].setCancelled(true);
            }
        // Reached only when all three slots held live threads that were cancelled rather than
        // reused.
        if (i == 3) {
            WnsLog.error("DomainManager",
                    "startDefaultdnsThread running thread is more than 3");
        }
        return null;
    }

    /**
     * Same slot scan as the default pool, but a live thread on the current network is reused only
     * for the same host, and an OutOfMemoryError moves on to the next slot instead of returning
     * null.
     */
    private synchronized DnsLookupThread getCdnDnsThread(String domain) {
        int i;
        for (i = 0; i < 2; i++)
            if ((this.cdnDnsThreads[i] == null) || 
                    (!this.cdnDnsThreads[i].isAlive())) {
                try {
                    WnsLog.info("DomainManager", "startCdndnsThread");
                    this.cdnDnsThreads[i] = new DnsLookupThread(domain,
                            this.networkKey);
                    this.cdnDnsThreads[i].start();
                    return this.cdnDnsThreads[i];
                } catch (OutOfMemoryError e) {
                    WnsLog.error("DomainManager", "running thread oom" + e);
                }
            } else if (!TextUtils.equals(this.cdnDnsThreads[i].getNetworkKey(),
                    this.networkKey)) {
                this.cdnDnsThreads[i].setCancelled(true);
            } else {
                if (this.networkKey != null) {
                    // A live thread is returned only when it resolves the requested domain.
                    if (!TextUtils.equals(this.cdnDnsThreads[i].host, domain)) {
                        continue;
                    }
                    return this.cdnDnsThreads[i];
                }
                this.cdnDnsThreads[i].setCancelled(true);
            }

        if (i == 2) {
            WnsLog.error("DomainManager",
                    "startDomainThread running thread is more than 2");
        }
        return null;
    }

    /**
     * Same scan as the default pool for the fixed backup host, except that an OutOfMemoryError
     * moves on to the next slot.
     */
    private synchronized DnsLookupThread getBackupDnsThread() {
        int i;
        for (i = 0; i < 3; i++)
            if ((this.backupDnsThreads[i] == null) || 
                    (!this.backupDnsThreads[i].isAlive())) {
                try {
                    WnsLog.info("DomainManager", "startCdndnsThread");
                    this.backupDnsThreads[i] = new DnsLookupThread(
                            "dns.backup.example", this.networkKey);
                    this.backupDnsThreads[i].start();
                    return this.backupDnsThreads[i];
                } catch (OutOfMemoryError e) {
                    WnsLog.error("DomainManager", "running thread oom" + e);
                }
            } else if (!TextUtils.equals(
                    this.backupDnsThreads[i].getNetworkKey(), this.networkKey)) {
                this.backupDnsThreads[i].setCancelled(true);
            } else {
                if (this.networkKey != null) {
                    return this.backupDnsThreads[i];
                }
                this.backupDnsThreads[i].setCancelled(true);
            }

        if (i == 3) {
            WnsLog.error("DomainManager",
                    "startCdndnsThread running thread is more than 3");
        }

        return null;
    }

    /**
     * Routes the two fixed domains to their own pools; every other host shares the two-slot pool.
     */
    private DnsLookupThread getDnsThread(String domain) {
        if (DnsConfig.DEFAULT_DOMAIN.equals(domain)) {
            return getDefaultDnsThread();
        }
        if ("dns.backup.example".equals(domain)) {
            return getBackupDnsThread();
        }
        return getCdnDnsThread(domain);
    }

    /**
     * Wifi is checked before mobile; any other network yields null.
     */
    private String detectNetworkKey() {
        String strKey = null;
        if (DeviceNetwork.isWifi()) {
            strKey = DeviceNetwork.getWifiKey();
        } else if (DeviceNetwork.isMobile()) {
            strKey = NetworkUtil.getMobileKey();
        } else {
            WnsLog.info("DomainManager", "getKey Network("
                    + DeviceNetwork.getCurrentNetwork() + ") is unkown");
            strKey = null;
        }

        // an all-zero hardware address is treated as having no key
        if ("00:00:00:00:00:00".equals(strKey)) {
            return null;
        }

        return strKey;
    }

    /**
     * Reports a change whenever no key is detected, even if the key was already null, or when the
     * key differs ignoring case, so with no usable network every call counts as a change.
     */
    private boolean refreshNetworkKey() {
        String key = detectNetworkKey();

        if (key == null) {
            this.networkKey = null;
            return true;
        }

        if (!key.equalsIgnoreCase(this.networkKey)) {
            this.networkKey = key;
            return true;
        }
        return false;
    }

    /**
     * Does not refresh the network key, so new threads are tagged with whatever key was last
     * stored.
     */
    public void startResolve() {
        if (!DeviceNetwork.isAvailable()) {
            return;
        }
        this.domainCache.clear();
        getDefaultDnsThread();
        getBackupDnsThread();
    }

    /**
     * Lookups restart only when refreshNetworkKey reports a change, which also updates the key
     * that new threads are tagged with.
     */
    public void startResolveIfNetworkChanged() {
        if (!DeviceNetwork.isAvailable()) {
            return;
        }
        boolean networkChanged = refreshNetworkKey();
        if (networkChanged) {
            this.domainCache.clear();
            getDefaultDnsThread();
            getBackupDnsThread();
        }
    }

    /**
     * Never blocks or starts a lookup: returns the cached IP, the name itself on a miss, or an
     * empty string for empty input.
     */
    public String getCachedIpOrDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        String domainIp = this.domainCache.get(domain);
        if (domainIp == null) {
            return domain;
        }
        return domainIp;
    }

    /**
     * On a cache miss, polls in 10 ms steps. With a DNSTimeout of 100 the loop breaks once the
     * counter reaches 110, after about eleven sleeps. The counter only adds up sleep time, not
     * real elapsed time. Returns null if no thread could be obtained, if the wait is interrupted,
     * or if the lookup failed or was cancelled.
     */
    public String getDomainIP(String hostname) {
        if (TextUtils.isEmpty(hostname)) {
            return "";
        }

        String ip = this.domainCache.get(hostname);
        if (ip == null) {
            long timeoutMili = ConfigManager.getInstance().getConfig()
                    .getValue("DNSTimeout");
            long timeFlyMili = 0L;
            DnsLookupThread dnsThread = getDnsThread(hostname);
            if (dnsThread == null) {
                return null;
            }
            do {

                ip = this.domainCache.get(hostname);
                if (ip != null) {
                    return ip;
                }

                if ((timeFlyMili > timeoutMili) || (dnsThread.isDone())) {
                    break;
                }
                try {
                    Thread.sleep(10L);
                    timeFlyMili += 10L;
                } catch (InterruptedException e) {
                    WnsLog.info("DomainManager", "getDomainIP InterruptedException",
                            e);
                    return null;
                }
            } while (true);

            // A last read picks up a result cached between the final check and the thread marking
            // itself done.
            return this.domainCache.get(hostname);
        }
        return ip;
    }

    private void putCache(String host, String ip) {
        this.domainCache.put(host, ip);
    }

    /**
     * Reports how long the lookup took from start_time and the error code: 0 on success, 521 on
     * failure. The ip may be null.
     */
    private void reportResolveResult(long start_time, String host, String ip,
            int errCode) {
        String dest = "domain [domain = " + host + ",ip = " + ip
                + ",client localDNS = ";

        long timecost = System.currentTimeMillis() - start_time;

        ReportBuilder builder = ReportManager.getInstance().createReportBuilder();
        builder.put(10, "wns.internal.dnsresolve");
        builder.put(15, ip);
        builder.put(17, dest + "]");
        builder.put(12, Long.valueOf(timecost));
        builder.put(11, Integer.valueOf(errCode));
        ReportManager.getInstance().report(builder);
        WnsLog.warn("DomainManager", dest + ",timecost = " + timecost
                + "ms]");
    }

    /**
     * Runs one lookup for one host and then ends; the manager treats a dead thread as a free slot.
     */
    private class DnsLookupThread extends Thread {
        private String host = null;

        /**
         * Set from the manager's thread; it only stops the result from being cached, while the
         * lookup and its report still run.
         */
        private volatile boolean cancelled = false;

        private volatile String networkKey = null;

        /**
         * Becomes true after the lookup whether it succeeded or failed, so waiting callers can
         * stop polling.
         */
        private volatile boolean done = false;

        public DnsLookupThread(String host, String k) {
            this.host = host;
            this.networkKey = k;
        }

        public void setCancelled(boolean enable) {
            this.cancelled = enable;
        }

        public String getNetworkKey() {
            return this.networkKey;
        }

        public boolean isDone() {
            return this.done;
        }

        @Override
        public void run() {
            this.done = false;
            
            InetAddress addr = null;
            int errCode = 0;
            String ip = null;
            long start = System.currentTimeMillis();
            try {
                // Blocks until the system resolver answers or fails.
                addr = InetAddress.getByName(this.host);
                ip = addr.getHostAddress();
                // A thread cancelled because the network changed must not put an address from the
                // old network into the cache.
                if ((ip != null) && (!this.cancelled)) { 
                    DomainManager.this.putCache(this.host, ip);
                }
            } catch (UnknownHostException exception) {
                // Every failure, including Errors, is mapped to the same code 521.
                errCode = 521;
                WnsLog.info("DomainManager", "Inet Address Analyze fail exception : ",
                        exception);
            } catch (Exception exception) {
                errCode = 521;
                WnsLog.info("DomainManager", "Inet Address Analyze fail exception : ",
                        exception);
            } catch (Error exception) {
                errCode = 521;
                WnsLog.info("DomainManager", "Inet Address Analyze fail exception : ",
                        exception);
            }
            // Set before reporting, so callers waiting in getDomainIP do not also wait for the
            // report to be sent.
            this.done = true;
           
            DomainManager.this.reportResolveResult(start, this.host, ip,
                    errCode);
        }
    }
}
