/*
 * Asks the user for Android runtime permissions chosen by index into a fixed table, and sends them
 * to the app's settings page when the system will no longer show its own prompt. Both request
 * methods check each permission and then read a per-permission flag kept through PermissionPrefs,
 * which is set just before every system request. A missing grant with no rationale pending and the
 * flag set is treated as a lasting refusal and goes to showPermissionRationale. The label map
 * supplies the text that dialog shows.
 */
package com.tencent.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionUtils {
    private final static String TAG = "z";
    /**
     * Maps each permission to a user-facing label that fills the settings dialog text. Both
     * location permissions map to the same label, so asking for both in one batch shows that label
     * twice in the tips.
     */
    public final static HashMap<String, String> permissionDescriptions = new HashMap<>();
    static {
        permissionDescriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间");
        permissionDescriptions.put(Manifest.permission.READ_PHONE_STATE, "电话");
        permissionDescriptions.put(Manifest.permission.CAMERA, "相机");
        permissionDescriptions.put(Manifest.permission.RECORD_AUDIO, "麦克风");
        permissionDescriptions.put(Manifest.permission.ACCESS_COARSE_LOCATION, "定位");
        permissionDescriptions.put(Manifest.permission.ACCESS_FINE_LOCATION, "定位");
        permissionDescriptions.put(Manifest.permission.RECEIVE_SMS, "短信");
        permissionDescriptions.put(Manifest.permission.READ_CONTACTS, "通讯录");
        permissionDescriptions.put(Manifest.permission.WRITE_CALENDAR, "日历");
    }

    /**
     * Request codes are indexes into this array, so code 3 asks for CAMERA. For single requests
     * the same code comes back in the activity's permission result.
     */
    private static final String[] permissionList = {
            Manifest.permission.RECORD_AUDIO, // 0
            Manifest.permission.READ_CONTACTS, // 1
            Manifest.permission.READ_PHONE_STATE, // 2
            Manifest.permission.CAMERA, // 3
            Manifest.permission.ACCESS_FINE_LOCATION, // 4
            Manifest.permission.ACCESS_COARSE_LOCATION, // 5
            Manifest.permission.WRITE_EXTERNAL_STORAGE, // 6
            Manifest.permission.RECEIVE_SMS, // 7
            Manifest.permission.WRITE_CALENDAR, //8
    };

    /**
     * Requests one permission by its index in permissionList and uses that index as the request
     * code. It does nothing below Android M, where permissions are granted at install, for a null
     * activity, or for an index outside 0..8.
     */
    public static void requestPermission(Activity activity, final int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (activity == null) {
            return;
        }
        Logger.info(TAG, 2, "requestPermission requestCode:" + requestCode);
        if (requestCode < 0 || requestCode >= permissionList.length) {
            Logger.info(TAG, 2, "requestPermission illegal requestCode:" + requestCode);
            return;
        }
        String permission = permissionList[requestCode];
        // Starting from GRANTED means nothing is requested if the check throws. A RuntimeException
        // shows a toast and ends the call.
        int hasPermission = PackageManager.PERMISSION_GRANTED;
        try{
            hasPermission = ActivityCompat.checkSelfPermission(activity, permission);
        }
        catch (RuntimeException e) {
            ToastHelper.makeInfoText(activity.getApplicationContext(), "please open this permission", Toast.LENGTH_SHORT).showToast();
            Logger.info(TAG, 2, "RuntimeException:" + e.getMessage());
            return;
        }
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            Logger.info(TAG, 2, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            // The settings dialog is shown only when no rationale is pending and the permission was
            // asked before. Otherwise the system dialog is requested.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    && (Boolean) PermissionPrefs.get(permission, false)) {
                Logger.info(TAG, 2, "requestPermission shouldShowRequestPermissionRationale");
                String permission_show = permissionDescriptions.get(permission);
                showPermissionRationale(activity, permission_show);
            } else {
                Logger.info(TAG, 2, "requestCameraPermission else");
                // The flag is stored before the system request. After the user later declines and
                // the rationale is no longer shown, the next call then takes the settings-dialog
                // branch.
                PermissionPrefs.put(permission, true);
                ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
            }
        } else {
            Logger.info(TAG, 2,
                    "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
        }
    }

    /**
     * Batch form of requestPermission; every code must be a valid index and the activity non-null,
     * since neither is checked here. Missing permissions that look refused for good are gathered
     * into one settings dialog, yet all missing permissions, those included, go to a single system
     * request with the fixed code 100.
     */
    public static void requestPermissions(Activity activity, int[] requestCodes){
        String permission;
        List<String> listPermission = new ArrayList<>();
        List<String> listPermissionForTips = new ArrayList<>();
        for(int i=0;i<requestCodes.length;i++){
            permission = permissionList[requestCodes[i]];
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {//当前还没有该权限
                //不再提示且以前申请过的权限，需要引导用户去设置中开启
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                        && (Boolean) PermissionPrefs.get(permission, false)){
                    listPermissionForTips.add(permission);
                }
                listPermission.add(permission);
            }
        }
        // Labels are joined with the 、 separator and the trailing one is cut, so CAMERA plus
        // RECORD_AUDIO gives their two labels with one 、 between them.
        if(listPermissionForTips.size()>0){
            String tips = "";
            for(String key : listPermissionForTips) {
                tips += permissionDescriptions.get(key) + "、";
            }
            if(tips.endsWith("、")){
                tips = tips.substring(0, tips.length() - 1);
            }
            showPermissionRationale(activity, tips);
        }
        if(listPermission.size()>0) {
            String[] permissions = new String[listPermission.size()];
            for (int i=0;i<listPermission.size();i++) {
                permissions[i] = listPermission.get(i);
                // Marks each requested permission as asked, which feeds the settings-dialog test
                // on the next call.
                PermissionPrefs.put(listPermission.get(i),true);
            }
            ActivityCompat.requestPermissions(activity, permissions, 100);
            Logger.info(TAG, 2, "showMessageOKCancel requestPermissions");
        }
    }

    /**
     * Shows a two-button dialog whose message embeds key, which is either one label or a joined
     * list. The confirm button opens this app's details page in system settings through a package
     * URI built from the activity's package name, and cancel does nothing.
     */
    public static void showPermissionRationale(final Activity activity, String key) {
        String message = String.format("请在设置中开启%s权限，以正常使用APP功能。", key);
        CustomDialogUtils.showDialog(activity,
                null,
                message,
                activity.getString(R.string.button_cancel),
                "去设置",
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Logger.debug(TAG, 2, "getPackageName(): " + activity.getPackageName());
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                },
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
                );
    }
}
