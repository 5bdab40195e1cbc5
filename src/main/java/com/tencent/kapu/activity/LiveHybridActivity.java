/*
 * Extends the hybrid screen only with QAPM timing and state hooks, plus a keyboard listener. As a
 * PanelLayoutHelper.KeyboardListener, it receives soft keyboard visibility changes and only logs
 * them. Each lifecycle override calls the matching HybridActivity method between QAPM begin and
 * end hooks, so the measured times include the parent's work.
 */
package com.tencent.kapu.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.common.log.Logger;
import com.tencent.kapu.utils.PanelLayoutHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

@QAPMInstrumented
public class LiveHybridActivity extends HybridActivity implements PanelLayoutHelper.KeyboardListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // QAPM监控-Activity启动时间开始
        QAPMTraceEngine.startTracing(this.getClass().getName());

        // All page setup is left to HybridActivity; this override only adds the trace start and
        // end around it.
        super.onCreate(savedInstanceState);
        // QAPM监控-Activity启动时间结束
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Only forwards to super; the window attach and detach handling is the parent's.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Listener callback, where isShow is true when the soft keyboard appears. It only writes a
     * debug log under a fixed tag and changes no layout.
     */
    @Override
    public void onVisibilityChanged(boolean isShow) {
        Logger.debug("SubTab_live_HybridNotFullScreenActivity", 1, "PanelLayoutUtil softInputPop show:" + isShow);
    }

    /**
     * Records the key code for QAPM, then leaves the handling, including back, to HybridActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // QAPM监控-Activity按键事件上报
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // QAPM监控-Activity重启动时间开始
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        // QAPM监控-Activity重启动时间结束
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    /**
     * The resume begin and end hooks surround super.onResume, so the hybrid page's resume work is
     * timed.
     */
    @Override
    protected void onResume() {
        // QAPM监控-Activity生命周期，APP启动时间
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // QAPM监控-Activity生命周期，APP启动时间
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // QAPM监控-App启动
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // QAPM监控-Activity生命周期，APP启动时间
        QAPMAppInstrumentation.activityStartEndIns();
    }

    /**
     * Reports the stop to the QAPM state monitor before HybridActivity runs its own onStop.
     */
    @Override
    protected void onStop() {
        // QAPM监控-App切后台
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
