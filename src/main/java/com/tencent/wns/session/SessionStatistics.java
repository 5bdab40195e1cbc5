/*
 * Collects the outcome of each server attempt made while a session is being opened, and turns it
 * into reports through ReportManager. A run begins with startTiming, which resets the shared
 * counters and log and arms message 11 on the caller's Handler for 30000 ms. recordFailure and
 * recordSuccess then add one line per attempt to a log kept to its last 4096 characters, and they
 * capture the first success duration and a DNS-related cost. The run ends with reportOpenSession
 * or reportOpenSessionResult, which cancel message 11 when they finish within 30 s, or with
 * reportOpenSessionTimeout. The remaining report methods send one-off reports and do not touch
 * this state.
 */
package com.tencent.wns.session;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.tencent.base.os.network.DeviceNetwork;
import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.config.DnsConfig;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.network.DomainManager;
import com.tencent.wns.report.ReportBuilder;
import com.tencent.wns.report.ReportManager;
import com.tencent.wns.score.ThirdPartySpeedTest.SpeedResult;
import com.tencent.wns.service.ProcessState.ProcessStateType;

public class SessionStatistics {

    /**
     * Indexed by the errorType passed to recordFailure, so the valid types are 0, 1 and 2.
     */
    private static final String[] errorMessages = {
            "connect fail",
            "handshake fail",
            "wrong package" };

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static SessionStatistics instance = null;

    /**
     * Number of attempts recorded since startTiming; each log line is numbered from it.
     */
    private int count = 0;
    /**
     * Wall-clock start of the current run; reportOpenSessionTimeout and reportOpenSessionResult
     * measure elapsed time from it.
     */
    private long startTime = 0;
    /**
     * Attempt lines of the current run, no longer than 4096 characters once appendLog has run.
     */
    private String log = null;
    /**
     * Connect duration of the first successful attempt in the run; 0 means none has been recorded
     * yet.
     */
    private long firstCost = 0;
    /**
     * Connect cost of the first qualifying attempt; 0 means not captured, so a later attempt can
     * still fill it.
     */
    private long dnsTime = 0;

    /**
     * Synchronized so that two first callers cannot each create an instance; the other methods are
     * not synchronized.
     */
    public static synchronized SessionStatistics getInstance() {
        if (instance == null) {
            instance = new SessionStatistics();
        }

        return instance;
    }

    /**
     * Keeps only the newest 4096 characters, so a long run of retries cannot grow the log without
     * bound.
     */
    private void appendLog(String msg) {
        if (log == null) {
            // A null log is initialized before the null-message check, so even appendLog(null)
            // leaves log non-null.
            log = new String("");
        }
        if (msg == null) {
            return;
        }
        int len = msg.length();
        // A message longer than the cap replaces the whole log with the message's own last 4096
        // characters.
        if (len > 4096) {
            log = msg.substring(len - 4096);
            return;
        }
        log += msg;
        len = log.length();
        // Trims from the front: a 4000-character log plus a 200-character message gives 4200
        // characters, so the first 104 are dropped.
        if (len > 4096) {
            log = log.substring(len - 4096);
        }
    }

    public void startTiming(Handler timeoutHandler) {
        // Resets every per-run field so that lines, counts and costs from an earlier run do not
        // leak into this run's reports.
        count = 0;
        startTime = System.currentTimeMillis();
        log = new String("");
        firstCost = 0;
        dnsTime = 0;
        // Removing any pending message first leaves at most one timeout armed, even when
        // startTiming is called again mid-run.
        timeoutHandler.removeMessages(11);
        // 11: open session timeout message
        timeoutHandler.sendEmptyMessageDelayed(11, 30000);
    }

    /**
     * 记录当前session失败的原因
     * @param session 记录fail的session
     * @param errorType 取值[0,2]
     */
    public void recordFailure(Session2 session, int errorType){
        // Returns before counting, so ignored calls leave no gap in the line numbering.
        if (session == null || errorType > 2){
            return;
        }

        ServerProfile sp = session.getServerProfile();
        long timeCost = session.getConnectDuration();
        // Only a failure against a server of type 4 can set dnsTime here, and only while it is
        // still 0; later type 4 failures keep the first value.
        if (sp != null && sp.getServerType() == 4 && dnsTime == 0){
            dnsTime = session.getConnectCost();
        }
        // The count is bumped before the line is built, so the first recorded attempt is No.1.
        count++;
        appendLog("No." + count + ":" + sp +
                            ",apn = " + DeviceNetwork.getApn() +
                            ";timecost:" + timeCost +
                            "ms;succ = 0,msg = " + errorMessages[errorType] +
                            ";Network available = " + DeviceNetwork.isNetworkAvailable() +
                            "|\n");
    }

    public void recordSuccess(Session2 session) {
        if (session == null) {
            return;
        }
        count++;
        long timeCost = session.getConnectDuration();
        // Only the first success of the run sets firstCost; reportOpenSession uses it to decide
        // whether the run beat the 30 s timeout.
        if (firstCost == 0) {
            firstCost = timeCost;
        }
        ServerProfile sp = session.getServerProfile();

        // On success, dnsTime is taken from a server whose IP equals either of two fixed host
        // names, again only while it is still 0.
        if (sp != null
                && (DnsConfig.DEFAULT_HOST.equals(
                        sp.getServerIP()) || "wns.wnsqzonebk.com"
                        .equals(sp.getServerIP())) && dnsTime == 0) {
            dnsTime = session.getConnectCost();
        }
        appendLog("No." + count + ":" + sp + ",APN = "
                + DeviceNetwork.getApn() + "; timecost:" + timeCost
                + "ms;succ = 1;Network available = "
                + DeviceNetwork.isNetworkAvailable() + "|\n");
    }

    /**
     * 统计测速的结果
     * @param sp 在opensession成功时的ServerProfile
     * @param timeCost 测速成功的时间消耗
     */
    public void reportOpenSession(ServerProfile sp, long timeCost, Handler timeoutHandler){
        // Reports a successful open using the caller's timeCost and the firstCost recorded during
        // the run; it appends no line of its own.
        if (log == null){
            log = new String("");
        }

        long firstTime = firstCost;
        // With a null profile, the report carries an empty ip and port 0.
        String ip = new String("");
        int port = 0;

        if (sp != null){
            ip = sp.getServerIP();
            port = sp.getServerPort();
        }

        // The report text is a network prefix (DNS time plus signal strength, Wi-Fi info or an
        // ethernet marker) followed by the run's log.
        String ret = "dnstime:"+dnsTime+"ms";
        if(DeviceNetwork.isCellular()){
            ret += "|signalStrength = "+DeviceNetwork.getSignalStrength();
        } else if (DeviceNetwork.isWifi()) {
            ret += "|wifi = "+NetworkUtil.getWifiInfo();
        } else if (DeviceNetwork.isEthernet()) {
            ret += "|ethernet";
        }

        ret += "|cdn_test=1;";
        ret += log;

        // Maps server types 1 to 6 onto codes 541 to 546, so type 3 gives 543; any other type, or
        // a null profile, leaves 0.
        int serverType = 0;
        if (sp != null) {
            switch (sp.getServerType()) {
            case 1:
                serverType = 541;
                break;
            case 2: 
                serverType = 542;
                break;
            case 3: 
                serverType = 543;
                break;
            case 4: 
                serverType = 544;
                break;
            case 5:
                serverType = 545;
                break;
            case 6:
                serverType = 546;
                break;
            }
        }

        ReportBuilder builder = ReportManager.getInstance().newBuilder();
        builder.put(10, "wns.internal.opensession");
        builder.put(15, DomainManager.getInstance().getCachedIpOrDomain(ip));
        builder.put(16, port);
        builder.put(9, timeCost);
        builder.put(12, firstTime);
        builder.put(11, serverType);
        builder.put(17, ret);
        ReportManager.getInstance().report(builder);

        // A firstTime of 0, meaning no recordSuccess ran, also passes this check. Under 30 s, the
        // pending timeout is cancelled and the same data is sent again under the .time report
        // name.
        if (firstTime < 30000) {
            timeoutHandler.removeMessages(11);
            ReportBuilder timeBuilder = ReportManager.getInstance().newBuilder();
            timeBuilder.put(10, "wns.internal.opensession.time");
            timeBuilder.put(15, DomainManager.getInstance().getCachedIpOrDomain(ip));
            timeBuilder.put(16, port);
            timeBuilder.put(9, timeCost);
            timeBuilder.put(12, firstTime);
            timeBuilder.put(11, serverType);
            timeBuilder.put(17, ret);
            ReportManager.getInstance().report(timeBuilder);
        }

        WnsLog.info("SessionStatstic", ret);
    }

    /**
     * 统计测速30s的超时
     */
    public void reportOpenSessionTimeout(Handler timeoutHandler, List<Session2> sessions){
        // Elapsed time since startTiming, used as the reported cost because no attempt finished.
        long timeCost = System.currentTimeMillis() - startTime;

        // Cancelled here too, so the timeout is not reported twice.
        timeoutHandler.removeMessages(11);
        ReportBuilder listenBuilder = ReportManager.getInstance().newBuilder();
        listenBuilder.put(10, "wns.internal.opensession.time");
        String ip = new String("");
        int port = 0;
        // Only the first session's server is named; with no sessions, the report has an empty ip
        // and port 0.
        if (sessions != null && sessions.size() > 0) {
            ServerProfile sp = sessions.get(0).getServerProfile();
            if (sp != null) {
                ip = sp.getServerIP();
                port = sp.getServerPort();
            }
        }
        listenBuilder.put(15, DomainManager.getInstance().getCachedIpOrDomain(ip));
        listenBuilder.put(16, port);
        listenBuilder.put(12, timeCost);
        // -1 in place of a server-type code marks the run as timed out; the log is sent without
        // the network prefix the other open-session reports add.
        listenBuilder.put(11, -1);
        listenBuilder.put(17, log);
        ReportManager.getInstance().report(listenBuilder);

        WnsLog.info("SessionStatstic", "open Session timecost(" + timeCost + "ms) is more than 30000ms,"
                + log);
    }

    public void reportOpenSessionResult(ServerProfile sp, int errCode, long timePassed,
            Handler timeoutHandler, ProcessStateType processState, ServerListener serverListener) {
        if (log == null) {
            log = new String("");
        }
        // Total run time since startTiming; timePassed comes from the caller and is reported
        // alongside it.
        long timeCost = System.currentTimeMillis() - startTime;
        boolean isReport = false;
        String ip = new String("");
        int port = 0;

        if (sp != null) {
            ip = sp.getServerIP();
            port = sp.getServerPort();
        }
        String network = "dnstime:" + dnsTime + "ms";
        if (DeviceNetwork.isCellular()) {
            network += "|signalStrength = " + DeviceNetwork.getSignalStrength();
        } else if (DeviceNetwork.isWifi()) {
            network += "|wifi = " + NetworkUtil.getWifiInfo();
        } else if (DeviceNetwork.isEthernet()) {
            network += "|ethernet";
        }

        // Snapshot of the log taken before any append. Strings are immutable and appendLog
        // reassigns log, so the success line added below stays in log but is not sent in this
        // report.
        String logTmp = log;
        if (errCode == 0) {
            // Numbered count + 1 without incrementing count, so a later recordSuccess or
            // recordFailure would reuse that number.
            appendLog("No." + (count + 1) + ":" + sp + ",APN = "
                    + DeviceNetwork.getApn() + "; timecost:" + timeCost
                    + "ms;succ = 1;Network available = "
                    + DeviceNetwork.isNetworkAvailable() + "|");
            isReport = true;
            if (sp != null) {
                // On success, the incoming errCode 0 is replaced by a server-type code: 541 to 546
                // for types 1 to 6, 572 for type 8, or 0 for any other type. A null profile keeps
                // 0.
                switch (sp.getServerType()) {
                case 1:
                    errCode = 541;
                    break;
                case 2: 
                    errCode = 542;
                    break;
                case 3: 
                    errCode = 543;
                    break;
                case 4: 
                    errCode = 544;
                    break;
                case 5:
                    errCode = 545;
                    break;
                case 6:
                    errCode = 546;
                    break;
                case 8:
                    errCode = 572;
                    break;
                default:
                    errCode = 0;
                    break;
                }
            }
            network += "|cdn_test=1;";
        } else {
            logTmp += "Open Session failed!";
            // 0: cdn reachable, 2: cdn reachable through a private network, other: cdn failed
            int testStatus = 1;
            // testStatus stays 1 if the probe throws, which is then handled as the failed-CDN
            // branch.
            try {
                testStatus = CdnPicProbe.probe();
            } catch (IOException e) {
                WnsLog.debug("SessionStatstic", "Unable to retrieve cdn pic", e);
            }
            WnsLog.verbose("SessionStatstic", "retrieve cdn pic result is "
                    + testStatus);
            // Failure codes depend on the probe result and the process state; when processState is
            // none of the three listed states, errCode keeps the value the caller passed. Example:
            // probe result 2 on cellular in Background gives 565 and cdn_test=0.
            if (DeviceNetwork.isNetworkAvailable()) {
                if (testStatus == 0) {
                    if (processState == ProcessStateType.Foreground) {
                        errCode = 559;
                    } else if (processState == ProcessStateType.Background) {
                        errCode = 560;
                    } else if (processState == ProcessStateType.PowerSaving) {
                        errCode = 561;
                    }
                    network += "|cdn_test=1;";
                } else if (testStatus == 2) {
                    // A private-network result on Wi-Fi or ethernet gets its own codes, 567 to
                    // 569; on other networks it shares 564 to 566 with a failed probe.
                    if (DeviceNetwork.isWifi() || DeviceNetwork.isEthernet()) {
                        if (processState == ProcessStateType.Foreground) {
                            errCode = 567;
                        } else if (processState == ProcessStateType.Background) {
                            errCode = 568;
                        } else if (processState == ProcessStateType.PowerSaving) {
                            errCode = 569;
                        }
                    } else {
                        if (processState == ProcessStateType.Foreground) {
                            errCode = 564;
                        } else if (processState == ProcessStateType.Background) {
                            errCode = 565;
                        } else if (processState == ProcessStateType.PowerSaving) {
                            errCode = 566;
                        }
                    }
                    network += "|cdn_test=0;";
                } else {
                    if (processState == ProcessStateType.Foreground) {
                        errCode = 564;
                    } else if (processState == ProcessStateType.Background) {
                        errCode = 565;
                    } else if (processState == ProcessStateType.PowerSaving) {
                        errCode = 566;
                    }
                    network += "|cdn_test=0;";
                }
            } else {
                // With no network at all, 570 is reported whatever the probe returned, with
                // cdn_test=1.
                errCode = 570;
                network += "|cdn_test=1;";
            }
        }

        // The network prefix goes first, so the report text has the same layout as
        // reportOpenSession's.
        logTmp = network + logTmp;

        ReportBuilder builder = ReportManager.getInstance().newBuilder();
        builder.put(10, "wns.internal.opensession");
        builder.put(15, DomainManager.getInstance().getCachedIpOrDomain(ip));
        builder.put(16, port);
        builder.put(9, timePassed);
        builder.put(12, timeCost);
        builder.put(11, errCode);
        builder.put(17, logTmp);
        ReportManager.getInstance().report(builder);

        // Only successful results finishing within 30 s cancel the timeout and send the .time
        // report; failures leave message 11 pending.
        if (timeCost < 30000 && isReport) {
            timeoutHandler.removeMessages(11);
            ReportBuilder report = ReportManager.getInstance().newBuilder();
            report.put(10, "wns.internal.opensession.time");
            report.put(15, DomainManager.getInstance().getCachedIpOrDomain(ip));
            report.put(16, port);
            report.put(9, timePassed);
            report.put(12, timeCost);
            report.put(11, errCode);
            report.put(17, logTmp);
            ReportManager.getInstance().report(report);
        }

        WnsLog.info("SessionStatstic", logTmp + ";total time cost = " + timeCost + "ms");
    }

    public void reportSessionRecords(ArrayList<SpeedResult> sessionRecords) {
        // Flushing before adding these records separates them from anything already queued; the
        // trailing flush and send push them out at once.
        ReportManager.getInstance().flush();
        for (SpeedResult sr : sessionRecords) {
            // One report per speed result, each carrying its command, time cost, result and URL.
            ReportBuilder builder = ReportManager.getInstance().newBuilder();
            builder.put(2, 1000315);
            builder.put(10, sr.getCmd());
            builder.put(12, sr.getTimeCost());
            builder.put(11, sr.getResult());
            builder.put(17, sr.getUrl());
            ReportManager.getInstance().report(builder);
        }
        ReportManager.getInstance().flush();
        ReportManager.getInstance().send();
    }

    public void reportPowerSavingExit(int exitCode, Session2 session,
            long timePassed, long exitCost) {
        String ip = "";
        int port = 0;
        ServerProfile sp;
        if (session != null && (sp = session.getServerProfile()) != null) {
            ip = sp.getServerIP();
            port = sp.getServerPort();
        }
        // exitCost is a SystemClock.elapsedRealtime timestamp, not a duration; the reported cost
        // is the time elapsed since it.
        long timeCost = SystemClock.elapsedRealtime() - exitCost;
        String data = "";
        // Exit codes 551 to 553 get a text description; any other code is still reported, with the
        // text wrong error code.
        switch (exitCode) {
        case 551:
            data = "old session is available";
            break;
        case 552:
            data = "new session is available";
            break;
        case 553:
            data = "old session is unavailable";
            break;
        default:
            data = "wrong error code";
            break;
        }
        ReportBuilder report = ReportManager.getInstance().newBuilder();
        report.put(10, "wns.internal.exitpowersaving");
        // Uses getCachedIp here, where the open-session reports use getCachedIpOrDomain.
        report.put(15, DomainManager.getInstance()
                .getCachedIp(ip));
        report.put(16, port);
        report.put(9, timePassed);
        report.put(12, timeCost);
        report.put(11, exitCode);
        report.put(17, data);
        ReportManager.getInstance().report(report);

        WnsLog.info("SessionStatstic", "exitPowerSavingStatistic:" + data
                + ",timeCost = " + timeCost + "ms");
    }

    public void reportServerSwitch(ServerProfile oldSp, ServerProfile newSp,
            long timePassed) {

        // Both profiles are needed because the report text names the old and the new server; the
        // ip and port come from the old one.
        if (oldSp == null || newSp == null) {
            return;
        }

        String ip = "";
        int port = 0;
        ServerProfile sp;
        sp = oldSp;
        if (sp != null) {
            ip = sp.getServerIP();
            port = sp.getServerPort();
        }

        String data = "old server is " + oldSp + ",new server is" + newSp;

        ReportBuilder builder = ReportManager.getInstance().newBuilder();
        builder.put(10, "wns.internal.crossopr");
        builder.put(15, DomainManager.getInstance()
                .getCachedIp(ip));
        builder.put(16, port);
        builder.put(9, timePassed);
        builder.put(11, 0);
        builder.put(17, data);
        ReportManager.getInstance().report(builder);
        // Flushed and sent right away instead of waiting in the report queue.
        ReportManager.getInstance().flush();
        ReportManager.getInstance().send();
    }
}
