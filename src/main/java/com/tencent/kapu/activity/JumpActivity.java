/*
 * Entry point for outside links, passing them on to the main screen. It reads the launching
 * intent's data URI and reports it through ReportUtils. When the URI is present, it rewrites it
 * with JumpUtils and attaches it to an intent for CmShowActivity. It then finishes itself without
 * ever showing its own UI. The remaining overrides only add QAPM timing and state hooks around the
 * base calls.
 */
package com.tencent.kapu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.common.log.Logger;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

/**
 * 该Activity用于处理外部跳转
 */
@QAPMInstrumented
public class JumpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // QAPM监控-Activity启动时间开始
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        Logger.debug("JumpActivity", 2, "onCreate...");

        // Any Throwable from the steps below is caught and logged, so activityCreateEndIns still
        // runs and the create trace is closed either way.
        try {
            Uri uri = null;
            if(getIntent() != null) {
                uri = getIntent().getData();
            }
            // Runs even when the URI is null, before the null check below.
            ReportUtils.captureFrom(uri);
            if (uri != null) {
                Intent intent = new Intent(this, CmShowActivity.class);
                Uri rewriteUri = JumpUtils.rewriteUri(uri);
                JumpUtils.addJumpUri(intent, rewriteUri);
                // CLEAR_TOP brings an existing CmShowActivity to the top by removing activities
                // above it, instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // Reached with or without a URI, so a launch with no data just closes this screen.
            finish();
        } catch (Throwable e) {
            Logger.debug("JumpActivity", 1, "onCreate error:" + e);
        }

        // QAPM监控-Activity启动时间结束
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Records the key code for QAPM and keeps the default key handling.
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
     * Tells the QAPM state monitor this activity stopped before the base class handles it.
     */
    @Override
    protected void onStop() {
        // QAPM监控-App切后台
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
