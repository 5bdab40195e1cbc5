/*
 * Wraps Android runtime permissions for API 23 and later, and earlier versions count as granted.
 * checkPermissions finds the denied permissions and either requests them directly or first shows a
 * rationale dialog whose confirm button requests them. When it is called off the main thread, it
 * posts that UI work there. The system's answer arrives in the activity's
 * onRequestPermissionsResult, and checkRequestResult and handleRequestPermissionsResult take its
 * permissions and grantResults arrays. Both return two flags: whether all were granted, and
 * whether any denied permission has no rationale left. The second method also shows a toast and
 * offers the app settings screen, and the storage helpers apply all this to
 * WRITE_EXTERNAL_STORAGE.
 */
package com.tencent.crop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker
{

    /**
     * 检查 权限 是否被允许
     *
     * @param activity activity
     * @param tobeCheckedPermissions 待检查权限
     * @param requestcode 请求码
     * @param rationale 显示被拒绝的对话框的描述
     * @return true 已经被允许, false 没有被允许
     */
    @SuppressLint("NewApi")
    @TargetApi(23)
    public static boolean checkPermissions(final Activity activity, final String[] tobeCheckedPermissions, final int requestcode, int rationale)
    {
        // Returns true only when every listed permission is already granted. False means a request
        // or a rationale dialog has been started, and the answer arrives later under requestcode.
        // rationale is a string resource id for the dialog message.
        if (Build.VERSION.SDK_INT < 23)
        { // 6.0以下 不用动态申请  默认有权限
            return true;
        }

        StringBuilder loginfo = new StringBuilder();
        loginfo.append("checkPermissions");

        // 申请到被拒权限
        final List<String> permissionDenied = new ArrayList<String>();
        // 是否需要先弹出说明对话框
        boolean bShowRationale = false;
        // Each denied permission is collected, and a single rationale flag sends the whole denied
        // set down the dialog path. An empty array returns true.
        for (String permission : tobeCheckedPermissions)
        {
            boolean bgranted = (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            loginfo.append(" permission ").append(permission).append(" isGranted:" + bgranted);
            if (!bgranted)
            {
                permissionDenied.add(permission);

                boolean isRationale = activity.shouldShowRequestPermissionRationale(permission);
                loginfo.append(" isRationale:" + isRationale);
                if (isRationale)
                {
                    bShowRationale = true;
                }
            }
        }
        Logger.debug("PermissionChecker", 1, loginfo.toString());

        // 完全授权成功
        if (permissionDenied.size() == 0)
        {
            return true;
        }
        // 有未授权的
        if (bShowRationale)
        {
            // The dialog cannot be cancelled, so its only exit is the confirm button, which
            // requests all the denied permissions.
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(R.string.dialog_permission_title)
                .setMessage(rationale)
                .setPositiveButton(R.string.dialog_permission_confirm, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        activity.requestPermissions(permissionDenied.toArray(new String[permissionDenied.size()]), requestcode);
                    }
                });
            // Dialogs are created and shown on the main thread, so calls from other threads post
            // this through TaskExecutor. The method still returns false at once.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                builder.create().show();
            }
            else
            {
                TaskExecutor.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        }
        else
        {
            // When no rationale is wanted, as on a first request or after the user chose not to be
            // asked again, the system request is sent directly, on the main thread as above.
            if (Looper.myLooper() == Looper.getMainLooper())
            {
                activity.requestPermissions(permissionDenied.toArray(new String[permissionDenied.size()]), requestcode);
            }
            else
            {
                TaskExecutor.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.requestPermissions(permissionDenied.toArray(new String[permissionDenied.size()]), requestcode);
                    }
                });

            }
        }
        return false;
    }


    /**
     * 检查权限 请求的结果
     *
     * @param permissions 请求的权限数组
     * @param grantResults 请求返回结果
     * @return true 申请的权限全部和允许 ，false权限拒绝
     */
    @SuppressLint("NewApi")
    @TargetApi(23)
    public static boolean[] checkRequestResult(Activity activity, String[] permissions, int[] grantResults)
    {
        // 申请到的权限
        boolean isAllAccess = true;

        // 是否有被拒绝且勾选了不再提示的权限
        boolean isALLDeniedAndDonotAskAgain = false;

        // Walks grantResults by index, so permissions must be at least as long. Index 0 of the
        // result is true when nothing was denied. Index 1 is true when any denied permission has
        // no rationale to show. Empty arrays give {true, false}.
        for (int i = 0, size = grantResults.length; i < size; i++)
        {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED)
            {
                isAllAccess = false;
                boolean showRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
                if (showRequestPermissionRationale)
                {
                    //拒绝 ，下一次可弹出提示框
                } else
                {
                    // 勾选了不在提示
                    isALLDeniedAndDonotAskAgain = true ;
                }
            }
        }

        return new boolean[]{isAllAccess,isALLDeniedAndDonotAskAgain};
    }

    /**
     * 检查权限 请求的结果
     *
     * @return true 申请的权限全部和允许 ，false权限拒绝
     */
    @SuppressLint("NewApi")
    @TargetApi(23)
    public static boolean[] handleRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults, boolean canBack, boolean canLaunchSetting, int permissionDesc)
    {
        // 申请到的权限
        boolean isAllAccess = true;
        StringBuilder loginfo = new StringBuilder();
        loginfo.append("onRequestPermissionsResult");

        // 是否有被拒绝且勾选了不再提示的权限
        boolean isALLDeniedAndDonotAskAgain = false;

        // Same loop and flags as checkRequestResult, with each permission's outcome added to the
        // debug log.
        for (int i = 0, size = grantResults.length; i < size; i++)
        {
            String permission = permissions[i];
            boolean isDenied = (grantResults[i] == PackageManager.PERMISSION_DENIED);
            loginfo.append(" permission ").append(permission).append(" isDenied:" + isDenied);
            if (isDenied)
            {
                isAllAccess = false;
                boolean showRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);
                loginfo.append(" isRationale:" + showRequestPermissionRationale);
                if (showRequestPermissionRationale)
                {

                    //拒绝 ，下一次可弹出提示框
                }
                else
                {
                    // 勾选了不在提示
                    isALLDeniedAndDonotAskAgain = true ;
                }
            }
        }
        Logger.debug("PermissionChecker", 1, loginfo.toString());
        // Any denial shows a short toast, and a denial with no rationale left also opens the
        // settings dialog. permissionDesc is a string resource id for its message.
        if (!isAllAccess)
        {
            ToastHelper.makeInfoTextResource(activity, R.string.toast_permission_denied, Toast.LENGTH_SHORT).showToast();
            if (isALLDeniedAndDonotAskAgain)
            {
                // This non-cancelable dialog is shown directly rather than posted, so this method
                // needs the main thread. Cancel finishes the activity when canBack is set. Confirm
                // opens this app's system details page through a package: URI, and finishes the
                // activity when canLaunchSetting is set.
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false)
                    .setTitle(R.string.dialog_permission_title)
                    .setMessage(permissionDesc)
                    .setNegativeButton(R.string.dialog_permission_nerver_ask_cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            if (canBack) activity.finish();
                        }
                    }).setPositiveButton(R.string.dialog_permission_nerver_ask_confirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivity(intent);
                            if (canLaunchSetting) activity.finish();
                        }
                    });
                builder.create().show();
            }

        }
        // The flags are returned while the dialog may still be open, before the user has chosen.
        return new boolean[]{isAllAccess, isALLDeniedAndDonotAskAgain};
    }

    // Storage Permissions
    private static final int REQUEST_STORAGE = 110;

    // Storage Permissions variables
    private static String[] PERMISSIONS_STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    //persimmion verify
    public static boolean checkStoragePermission(Activity activity)
    {
        // Requests storage write access with request code 110 and the sdcard rationale text. It
        // returns true only if access is already granted, and otherwise the answer arrives later
        // under that code.
        return checkPermissions(activity, PERMISSIONS_STORAGE, REQUEST_STORAGE, R.string.dialog_permission_sdcard_message);
    }

    /**
     * Checks without requesting and shows no UI: a null activity gives false, and API levels below
     * 23 give true.
     */
    public static boolean hasStoragePermission(Activity activity)
    {
        if (activity == null)
        {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }
        return activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
