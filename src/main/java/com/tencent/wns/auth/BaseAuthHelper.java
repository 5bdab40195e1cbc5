/*
 * Common base for the auth helpers: each subclass answers an IPC request in handleRequest, and
 * this class supplies a name-to-id hash plus sampled reporting of login failures.
 */
package com.tencent.wns.auth;

import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.WnsIpcProtocol.IpcRequest;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.service.report.LoginReporter;

import java.util.Random;

abstract public class BaseAuthHelper {
    private Random random = new Random(System.currentTimeMillis());

    abstract public int handleRequest(IpcRequest req, IRemoteCallback callback);

    /**
     * Takes the absolute value of String.hashCode and adds 20000 when it is below 20000; for
     * example 15 gives 20015, and a null name gives 20000.
     */
    public static long hashToUserId(String name) {
        int hash = name == null ? 0 : name.hashCode();
        hash = Math.abs(hash);
        if (hash < 20000) {
            hash += 20000;
        }

        return hash;
    }

    protected void reportLoginFail(long uin) {
        // Reports about one failure in 100000, using the configured report server on port 80 and a
        // data time one day before now.
        if (random.nextInt(100000) == 0) {
            long reqId = System.currentTimeMillis();
            long dataTime = System.currentTimeMillis() - 1000 * 60 * 60 * 24;
            String reportLogServer = (String) ConfigManager.getInstance().getConfig()
                    .getValue("ReportLogServer", "203.0.113.10");
            String url = "http://" + reportLogServer + ":80";
            LoginReporter.report(uin, url, null, reqId, dataTime, 0, "", "", 0,
                    "wns-login-fail", 0, "", null);
        }
    }
}
