package com.tencent.kapu.startup;

import com.tencent.kapu.managers.AccountManager;

/**
 * Base init of every process: the saved login is restored, which also opens that user's
 * database.
 */
public class OtherProcessTask extends Task {
    @Override
    protected boolean doTask() {
        AccountManager.getInstance();
        return true;
    }
}
