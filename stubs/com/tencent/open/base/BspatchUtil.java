package com.tencent.open.base;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the SDK's bspatch helper: applies a bsdiff patch with the jbsdiff library.
 */
public class BspatchUtil {
    public static boolean patch(String oldPath, String patchPath, String newPath) {
        try {
            byte[] old = Files.readAllBytes(new File(oldPath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            File target = new File(newPath);
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                Patch.patch(old, patch, out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
