/* Stand-in for Tinker's patcher (Tinker lib not used here): stores the patch file in the patch folder, under its MD5, for the next start. */
package com.tencent.tinker.lib.patch;

import android.content.Context;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.tinker.Tinker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UpgradePatch {
    /**
     * This only copies the file. Tinker's patcher also checks the patch's signature and merges its
     * dex, library and resource changes.
     */
    public boolean tryPatch(Context context, String path, PatchResult result) {
        File patch = new File(path);
        try {
            File dir = new File(Tinker.with(context).getPatchDirectory(), "patch-" + result.patchVersion);
            dir.mkdirs();
            Files.copy(patch.toPath(), new File(dir, "patch.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            result.e = e;
            Tinker.with(context).getPatchReporter().onPatchException(patch, e);
            return false;
        }
    }
}
