package com.tencent.kapu.startup;

import com.tencent.kapu.managers.AccountManager;

/**
 * Main process, after the pages' engines: with a saved login, the push account is bound to it and
 * the file cleanup is scheduled.
 */
public class BackgroundInitTask extends Task {
    @Override
    protected boolean doTask() {
        if (AccountManager.getInstance().isLoggedIn()) {
            AppStartup.bindPushAccount();
        }
        return true;
    }
}
