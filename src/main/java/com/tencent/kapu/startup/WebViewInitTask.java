/*
 * Runs as a startup task that initialises the X5 web environment through SonicEngine with the
 * application context, and always reports success.
 */
package com.tencent.kapu.startup;

import com.tencent.common.BaseApplication;
import com.tencent.vas.component.webview.SonicEngine;

/**
 * Main process, last: the web core that the hybrid pages run on is prepared.
 */
public class WebViewInitTask extends Task {
    @Override
    protected boolean doTask() {
        SonicEngine.getInstance().initX5Environment(BaseApplication.getContext());
        return true;
    }
}
