/* Stand-in for Tinker's patch listener (Tinker lib not used here): checks a received patch and starts its install. */
package com.tencent.tinker.lib.listener;

import android.content.Context;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

public class DefaultPatchListener {
    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    /** 0 when the patch was accepted and its install started, else the failed check's code. */
    public int onPatchReceived(String path) {
        int code = patchCheck(path, SharePatchFileUtil.getMD5(new File(path)));
        if (code == 0) {
            // The install runs on a thread in this process, while Tinker runs its patch service in
            // a process of its own.
            Tinker.with(context).startPatch(path);
        } else {
            TinkerLog.w("Tinker.DefaultPatchListener", "patch %s refused, code=%d", path, code);
        }
        return code;
    }

    /** -1 Tinker disabled, -2 no patch file, else 0. */
    protected int patchCheck(String path, String patchMd5) {
        if (!Tinker.with(context).isTinkerEnabled()) {
            return -1;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0 || patchMd5 == null) {
            return -2;
        }
        return 0;
    }
}
