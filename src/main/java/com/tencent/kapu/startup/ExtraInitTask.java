package com.tencent.kapu.startup;

import com.tencent.kapu.managers.RedPointManager;

/**
 * Main process, after the base init: the app icon badge starts following login events and the
 * red-dot pushes.
 */
public class ExtraInitTask extends Task {
    @Override
    protected boolean doTask() {
        RedPointManager.getInstance();
        return true;
    }
}
