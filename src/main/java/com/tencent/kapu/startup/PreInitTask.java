package com.tencent.kapu.startup;

import com.tencent.common.BaseApplication;
import com.tencent.kapu.hook.WatchdogStopper;
import com.tencent.safemode.SafeModeManager;
import com.tencent.util.AppEnvironment;

/**
 * Runs first in every process: the package and process information that the other tasks read,
 * safe mode (which reads the tag and clear flags that the last run wrote), then the hook that
 * keeps the finalizer watchdog from killing a slow start.
 */
public class PreInitTask extends Task {
    @Override
    protected boolean doTask() {
        AppEnvironment.initPackageInfo(BaseApplication.getContext());
        SafeModeManager.getInstance();
        WatchdogStopper.stopWatchdogDaemon();
        return true;
    }
}
