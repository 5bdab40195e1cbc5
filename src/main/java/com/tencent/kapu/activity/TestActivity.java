/*
 * A debugging Activity. Its onClick handler sends each button id to a small action. The actions
 * open Weex pages and deep links, switch payment, live, Weex-source and WnsAgent environments
 * (stored in SharedPreferences), trigger a download, a trace, a log upload or a logout, and build
 * a resource index JSON from files on external storage. onActivityResult handles three kinds of
 * result: avatar image picks (request codes 1 and 2), Tencent SDK results, and ZXing barcode scans
 * that can point Weex at a remote debug proxy. Every lifecycle override brackets its super call
 * with QAPM instrumentation calls, and onCreate calls finish() right after super.onCreate.
 */
package com.tencent.kapu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.tencent.common.BaseApplication;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.connect.avatar.QQAvatar;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.event.StateFlag;
import com.tencent.kapu.fragment.ExploreFragment;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.PerformanceHelper;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.util.CompatHelper;
import com.tencent.util.FileUtils;
import com.tencent.util.PermissionPrefs;
import com.tencent.util.TraceRecorder;
import com.tencent.weex.JsonConverter;
import com.tencent.wns.WnsAgent;
import com.tencent.wns.WnsRequestListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于调试的 Activity
 */

@QAPMInstrumented
public class TestActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes that onActivityResult matches to choose the avatar call: 1 leads to
     * setAvatarByQQ and 2 leads to setDynamicAvatar.
     */
    private final int albumRequestCode = 1;
    private final int dynamicAvatarRequestCode = 2;

    /**
     * Labels that togglePayEnv and updateWeexStatus rewrite. Nothing in this class assigns either
     * field, so each method relies on the field having been set before it runs.
     */
    private Button payEnvButton;
    private Button weexStatusButton;


    /**
     * Starts the QAPM trace before super.onCreate and ends the create measurement last, so the
     * timed span covers super.onCreate and the finish() call that closes this Activity as soon as
     * it is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        finish();
        QAPMAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Flips the stored payment environment flag and pushes the new environment to the payment SDK.
     * A stored 0 becomes 1 and selects "release"; a stored 1 becomes 0 and selects "test". Any
     * other stored value matches neither branch, so nothing changes. commit() writes
     * synchronously, and MODE_MULTI_PROCESS lets other processes reread the preference file.
     */
    private void togglePayEnv(){
        SharedPreferences payEnv = KapuApp.getContext().getSharedPreferences("pay_evn", Context.MODE_MULTI_PROCESS);
        int env = payEnv.getInt("pay_env", 0);
        if (env == 0) {
            Logger.log(TAG, 1, "payEnv:ENV_RELEASE");
            payEnv.edit().putInt("pay_env", 1).commit();
            payEnvButton.setText(BaseApplication.getContext().getResources().getString(R.string.pay_env_release));
            APMidasPayAPI.setEnv("release");
        } else if (env == 1) {
            Logger.log(TAG, 1, "payEnv:ENV_TEST");
            payEnv.edit().putInt("pay_env", 0).commit();
            payEnvButton.setText(BaseApplication.getContext().getResources().getString(R.string.pay_env_test));
            APMidasPayAPI.setEnv("test");
        }
    }

    /**
     * Sets the button label from the static JsonConverter.useLocalWeex flag, which the changeWeex
     * click handler flips just before it calls this method.
     */
    private void updateWeexStatus(){
        if(JsonConverter.useLocalWeex){
            weexStatusButton.setText("正在使用本地weex");
        }else {
            weexStatusButton.setText("正在使用网络weex");
        }
    }

    //切換正式/测试环境
    public void changeLiveEnv(View btn) {
        // Each call reads the stored live debug flag, inverts it, writes it back with a
        // synchronous commit and labels the tapped button with the new state. When the key is
        // absent, the first call stores true.
        SharedPreferences preferences = KapuApp.getContext().getSharedPreferences("app_sp", Context.MODE_PRIVATE);

        boolean debugEnv = preferences.getBoolean("live_debug_env", false);
        debugEnv = !debugEnv;
        preferences.edit().putBoolean("live_debug_env", debugEnv).commit();

        if (debugEnv) {
            ((Button)btn).setText("直播测试环境已打开");
        } else {
            ((Button)btn).setText("直播测试环境已关闭");
        }
    }

    private void deleteLocalWeex(){

    }

    /**
     * The QAPM onClickEventEnter call is paired with onClickEventExit on every path out of this
     * method, including the early return in the goto_webview case.
     */
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()){
            case R.id.btn_week:
                openWeexPageFromUrl();
                break;
            case R.id.mqq_1:
                openApolloStore();
                break;
            case R.id.mqq_2:
                openApolloUrl();
                break;
            case R.id.btn_dress:
                openDressWeexPage();
                break;
            case R.id.btn_user_center:
                openUserCenterWeexPage();
                break;
            case R.id.changeWeex:
                // Flips the in-memory flag first, then persists it under "weex_from_local" so the
                // saved value matches the flag that updateWeexStatus then shows.
                JsonConverter.useLocalWeex = !JsonConverter.useLocalWeex;
                PermissionPrefs.put("weex_from_local", Boolean.valueOf(JsonConverter.useLocalWeex));
                updateWeexStatus();
                break;
            case R.id.delete_local_weex:
                deleteLocalWeex();
                break;
            case R.id.btn_pay_env:
                togglePayEnv();
                break;
            case R.id.btn_seekTo:
                // Only sets the player's autoPlay field; no playback call is made here.
                KapuMusicPlayer.getInstance().autoPlay = true;
                break;
            case R.id.btn_http:
                startHttpDownloadTest();
                break;
            case R.id.logout:
                logout();
                break;
            case R.id.login:
                startActivity(new Intent(TestActivity.this, LoginActivity.class));
                break;
            case R.id.btn_wns_switch:
                switchWnsEnv(false);
                break;
            case R.id.btn_wns:
                switchWnsEnv(true);
                break;
            case R.id.launch_performance:
                PerformanceHelper.showLaunchPerformance();
                break;
            case R.id.text_explore: {
                ExploreFragment.launch(this);
            }
            break;
            case R.id.weex_dev:
                // Starts a ZXing QR-only scan with camera 0, a beep, and no saved barcode image.
                // The result comes back through onActivityResult and its parseActivityResult
                // branch.
                new com.google.zxing.integration.android.IntentIntegrator(TestActivity.this).setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.QR_CODE).setPrompt("请对准二维码").setCameraId(0).setBeepEnabled(true).setBarcodeImageEnabled(false).initiateScan();
                break;
            case R.id.generate_anr_report:
                generateAnrReport();
                break;
            case R.id.clear_config:
                clearConfig();
                break;
            case R.id.show_all_tab:
                // Posts ExtraData(7) on the default EventBus first, then persists show_all_tab =
                // true, so subscribers react at once and the stored flag covers later reads.
                EventBus.getDefault().post(new com.tencent.kapu.event.ExtraData(7));
                BaseApplication.getContext().getSharedPreferences("tab_config_sp_new", Context.MODE_PRIVATE).edit().putBoolean("show_all_tab", true).commit();
                break;
            case R.id.generateBuiltInJson:
                generateBuiltInJson();
                break;
            case R.id.live_set_btn:
                changeLiveEnv(v);
                break;
            case R.id.btn_weex_log:
                // Uses the current Weex debuggable state as the toggle source. Both the
                // APK-debuggable flag and the debug-log flag are set together, and the new value
                // is saved under weex_debug_log_enable so it can be restored later.
                if (WXEnvironment.isApkDebugable()) {
                    ((Button)v).setText("weexLog已关闭");
                    WXEnvironment.setApkDebugable(false);
                    WXEnvironment.setOpenDebugLog(false);
                    KapuApp.getContext().getSharedPreferences("weex_config", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("weex_debug_log_enable", false)
                            .commit();
                } else {
                    ((Button)v).setText("weexLog已开启");
                    WXEnvironment.setApkDebugable(true);
                    WXEnvironment.setOpenDebugLog(true);
                    KapuApp.getContext().getSharedPreferences("weex_config", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("weex_debug_log_enable", true)
                            .commit();
                }
                break;
            case R.id.send_log: {
                // sendLog runs on the shared TaskExecutor instead of the UI thread. It receives
                // this Activity and the value 24.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ProfileNavigator.sendLog(TestActivity.this, 24);
                    }
                });
            }
            break;
            case R.id.goto_webview: {
                final String url = ((EditText)TestActivity.this.findViewById(R.id.edit_week_url)).getText().toString();
                // An empty URL field ends the click here, so the exit hook is called before
                // returning to keep it paired with the enter hook.
                if (TextUtils.isEmpty(url)) {
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                HybridActivity.openUrl(TestActivity.this, url);
                break;
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Scans /mnt/sdcard/KapuRes/default_res and writes resources.txt with a "configs" array and a
     * "materials" array. For example, a file config/dress.json becomes {filePath
     * "default_res/config/", fileName "dress.json", itemName "dress", bizId 100, itemId 1, ver 0,
     * rootDir "jsonConfig"}. A Dress subfolder named 1001 becomes itemId 1001 with needUnzip true,
     * and its fileName is the first entry that listFiles returns.
     */
    private void generateBuiltInJson() {
        try {
            String rootPath = "/mnt/sdcard/KapuRes";
            JSONObject jsonObjectAll = new JSONObject();

            //遍历configs
            String  resConfigPath = rootPath + "/default_res/config";
            // "configs" is written only when the config directory exists. Its entries skip
            // subdirectories.
            File configFile = new File(resConfigPath);
            if(configFile.exists() && configFile.isDirectory()) {
                String jsonConfigPath = "default_res/config/";
                JSONArray jsonArrayConfig = new JSONArray();
                File[] items = configFile.listFiles();
                if(items != null) {
                    for (File item : items) {
                        if(!item.isDirectory()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("filePath",jsonConfigPath);
                            jsonObject.put("fileName",item.getName());
                            jsonObject.put("bizId",100);
                            jsonObject.put("itemId",1);
                            jsonObject.put("itemName",item.getName().replace(".json",""));
                            jsonObject.put("ver",0);
                            jsonObject.put("rootDir","jsonConfig");
                            jsonArrayConfig.put(jsonObject);
                        }
                    }
                }
                jsonObjectAll.put("configs", jsonArrayConfig);
            }

            //遍历materials
            JSONArray jsonArray = new JSONArray();
            //遍历dress
            resConfigPath = rootPath + "/default_res/materials/Dress";
            File dressFile = new File(resConfigPath);
            if(dressFile.exists() && dressFile.isDirectory()) {
                File[] items = dressFile.listFiles();
                if(items != null) {
                    for (File item : items) {
                        if(item.isDirectory()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("filePath","default_res/materials/Dress/"+item.getName()+"/");
                            // Integer.valueOf throws for a folder name that is not a number. The
                            // outer catch then drops the whole run, so resources.txt is not
                            // written.
                            jsonObject.put("itemId", Integer.valueOf(item.getName()));
                            jsonObject.put("rootDir","Dress");
                            jsonObject.put("needUnzip",true);
                            // listFiles gives no guaranteed order, so with several files in the
                            // folder the chosen fileName can differ between runs. An empty folder
                            // leaves fileName out.
                            File[] filesHolder1 = item.listFiles();
                            if(filesHolder1.length > 0){
                                jsonObject.put("fileName",filesHolder1[0].getName());
                            }
                            jsonArray.put(jsonObject);
                        }
                    }
                }
            }

            //遍历房间
            resConfigPath = rootPath + "/default_res/materials/Room";
            // Room folders go through the same steps as Dress folders and are appended to the same
            // materials array. Dress entries therefore always come before Room entries.
            File roomFile = new File(resConfigPath);
            if(roomFile.exists() && roomFile.isDirectory()) {
                File[] items = roomFile.listFiles();
                if(items != null) {
                    for (File item : items) {
                        if(item.isDirectory()) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("filePath","default_res/materials/Room/"+item.getName()+"/");
                            jsonObject.put("itemId", Integer.valueOf(item.getName()));
                            jsonObject.put("rootDir","Room");
                            jsonObject.put("needUnzip",true);
                            File[] filesHolder2 = item.listFiles();
                            if(filesHolder2.length > 0){
                                jsonObject.put("fileName",filesHolder2[0].getName());
                            }
                            jsonArray.put(jsonObject);
                        }
                    }
                }
            }
            jsonObjectAll.put("materials", jsonArray);

            // The file is written only after both scans succeed. Any exception along the way skips
            // this write.
            FileUtils.writeTextToFile(rootPath + "/resources.txt", jsonObjectAll.toString());

        } catch (Throwable th) {
            // The failure is logged only when debug logging is enabled; the message text reads
            // "clearFolder".
            if (Logger.isDebugEnabled()) {
                Logger.log(this.TAG, 2, "clearFolder e:" + th.getMessage());
            }
        }
    }

    private void clearConfig() {
        CompatHelper.doNothing(0, -1, this);
    }

    /**
     * Runs one complete TraceReporter session for id 3: start, a single step 1 ended with code -1
     * and an empty-string argument, then end. After that it starts a trace file on a background
     * thread.
     */
    private void generateAnrReport(){
        TraceReporter.start(3);
        TraceReporter.startStep(3, 1);
        TraceReporter.endStep(3, 1, -1, new Object[]{""});
        TraceReporter.end(3);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String filePath;
                SimpleDateFormat sdf = new SimpleDateFormat("MM_dd_HH_mm_ss_SSS");
                // The file name is "trace_" plus the current time formatted as
                // month_day_hour_minute_second_millis, placed in StoragePaths.logDir. Millisecond
                // precision keeps names from quick repeated taps apart.
                filePath = StoragePaths.logDir + "trace_" + sdf.format(new Date(System.currentTimeMillis())) + ".txt";
                Logger.log(TestActivity.this.TAG, 1,"MSG_ENGIN_START_TIMEOUT start trace file:" + filePath );
                TraceRecorder.startTrace(BaseApplication.getContext(), filePath, "", 4, 1);
            }
        });
    }

    /**
     * Shared callback that onActivityResult passes to Tencent.onActivityResultData for request
     * codes 10108 and 10110. It shows a success or failure toast, and a cancel does nothing.
     */
    IUiListener qqAvatarListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastHelper.makeInfoText(TestActivity.this, "设置QQ头像成功！", Toast.LENGTH_SHORT).showToast();
        }

        @Override
        public void onError(UiError uiError) {
            ToastHelper.makeInfoText(TestActivity.this, "设置失败，请重试！", Toast.LENGTH_SHORT).showToast();
        }

        @Override
        public void onCancel() {

        }
    };

    //打开Apollo商店
    private void openApolloStore(){

        // Builds an ACTION_VIEW intent for a fixed deep link. If the link has no scheme, the
        // method returns before starting anything. FLAG_ACTIVITY_NEW_TASK starts the target in its
        // own task.
        Uri uri = Uri.parse("mqq://shop/apollo_store?src_type=app&version=1&tab=3d_game_city");
        if (TextUtils.isEmpty(uri.getScheme())) {
            return ;
        }
        Intent intent = new Intent(
                Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    //打开Apollo网页链接
    private void openApolloUrl(){
        Uri uri = Uri.parse("mqq://shop/apollo_store?src_type=app&version=1&tab=other_url&url=https%3a%2f%2fwww.baidu.com");
        if (TextUtils.isEmpty(uri.getScheme())) {
            return ;
        }
        Intent intent = new Intent(
                Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //打开换装界面
    private void openDressWeexPage(){
        // The Weex page to load is passed as the intent data, a relative script path in this case.
        Intent intent = new Intent(this, WeexPageActivity.class);
        intent.setData(Uri.parse("pages/dress/index.js"));
        startActivity(intent);
    }

    /**
     * If logged in, shows a progress dialog and starts an asynchronous logout. Otherwise it only
     * toasts that the user is already logged out.
     */
    private void logout() {
        if (AccountManager.getInstance().isLoggedIn()) {
            showProgressDialog();
            AccountManager.getInstance().logout(new WnsRequestListener() {
                @Override
                public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int i, Object o, Object o1) {
                    // Callbacks may come after this Activity has begun finishing. The guard skips
                    // dialog and toast work in that case.
                    if (isFinishing()) {
                        return;
                    }
                    hideProgressDailog();
                    // On a result, posts MapPayload(3, null) so subscribers learn of the logout.
                    // The path through notifyEvent reports failure and posts nothing.
                    EventBus.getDefault().post(new MapPayload(3, null));
                    ToastHelper.makeInfoText(getApplicationContext(), "登出成功！", Toast.LENGTH_SHORT).showToast();
                }

                @Override
                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int i, long l, String s, Object o) {
                    if (isFinishing()) {
                        return;
                    }
                    hideProgressDailog();
                    ToastHelper.makeInfoText(getApplicationContext(), "登出失败！", Toast.LENGTH_SHORT).showToast();
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            });
        } else {
            ToastHelper.makeInfoText(getApplicationContext(), "已经登出！", Toast.LENGTH_SHORT).showToast();
        }
    }

    //打开个人中心界面
    private void openUserCenterWeexPage(){
        Intent intent = new Intent(this, WeexPageActivity.class);
        intent.setData(Uri.parse("pages/user_center/index.js?uid=xxxx"));
        startActivity(intent);
    }

    /**
     * Downloads the URL typed in the shared edit_week_url field to <root>/.test/test.file through
     * the app's cache manager, with no listener or extra options. An empty field does nothing.
     */
    private void startHttpDownloadTest() {
        String url = ((EditText)TestActivity.this.findViewById(R.id.edit_week_url)).getText().toString();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String path = ProfileNavigator.getRootPath() + "/.test/test.file";
        File destination = new File(path);

        DownloadTask downloadTask = new DownloadTask(url, destination);

        KapuApp.getAppRuntime().getCacheManager().enqueue(downloadTask, null, null);
    }

    private void openWeexPageFromUrl() {
        String url = ((EditText)TestActivity.this.findViewById(R.id.edit_week_url)).getText().toString();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WeexPageActivity.class);
        intent.setData(Uri.parse(url));
        startActivity(intent);

    }

    /**
     * With test true, stores the typed IP, gives it to WnsAgent and records user_env 2. With test
     * false, stores "", clears the debug IP with null and records user_env 0. An empty IP field
     * returns at once in both modes, so switching to the release environment still needs some text
     * in the field.
     */
    private void switchWnsEnv(final boolean test) {

        String ip = ((EditText)TestActivity.this.findViewById(R.id.edit_wns_ip)).getText().toString();
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        // MODE_MULTI_PROCESS plus apply() writes the IP asynchronously to a file that other
        // processes can reread.
        SharedPreferences sp = KapuApp.getContext().getSharedPreferences("wnsdebugip", Context.MODE_MULTI_PROCESS);
        if (test) {
            sp.edit().putString("wnsdebugip", ip).apply();
            WnsAgent.getAgent().setDebugIp(ip);
            ToastHelper.makeInfoText(getApplicationContext(), "设置WNS测试IP成功 " + ip, Toast.LENGTH_SHORT).showToast();
            PermissionPrefs.put("login_file", "user_env", Integer.valueOf(2));
        } else {
            sp.edit().putString("wnsdebugip", "").apply();
            WnsAgent.getAgent().setDebugIp(null);
            ToastHelper.makeInfoText(getApplicationContext(), "切换WNS为正式环境 " + ip, Toast.LENGTH_SHORT).showToast();
            PermissionPrefs.put("login_file", "user_env", Integer.valueOf(0));
        }

        // CompatHelper.isEnabled stays true while the dialog is open and goes back to false in the
        // confirm handler.
        CompatHelper.isEnabled = true;
        // Cancels every queued download, because those downloads were started under the previous
        // environment.
        Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
        if (downloader != null) {
            downloader.cancelAll(true, null);
        }

        final Context activity = this;
        // The dialog has only a confirm button. Confirming finishes this Activity and posts
        // StateFlag(4). The dialog text says the app will close after the environment change.
        CustomDialogUtils.showDialog(this, test? "进入测试环境" : "进入正式环境", "由于环境切换，所以你重启app。点击确认后，会关闭应用.", null, "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CompatHelper.isEnabled = false;
                ((Activity)activity).finish();
                EventBus.getDefault().post(new StateFlag(4));
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick is handled only with RESULT_OK and non-null data. Only the first path in the
        // PhotoConst.PHOTO_PATHS list is used, as a file Uri.
        if (requestCode == albumRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
            if(pathList != null && pathList.size() > 0){
                String path = pathList.get(0);
                Uri uri = Uri.fromFile(new File(path));
                QQAvatar qqAvatar = new QQAvatar(KapuApp.getAppRuntime().getTencent().getQQToken());
                qqAvatar.setAvatarByQQ(this, uri, null);
            }
        }

        if (requestCode == dynamicAvatarRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
            if(pathList != null && pathList.size() > 0){
                String path = pathList.get(0);
                Uri uri = Uri.fromFile(new File(path));
                QQAvatar qqAvatar = new QQAvatar(KapuApp.getAppRuntime().getTencent().getQQToken());
                qqAvatar.setDynamicAvatar(this, uri, null);
            }
        }
        // Code 10108 goes to the Tencent SDK here. Because the next check is a separate if, 10108
        // also falls into that check's else branch and reaches the barcode parser.
        if (requestCode == 10108) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqAvatarListener);
        }
        if (requestCode == 10110) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqAvatarListener);
        } else {
            // parseActivityResult returns null for results that are not scans. In that case
            // nothing more happens.
            com.google.zxing.integration.android.IntentResult result = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                Toast.makeText(this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                if (!TextUtils.isEmpty(result.getContents())) {
                    Uri uri = Uri.parse(result.getContents());
                    // If the scanned text is a URL with a _wx_devtool query parameter, that value
                    // becomes Weex's remote debug proxy and the Weex engine is reloaded so it
                    // connects. Other scanned text only produces the toast.
                    String extend = uri.getQueryParameter("_wx_devtool");
                    if (!TextUtils.isEmpty(extend)) {
                        WXEnvironment.sRemoteDebugProxyUrl = extend;
                        WXEnvironment.sDebugServerConnectable = true;
                        WXSDKEngine.reload(getApplication(), false);
                    }
                }
            }
        }
    }


    @Override
    public int getStatuBarColor() {
        return 0;
    }

    @Override
    protected boolean shouldUseCustomTitle() {
        return true;
    }

    @Override
    protected boolean shouldFullScreen() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press with QAPM and then hands the event to the normal handling in the
        // base class.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each of these lifecycle overrides wraps super with QAPM begin and end hooks so the step's
     * duration is measured.
     */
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

    /**
     * Reports the start to the QAPM application state monitor before super.onStart and marks the
     * end after it. onStop reports the stop before super.onStop.
     */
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
