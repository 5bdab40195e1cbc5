/*
 * A single process-wide instance implements ReportService by delegating to the static SdkBaseInfo,
 * SdkCoreInfo and ReportSender helpers. init must run first: it installs the log adapter and
 * builds SdkBaseInfo, which creates the worker Handler that getHandler and flush depend on. Until
 * then getHandler returns null and flush does nothing.
 */
package com.tencent.wns.report;

import android.os.Handler;

import com.tencent.wns.report.base.SdkBaseInfo;
import com.tencent.wns.report.base.core.AppInfo;
import com.tencent.wns.report.base.core.SdkCoreInfo;
import com.tencent.wns.report.base.sender.ReportSender;
import com.tencent.wns.util.sys.HLAccLogger;

import java.util.Map;

public class ReportServiceImpl implements ReportService {

    private static ReportServiceImpl instance;

    static {
        // Created eagerly when the class loads, so getInstance never returns null and every caller
        // shares the same state.
        instance = new ReportServiceImpl();
    }

    private ReportServiceImpl() {

    }

    public static ReportServiceImpl getInstance() {
        return instance;
    }
    
    @Override
    public boolean init(int appId, ReportConfig reportConfig, ReportLog reportLog) {
        // A null config is rejected before any state changes, because SdkBaseInfo.init reads test
        // mode and context from it immediately.
        if (reportConfig == null) {
            return false;
        }
        HLAccLogger.setLogger(reportLog);
        SdkBaseInfo.init(appId, new AppInfo(appId), reportConfig);

        return true;
    }

    @Override
    public boolean report(String reportName, boolean fullReport, Map<String, String> reportParams, boolean testMode, long commonParamsCanSend) {
        return ReportSender.report(reportName, fullReport, reportParams, testMode, true, commonParamsCanSend);
    }

    @Override
    public Handler getHandler() {
        return SdkBaseInfo.getHandler();
    }

    @Override
    public int getVersionCode() {
        return SdkCoreInfo.getVersionCode();
    }

    @Override
    public int getPid() {
        return SdkCoreInfo.getPid();
    }

    @Override
    public String getAppLabel() {
        // Read straight from the field that the worker task in SdkBaseInfo.init fills, so it stays
        // empty until that task has run.
        return SdkBaseInfo.appName;
    }

    @Override
    public String getProcessName() {
        return SdkBaseInfo.getPackageName();
    }

    @Override
    public void flush() {
        if (SdkBaseInfo.getHandler() != null) {
            // Posted so that flushing runs on the worker thread rather than on the caller's
            // thread.
            SdkBaseInfo.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    SdkCoreInfo.flush();
                }
            });
        }
    }

    @Override
    public String getChannel() {
        return SdkCoreInfo.getChannel();
    }

    @Override
    public boolean isMainProcess() {
        return SdkCoreInfo.isMainProcess();
    }

    @Override
    public void setMode(int testAppId) {
        SdkBaseInfo.setAppId(testAppId);    
    }

}
