/*
 * Wraps a crash given as text (name, message, newline-separated trace) in an Exception whose stack
 * trace holds the reported trace lines followed by the frames captured where the report was built.
 * The constructor builds the combined trace once and installs it, and getStackTrace returns that
 * array. getUserData lazily builds a comma-separated summary of app, device, account and
 * crash-type data, and exceptionInfoToString joins name, message, trace and that summary into one
 * text.
 */
package com.tencent.kapu.crash;

import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.rscdata.ContentUpdateHandler;
import com.tencent.util.DeviceInfoUtil;

public class CrashReport extends Exception {
    String mTrack;
    String mCrashName;
    String mCrashMessage;
    StackTraceElement[] stackTraceElements;
    String mUserReportData;
    int mType;

    /**
     * initStackTrace must run after super() so that the inherited trace is already captured;
     * setStackTrace then makes Throwable's own printing agree with the overridden getter.
     */
    public CrashReport(String crashLog, String subCrashLog, String track, int type) {
        super(subCrashLog);
        mCrashName = crashLog;
        mCrashMessage = subCrashLog;
        mTrack = track;
        mType = type;
        initStackTrace();
        this.setStackTrace(stackTraceElements);
    }

    // 先放入上报的堆栈行，再接上当前的堆栈
    protected void initStackTrace() {
        // The superclass getter is needed here because the overridden one returns the field that
        // is still being built.
        StackTraceElement[] ste = super.getStackTrace();
        String[] strTrack = null;
        if (!TextUtils.isEmpty(mTrack)) {
            // Example: a two-line track with 5 captured frames gives size 7, with the reported
            // lines at indexes 0-1 and the captured frames at 2-6; split drops trailing empty
            // strings, so a final newline adds no frame.
            strTrack = mTrack.split("\n");
        }
        int size = 0;
        if (ste != null) {
            size += ste.length;
        }
        if (strTrack != null) {
            size += strTrack.length;
        }

        if (size > 0) {
            stackTraceElements = new StackTraceElement[size];
        }

        int startPos = 0;
        if (strTrack != null) {
            for (int i = 0; i < strTrack.length; i++) {
                stackTraceElements[startPos++] = new StackTraceElement(strTrack[i], "", null, 0);
            }
        }

        if (ste != null) {
            for (int i = 0; i < ste.length; i++) {
                stackTraceElements[startPos++] = ste[i];
            }
        }

        // Reached only when both sources were empty, so the trace is never null.
        if (stackTraceElements == null) {
            stackTraceElements = new StackTraceElement[1];
            stackTraceElements[0] = new StackTraceElement("no stack", "", null, 0);
        }
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        return stackTraceElements;
    }

    public String getUserData() {
        // Built once and cached, so the uid and content version are those read at the first call.
        if (mUserReportData == null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("isPublic=true")
                    .append(",ver=3.1.3")
                    .append(",verCode=90")
                    .append(",uid=").append(AccountManager.getInstance().getUid())
                    .append(",buildNumber=161")
                    .append(",glEsVer=" + DeviceInfoUtil.getGlEsVersion(BaseApplication.getContext()))
                    .append(",UnityVer=").append("81d3f57fe4d472294bc6fd53b2b3241d280e89f8")
                    .append(",weexZipVer=" +
                            ContentUpdateHandler.getInstance().getLocalVersion(
                                    101,
                                    1L,
                                    "weexPkg"))
                    .append(", crashType:").append(mType)
                    .append(", uin:").append(AccountManager.getInstance().getUid());
            mUserReportData = stringBuffer.toString();
        }
        return mUserReportData;
    }

    public String exceptionInfoToString() {
        return new StringBuffer().append("log:").append(mCrashName).append(": ").append(mCrashMessage)
                .append("\ntrack:").append(mTrack).append("\ninfo:").append(getUserData()).toString();
    }
}
