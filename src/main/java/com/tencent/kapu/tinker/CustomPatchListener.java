/*
 * Tinker calls patchCheck on a received patch. Tinker's default checks run first. Only if they
 * return 0 (accepted) is TinkerEnvUtil.checkPrecondition asked, with the patch file's size in
 * bytes and the installed version code, and its code becomes the answer.
 */
package com.tencent.kapu.tinker;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

import java.io.File;

/**
 * Accepts a received patch only when Tinker's own checks and TinkerEnvUtil's preconditions (app in
 * the foreground, version code, free space) pass.
 */
public class CustomPatchListener extends DefaultPatchListener {
    public CustomPatchListener(Context context) {
        super(context);
    }

    @Override
    protected int patchCheck(String path, String patchMd5) {
        int result = super.patchCheck(path, patchMd5);
        if (result == 0) {
            result = TinkerEnvUtil.checkPrecondition(new File(path).length(), versionCode());
        }
        return result;
    }

    private int versionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields version code 0, which is then passed on to the
            // precondition check.
            return 0;
        }
    }
}
