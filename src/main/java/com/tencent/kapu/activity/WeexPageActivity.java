/*
 * Hosts a Weex page in a fragment and handles QR scan results that switch the Weex runtime's debug
 * settings or open another page. onCreate turns the intent's data Uri into a bundle URL with
 * resolveUrl, hands it to a WeexPageFragment as the "url" argument, shows it as the action bar
 * title and records it in the static currentUrl. Scan results arrive through onActivityResult, and
 * permission results are rebroadcast locally so listeners elsewhere in the process can react.
 * backEnabled lets other code suppress the back button.
 */
package com.tencent.kapu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXSoInstallMgrSdk;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.fragment.WeexPageFragment;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import org.json.JSONObject;

@QAPMInstrumented
public class WeexPageActivity extends BaseActivity {
    /**
     * Static, so shared by every instance; each onCreate that passes the CPU check overwrites it,
     * and nothing here clears it.
     */
    public static String currentUrl;
    /**
     * When false, onBackPressed ignores the back key.
     */
    public boolean backEnabled = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weexpage2);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // On an unsupported CPU the layout stays empty: a toast is shown and no fragment is added.
        if (!WXSoInstallMgrSdk.isCPUSupport()) {

            InputMethodUtil.showToast((String) getText(R.string.cpu_not_support_tip));
            QAPMAppInstrumentation.activityCreateEndIns();
            return;
        }

        String url = resolveUrl(uri);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        WeexPageFragment pageFragment = new WeexPageFragment();
        // The visible hint is set before the fragment is added so it starts as visible.
        pageFragment.setUserVisibleHint(true);
        Bundle args = new Bundle();
        args.putString("url",url);
        pageFragment.setArguments(args);
        transaction.add(R.id.root_layout,pageFragment);
        transaction.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(url);
            getSupportActionBar().show();
        }
        currentUrl=url;
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    private String resolveUrl(Uri uri) {
        String url = "";
        if (uri != null) {
            url = uri.toString();
            String host = uri.getScheme();
            if (uri.isHierarchical() && (TextUtils.equals(host, "http") || TextUtils.equals(host, "https"))) {
                String weexUrl = uri.getQueryParameter("_wx_tpl");
                if (!TextUtils.isEmpty(weexUrl)) {
                    url = weexUrl;
                }
            }
        }
        return url;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // "requestPermission" get the code, permissions and grant results.
        Intent intent = new Intent("requestPermission");
        intent.putExtra("REQUEST_PERMISSION_CODE", requestCode);
        intent.putExtra("permissions", permissions);
        intent.putExtra("grantResults", grantResults);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that are not from a scan, so only super
        // handles those; null contents means the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                ToastHelper.makeInfoText(this, "Cancelled", 1).showToast();
            } else {
                handleScanResult(result.getContents());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleScanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            Uri uri = Uri.parse(result);
            if (uri != null) {
                if (uri.getQueryParameterNames().contains("bundle")) {
                    WXEnvironment.sDynamicMode = uri.getBooleanQueryParameter("debug", false);
                    WXEnvironment.sDynamicUrl = uri.getQueryParameter("bundle");
                    ToastHelper.makeInfoText(this, WXEnvironment.sDynamicMode ? "Has switched to Dynamic Mode" : "Has switched to Normal Mode", 0).showToast();
                    finish();
                } else if (uri.getQueryParameterNames().contains("_wx_devtool")) {
                    WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
                    WXEnvironment.sDebugServerConnectable = true;
                    WXSDKEngine.reload();
                    ToastHelper.makeInfoText(this, "devtool", 0).showToast();
                } else {
                    JSONObject extraData = new JSONObject();
                    try {
                        extraData.put("WeexBundle", uri.toString());
                        Intent i = new Intent(this, WeexPageActivity.class);
                        i.setData(uri);
                        startActivity(i);
                    } catch (Throwable e) {
                        // A failure to open the new page is only printed; the scan shows no toast.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onBackPressed(){
        // With backEnabled false the back key does nothing and the page stays open.
        if(backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public int getStatuBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
