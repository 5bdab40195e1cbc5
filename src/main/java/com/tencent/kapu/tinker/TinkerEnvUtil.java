/*
 * Checks the disable flag, SDK level and free space on the data partition before a patch is
 * applied, and turns a throwable's root-cause stack trace into ASCII-only text. checkPrecondition
 * returns the code of the first check that fails, and PatchSwitchFactory's listener writes the
 * shared static disabled flag when the app's foreground state changes.
 */
package com.tencent.kapu.tinker;

import android.os.Environment;
import android.os.StatFs;

import com.tencent.util.AppEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class TinkerEnvUtil {

    private static boolean disabled = false;

    public static boolean isDisabled() {
        return false;
    }

    public static void setDisabled(boolean disabled) {
        TinkerEnvUtil.disabled = disabled;
    }

    /**
     * Checks run in a fixed order: disabled (-20), SDK below 45 (-22), low disk (-21), otherwise
     * 0. For example, sdkVersion 30 yields -22 without disk space ever being queried.
     */
    public static int checkPrecondition(long patchFileSize, int sdkVersion) {
        if (isDisabled()) {
            return -20;
        }
        if(sdkVersion < 45) {
            return -22;
        }
        if (!hasEnoughDiskSpace(patchFileSize)) {
            return -21;
        }
        return 0;
    }

    /**
     * Measures the data partition through StatFs as block count times block size. If the query
     * throws, both totals stay 0 and the result is false. Free bytes must be strictly greater than
     * the patch size: 1000 free blocks of 4096 bytes give 4,096,000, so a patch of exactly
     * 4,096,000 bytes fails.
     */
    @Deprecated
    public static boolean hasEnoughDiskSpace(long patchFileSize)
    {
        long availableSpace = 0;
        long internalSpace = 0;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            availableSpace = availableBlocks * blockSize;

            long totalBlocks = stat.getBlockCount();
            internalSpace = totalBlocks * blockSize;
        }catch(Exception e)
        {
        }

        return internalSpace != 0 && availableSpace > patchFileSize;
    }

    /**
     * Only the innermost cause's trace is printed, so wrapper exceptions are dropped. A null
     * throwable throws NullPointerException at the first getCause call.
     */
    public static String formatStackTrace(Throwable throwable) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        String rs = null;
        try {
            while(throwable.getCause() != null) { // Only original stackTrace
                throwable = throwable.getCause();
            }
            throwable.printStackTrace(ps);
            rs = stripNonAscii(baos.toString());
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    // truncates the text at the first non-ASCII character
    private static String stripNonAscii (String in) {

        if (in == null) {

            return (null);
        }
        boolean modified = false;
        int index = 0;
        char target[] = in.toCharArray();
        if (target == null)
            return (null);

        // The first char above 127 ends the scan, and index then equals the length to keep: "abcé"
        // stops at index 3 and returns "abc".
        for(index = 0; index < target.length; ++index) {
            if (target [index] > 127) {
                modified = true;
                target [index] = (char) Integer.MIN_VALUE;
                break;
            }
        }
        if (modified) {
            return new String(target, 0, index);
        } else {
            return in;
        }

    }

    /**
     * The listener it creates sets the disabled flag when the app leaves the foreground and clears
     * it when the app returns.
     */
    public static class PatchSwitchFactory extends AppEnvironment.AutoRegisterListener {
        @Override
        public AppEnvironment.AppStatusListener createListener() {
            return new AppEnvironment.AppStatusListener() {
                @Override
                public void onForegroundChanged(boolean foreground) {
                    TinkerEnvUtil.setDisabled(!foreground);
                }
            };
        }
    }



}
