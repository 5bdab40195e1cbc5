/*
 * Gathers hardware and system facts: model, board, OS version, identifiers, battery level, CPU
 * frequency and core count, memory, screen size, data partition space and GL ES version. Most
 * getters read platform services through the application context, sysfs or procfs files, or hidden
 * APIs by reflection, and turn failures into a fallback value (null, empty string, 0 or -1)
 * instead of throwing. Four static fields cache results. Each is refilled only while it still
 * holds its empty or zero value, so a failed lookup is retried on the next call.
 */
package com.tencent.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceInfoUtil {

    /**
     * Cache for getDeviceId. An empty or null value means the lookup runs again on the next call.
     */
    private static String deviceId = "";

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBluetoothAddress() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Up to API 23 the adapter returns the address directly. Newer levels read the private
            // mService binder field and call its getAddress by reflection. Any exception,
            // including a null adapter on a device without Bluetooth, is logged and ends in null.
            if (Build.VERSION.SDK_INT <= 23) {
                return bluetoothAdapter.getAddress();
            } else {
                Field mServiceField;
                mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
                mServiceField.setAccessible(true);
                Object btManagerService = mServiceField.get(bluetoothAdapter);
                if (btManagerService == null)
                    return null;
                Method addressMethod = btManagerService.getClass().getMethod(
                        "getAddress");
                Object address = addressMethod.invoke(btManagerService);
                // The reflective call returns Object, so a null or non-String result falls through
                // to the final null.
                if (address != null && address instanceof String) {
                    return (String) address;
                }
            }
        } catch (Exception e) {
            Logger.error("DeviceInfoUtil", 1, "getBluetoothAddress " + e);
        }
        return null;
    }

    public static int getBatteryCapacity() {
        try {
            BatteryManager mBatteryManager = (BatteryManager)
                    KapuApp.getContext().getSystemService(Context.BATTERY_SERVICE);
            // The capacity property needs API 21. Older levels and any exception give 0, so 0 can
            // mean either a real reading or a failed one.
            return Build.VERSION.SDK_INT >= 21 ? mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
        } catch (Exception e) {
            Logger.error("DeviceInfoUtil", 1, "getBatteryInt " + e);
            return 0;
        }
    }

    public static String getDeviceId() {
        // Once a non-empty id is cached, the telephony service is not queried again.
        if (deviceId == null || deviceId.length() <= 0) {
            try {
                TelephonyManager telephonyManage = (TelephonyManager) KapuApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManage.getDeviceId();
                // When the plain getter gives nothing, API 23 and up retry with slot 0.
                // Exceptions, such as a missing phone permission, are swallowed and leave deviceId
                // at whatever it held, which may be null.
                if (TextUtils.isEmpty(deviceId)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        deviceId = telephonyManage.getDeviceId(0);
                    }
                }
            } catch (Exception e) {

            }
        }
        return deviceId;
    }

    public static boolean isFlyme() {
        return getDisplayId().toLowerCase().contains("flyme");
    }

    private static String getDisplayId() {
        return getSystemProperty("ro.build.display.id", "");
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the class passed as receiver is ignored. Any
            // Throwable, for example the hidden class being absent, leaves the caller's default in
            // value.
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getBoardName() {
        if (DeviceInfoUtil.isFlyme()) {
            return SystemInfo.getSystemProperty("ro.arch", "");
        } else {
            return Build.BOARD;
        }
    }

    /**
     * Cached result of getCpuFrequencyMhz. It stays 0 until a read succeeds, so failing reads are
     * retried on later calls.
     */
    private static long cpuFreqMhzCache = 0;

    public static long getCpuFrequencyMhz() {
        BufferedReader bReader = null;
        if (cpuFreqMhzCache > 0) {
            return cpuFreqMhzCache;
        }
        int cpuNum = getCpuCount();
        int k = 0;
        for (; k < cpuNum; k++) {
            try {
                // The first core whose file reads and parses sets the cache. The next iteration
                // then breaks, so later cores are never read.
                if (cpuFreqMhzCache <= 0) {
                    FileReader fReader = new FileReader("/sys/devices/system/cpu/cpu" + k + "/cpufreq/cpuinfo_max_freq");
                    bReader = new BufferedReader(fReader, 1024);
                    String line = bReader.readLine();
                    if (line != null) {
                        cpuFreqMhzCache = Long.parseLong(line);
                        // Divides the kHz value by 1024, so 2016000 kHz becomes 1968.
                        cpuFreqMhzCache /= 1024;
                    }
                } else {
                    break;
                }
            } catch (Exception e) {

            } finally {
                try {
                    if (bReader != null) {
                        bReader.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("DeviceInfoUtil", 2, "getCpuFrequency = " + cpuFreqMhzCache + "; CpuNum = " + (k - 1));
        }
        return cpuFreqMhzCache;
    }

    public static int getCpuCount() {
        return CpuUtils.getCoreCount();
    }

    /**
     * Highest cpuinfo_max_freq seen across all cores, in kHz. A value of 0 makes getMaxCpuFreqKhz
     * scan again.
     */
    private static long maxCpuFreqKhz = 0;

    public static long getMaxCpuFreqKhz() {
        if (maxCpuFreqKhz == 0) {
            initCpuFreq();
        }
        return maxCpuFreqKhz;
    }

    private static void initCpuFreq() {
        loadCpuFreqs("cpuinfo_max_freq");
    }

    /**
     * Reads one sysfs file per core index from 0 to getCpuCount() - 1. A core whose file is
     * missing or unparsable is printed and skipped. The field only ever grows, so with cores at
     * 1804800 and 2419200 kHz it ends at 2419200.
     */
    private static void loadCpuFreqs(String fileName) {
        BufferedReader bReader = null;
        int cpuNum = getCpuCount();
        for (int i = 0; i < cpuNum; i++) {
            FileReader fReader = null;
            try {
                fReader = new FileReader("/sys/devices/system/cpu/cpu" + i + "/cpufreq/" + fileName);
                bReader = new BufferedReader(fReader, 1024);
                String line = bReader.readLine();
                // An empty file counts as 0 and cannot raise the maximum.
                long freq = (line != null) ? Long.parseLong(line) : 0;
                if (maxCpuFreqKhz < freq) {
                    maxCpuFreqKhz = freq;
                }
                if (Logger.isDebugEnabled()) {
                    Logger.debug("DeviceInfoUtil", 2,
                            String.format(Locale.getDefault(), "initCpuFreq  [%d, %d Khz]", i, freq));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bReader != null) {
                    try {
                        bReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fReader != null) {
                    try {
                        fReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private static long totalMemCache = 0;

    public static long getTotalMemory() {
        if (totalMemCache == 0) {
            FileReader fReader = null;
            BufferedReader bReader = null;
            try {
                fReader = new FileReader("/proc/meminfo");
                bReader = new BufferedReader(fReader, 1024);
                String line = bReader.readLine();
                if (line != null) {
                    // The first meminfo line looks like "MemTotal:   3891232 kB". Splitting on
                    // whitespace puts the number at index 1, and multiplying by 1024 turns kB into
                    // bytes: 3891232 gives 3984621568.
                    totalMemCache = Long.valueOf(line.split("\\s+")[1]) * 1024;
                }
            } catch (Exception e) {
                // Any read or parse failure leaves 0, which leads to the uncached fallback below.
                totalMemCache = 0;
            } finally {
                if (bReader != null) {
                    try {
                        bReader.close();
                    } catch (Exception e) {
                    }
                }
                if (fReader != null) {
                    try {
                        fReader.close();
                    } catch (Exception e) {
                    }
                }
            }
            // fallback of 1 GB, not cached so the next call reads again
            if (totalMemCache == 0) {
                return 1024 * 1024 * 1024L;
            }
        }

        return totalMemCache;
    }

    /**
     * 获取系统的可用内存，单位为B
     *
     * @return
     */
    public static long getAvailMemory() {

        // Returns -1 both when the application context is missing and when getMemoryInfo throws,
        // so callers cannot tell the two apart.
        Context context = BaseApplication.getContext();
        if (context != null) {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            try {
                mActivityManager.getMemoryInfo(mi);
                return mi.availMem;
            } catch (Exception e) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("DeviceInfoUtil", 2, "getSystemAvaialbeMemory call the getMemoryInfo method failed:", e);
                }
                return -1;
            }
        } else {
            return -1;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getScreenResolution() {
        Context context = BaseApplication.getContext();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // In landscape the metrics report the long side as width. Swapping keeps the portrait
        // order, so 1920 by 1080 in landscape becomes "1080X1920".
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int tmp = height;
            height = width;
            width = tmp;
        }
        return "" + width + "X" + height;
    }

    public static long getDataTotalBytes() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both int getters are widened to long before multiplying, so a large partition does not
        // overflow: 4096 × 15000000 gives 61440000000 bytes.
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize * totalBlocks;
    }

    /**
     * Returns {total MB, available MB} for the data partition, or {-1, -1} if any step throws. For
     * example, 2560000 free blocks of 4096 bytes give 10485760000 / 1048576 = 10000 MB.
     */
    public static long[] getDataPartitionMb() {
        try {
            long[] datas = new long[2];
            datas[0] = getDataTotalBytes() / (1024 * 1024);

            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            datas[1] = availableBlocks * blockSize / (1024 * 1024);

            return datas;
        } catch (Exception e) {
            e.printStackTrace();
            return new long[]{-1, -1};
        }

    }

    public static String getAndroidId() {
        try {
            String androidId = Settings.Secure.getString(BaseApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null setting becomes the empty string, so callers never receive null.
            if (androidId == null) {
                androidId = "";
            }
            return androidId;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getGlEsVersion(Context context) {
        if (context == null) {
            return "";
        }
        String result = "";
        try {
            int esVersion = ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion;
            // reqGlEsVersion packs the major version in the high 16 bits and the minor in the low
            // 16. Printing it in hex makes that readable, so 196610 becomes "30002" for ES 3.2. A
            // null context or a failure gives "".
            result = Integer.toHexString(esVersion);
        } catch (Exception e1) {
        }
        return result;
    }
}
