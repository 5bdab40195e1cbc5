/*
 * Copies preset resources bundled in the app assets into local storage and registers them, driven
 * by the JSON manifest "resources.txt". loadDefaultResources reads that manifest and caches it in
 * a static field, and every other method starts from it. parseDefaultRsc rebuilds the three static
 * SparseArrays from the "materials" entries. checkDefaultRsc restores missing "configs" files and
 * unpacks the shader package when it is not yet unpacked. unzipDefaultRsc overwrites configs newer
 * than the recorded local version, then all materials, and marks the preset as unpacked only if no
 * entry threw. Because parseDefaultRsc keeps only items whose files exist on disk, it gives full
 * results only after the copy steps have run.
 */
package com.tencent.rscdata;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.StoragePaths;
import com.tencent.util.DisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RscContentUtil {
    static {
        // Runs once when the class loads and creates the weex package directory up front, so it
        // exists before anything is written there. The key (101, 1, "weexPkg") is the same triple
        // that isWeexPkg accepts.
        new File(StoragePaths.weexDir + ContentUpdateHandler.contentKey(101, 1, "weexPkg")
                + File.separator)
                .mkdirs();
    }

    /**
     * Builds the same path the static block created, ending with a separator, so callers can
     * append a file name directly.
     */
    public static String getWeexPkgDir() {
        return StoragePaths.weexDir + ContentUpdateHandler.contentKey(101, 1, "weexPkg") + File.separator;
    }

    protected final static String TAG = "RscContent_RscUtil";

    /**
     * Holds the parsed manifest once a read succeeds. It is volatile so the unlocked null check in
     * loadDefaultResources sees a value published by another thread.
     */
    protected static volatile JSONObject defaultResources;

    /**
     * Monitor that serializes the asset read in loadDefaultResources.
     */
    protected static Object lock = new Object();

    /**
     * Maps an itemId to its item for one resource kind. These are written only by parseDefaultRsc,
     * with no locking, and readers on other threads use them directly.
     */
    public static SparseArray<KapuRscItem> roleItems = new SparseArray();
    public static SparseArray<KapuRscItem> dressItems = new SparseArray();
    public static SparseArray<KapuRscItem> roomItems = new SparseArray();

    /**
     * 判断配置文件是否为WEEX平台更新包
     */
    public static boolean isWeexPkg(int appId, long bizId, String item) {
        // Callers in this file pass the manifest's bizId as appId and its itemId as bizId. So only
        // the entry with bizId 101, itemId 1 and itemName "weexPkg" matches.
        return appId == 101 && bizId == 1 && "weexPkg".equals(item);
    }

    /**
     * 判断是否是安卓着色器配置文件
     */
    public static boolean isAndroidShader(int appId, long bizId, String item) {
        // Matches only the triple (102, 1, "androidShader"). For that entry the copy methods add a
        // version subfolder to the destination path.
        return appId == 102
                && bizId == 1
                && "androidShader".equals(item);
    }

    public static String getWeexConfigPath() {
        // Points at config.json inside the directory returned by getWeexPkgDir.
        return StoragePaths.weexDir + ContentUpdateHandler.contentKey(101, 1, "weexPkg") + File.separator + "config.json";
    }

    /**
     * 异步方式解析
     */
    public static void parseDefaultRscAsync() {
        // Returns at once and parses on a TaskExecutor thread. A caller that reads the maps
        // straight afterwards may find them empty or only partly filled.
        TaskExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                parseDefaultRsc();
            }
        });
    }

    public static void parseDefaultRsc() {
        Logger.debug(TAG, 1, "paraseDefaultRsc");
        JSONObject def = loadDefaultResources();
        // If the manifest could not be loaded, this returns before the clear below, so the maps
        // keep their earlier contents.
        if (def == null) {
            Logger.debug(TAG, 1, "paraseDefaultRsc mDefaultResources is empty");
            return;
        }

        // Clearing first drops items that are no longer listed or whose files have gone. While the
        // loop refills the maps, other threads can briefly see them empty.
        roleItems.clear();
        dressItems.clear();
        roomItems.clear();

        JSONArray materialList = def.optJSONArray("materials");
        if (materialList != null) {
            for (int i = 0; i < materialList.length(); i++) {
                JSONObject item = materialList.optJSONObject(i);
                String filePath = item.optString("filePath");
                String fileaName = item.optString("fileName");
                String rootDir = item.optString("rootDir");
                // optInt gives 0 when "itemId" is absent. If two entries share an id in the same
                // kind, the later put replaces the earlier one.
                int itemId = item.optInt("itemId");
                boolean needUnzip = item.optBoolean("needUnzip");
                try {
                    // Each known kind sets its own cache JSON name and type code. Any other
                    // rootDir, such as "Action", is ignored here.
                    if ("Dress".equals(rootDir)) {
                        KapuRscItem kapuRscItem = new KapuRscItem();
                        kapuRscItem.mCacheJsonName = "all_dress3D.json";
                        kapuRscItem.mDownPrefixxUrl = "";
                        kapuRscItem.mId = itemId;
                        kapuRscItem.mResType = 2;
                        kapuRscItem.mResSubType = 0;
                        kapuRscItem.mDownFileName = fileaName;
                        // The item is registered only when KapuRscItem reports that its
                        // destination file exists, so assets that were never copied are left out.
                        if (kapuRscItem.isDstFileExist()) {
                            Logger.debug(TAG, 1, "paraseDefaultRsc put Dress:" + itemId);
                            dressItems.put(itemId, kapuRscItem);
                        }
                    } else if ("Room".equals(rootDir)) {
                        KapuRscItem kapuRscItem = new KapuRscItem();
                        kapuRscItem.mCacheJsonName = "all_room3D.json";
                        kapuRscItem.mDownPrefixxUrl = "";
                        kapuRscItem.mId = itemId;
                        kapuRscItem.mResType = 8;
                        kapuRscItem.mDownFileName = fileaName;
                        if (kapuRscItem.isDstFileExist()) {
                            Logger.debug(TAG, 1, "paraseDefaultRsc put Room:" + itemId);
                            roomItems.put(itemId, kapuRscItem);
                        }
                    } else if ("Role".equals(rootDir)) {
                        KapuRscItem kapuRscItem = new KapuRscItem();
                        kapuRscItem.mCacheJsonName = "all_role3D.json";
                        kapuRscItem.mDownPrefixxUrl = "";
                        kapuRscItem.mId = itemId;
                        kapuRscItem.mResType = 1;
                        kapuRscItem.mDownFileName = fileaName;
                        if (kapuRscItem.isDstFileExist()) {
                            Logger.debug(TAG, 1, "paraseDefaultRsc put Role:" + itemId);
                            roleItems.put(itemId, kapuRscItem);
                        }
                    }
                } catch (Throwable throwable) {
                    // A failure on one entry is logged and the loop moves on to the next entry.
                    Logger.error(TAG, 1, "paraseDefaultRsc error:" + throwable);
                }
            }
        }
    }

    /**
     * 加载预置文件内容
     */
    public static JSONObject loadDefaultResources() {
        // Fast path: once the manifest is cached, it is returned without taking the lock.
        if (defaultResources != null) {
            return defaultResources;
        }
        synchronized (lock)
        {
            InputStream is = null;
            try {
                is = BaseApplication.getContext().getAssets().open("resources.txt");

                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                String processMsg = new String(buffer, "utf8");
                // If reading or parsing throws, defaultResources stays null. Each later call then
                // tries the asset again.
                defaultResources = new JSONObject(processMsg);
            } catch (Throwable throwable)
            {
                Logger.exception(TAG, 1, throwable, new Object[0]);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable throwable)
                    {
                        Logger.exception(TAG, 1, throwable, new Object[0]);
                    }
                }
            }
        }
        // Returns null when the manifest could not be read or parsed, and every caller checks for
        // that.
        return defaultResources;
    }

    /**
     * 检查资源配置文件
     */
    public static void checkDefaultRsc() {
        Logger.debug(TAG, 1, "checkShaderRsc");
        JSONObject def = loadDefaultResources();
        if (def == null) {
            Logger.debug(TAG, 1, "checkShaderRsc mDefaultResources is empty");
            return;
        }

        JSONArray configList = def.optJSONArray("configs");
        if (configList != null) {
            for (int i = 0; i < configList.length(); i++) {
                JSONObject item = configList.optJSONObject(i);
                String filePath = item.optString("filePath");
                String fileaName = item.optString("fileName");
                String rootDir = item.optString("rootDir");
                int ver = item.optInt("ver");
                int bizId = item.optInt("bizId");
                long itemId = item.optLong("itemId");
                String itemName = item.optString("itemName");
                boolean needUnzip = item.optBoolean("needUnzip");

                // Only entries named "androidShader" or stored under rootDir "jsonConfig" are
                // handled. For example, itemName "weexPkg" with another rootDir is skipped.
                if (!"androidShader".equals(itemName)
                        && !"jsonConfig".equals(rootDir)) {
                    continue;
                }

                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // Makes a non-empty asset folder end with a separator. For example, "shader"
                    // becomes "shader/", while an empty path is left as is so the asset is opened
                    // by fileName alone.
                    if (!TextUtils.isEmpty(filePath) && filePath.charAt(filePath.length() - 1) != '/'
                            && filePath.charAt(filePath.length() - 1) != '\\') {
                        filePath = filePath + "/";
                    }
                    is = BaseApplication.getContext().getAssets().open(filePath == null ? fileaName : filePath + fileaName);
                    // The destination is resDir/rootDir/contentKey(bizId, itemId, itemName)/. For
                    // the shader entry, the version is added as well, so ver 3 gives .../3/.
                    String basePath = StoragePaths.resDir + rootDir + File.separator
                            + ContentUpdateHandler.contentKey(bizId, itemId, itemName) + File.separator;
                    if (isAndroidShader(bizId, itemId, itemName)) {
                        basePath += ver + File.separator;
                    }
                    // Archives are stored under a "default." prefix. For example, needUnzip with
                    // "shader.zip" writes "default.shader.zip", and otherwise the plain file name
                    // is used.
                    String dstPath = basePath + (needUnzip ? ("default." + fileaName) : fileaName);
                    File dstFile = new File(dstPath);
                    boolean isRscReset = false;
                    // The file is copied only when it is missing, and an existing file is kept
                    // whatever its contents. isRscReset records that a fresh copy was made.
                    if (!dstFile.exists()) {
                        dstFile.getParentFile().mkdirs();
                        isRscReset = true;
                        fileOutputStream = new FileOutputStream(dstFile);
                        byte[] buff = new byte[65536];
                        int len;
                        while ((len = is.read(buff)) != -1) {
                            fileOutputStream.write(buff, 0, len);
                        }
                        fileOutputStream.flush();
                    }
                    // For the shader, a "dress" folder next to the archive is taken as the sign
                    // that it is unpacked. When that folder is absent, the archive is unpacked
                    // into its own folder. The version is saved only if "dress" then exists, so a
                    // failed unzip leaves the local version unchanged.
                    if ("androidShader".equals(itemName)) {
                        //确认dress目录是否存在, 不存在重启本地版本号
                        String shaderPath = dstFile.getParentFile().getAbsolutePath() + File.separatorChar + "dress";
                        boolean existed = new File(shaderPath).exists();
                        if (!existed) {
                            boolean ret = DisplayUtil.unzip(dstFile.getAbsolutePath(), dstFile.getParent());
                            if (!ret) {
                                Logger.error("RscContent_UpdateHandler", 1, "checkDefaultRsc "
                                        + " androidShader unzip failed");
                            }
                            existed = new File(shaderPath).exists();
                            if (existed) {
                                ContentUpdateHandler.getInstance().saveContentVersion(
                                        bizId,
                                        itemId,
                                        itemName,
                                        ver);
                            }
                            // This is set even when the archive already existed, because the
                            // unpacked contents were missing and had to be restored.
                            isRscReset = true;
                        }
                        Logger.debug("RscContent_UpdateHandler", 1, "checkDefaultRsc "
                                + " androidShader isRscReset: " + isRscReset
                                + ", existed: " + existed
                                + "path: " + shaderPath);
                    } else if (isRscReset) {
                        boolean existed = new File(dstPath).exists();
                        if (existed) {
                            ResourceCacheManager.getInstance().reloadConfig(itemName);
                        }
                        Logger.debug("RscContent_UpdateHandler", 1, "checkDefaultRsc end itemName: "
                                + itemName + ", isRscReset: " + isRscReset + ", existed: " + existed);
                    }
                } catch (Throwable throwable) {
                    // Any failure for this entry is logged and the loop continues. The finally
                    // block closes both streams whether or not the copy completed.
                    Logger.exception("RscContent_UpdateHandler", 1, throwable, new Object[0]);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Throwable throwable) {
                            Logger.exception("RscContent_UpdateHandler", 1, throwable, new Object[0]);
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Throwable throwable) {
                            Logger.exception("RscContent_UpdateHandler", 1, throwable, new Object[0]);
                        }
                    }
                }
            }
        }
    }

    /**
     * 预解压Assets中的压缩包
     */
    public static void unzipDefaultRsc() {
        Logger.debug(TAG, 1, "unZipDefaultRsc");
        JSONObject def = loadDefaultResources();
        if (def == null) {
            Logger.debug(TAG, 1, "checkShaderRsc mDefaultResources is empty");
            return;
        }

        // Becomes false only when an entry throws. Entries skipped because of their version, and
        // unzips that return false, leave it true.
        boolean allOK = true;
        JSONArray configList = def.optJSONArray("configs");
        if (configList != null) {
            allOK = true;
            for (int i = 0; i < configList.length(); i++) {
                JSONObject item = configList.optJSONObject(i);
                String filePath = item.optString("filePath");
                String fileaName = item.optString("fileName");
                String rootDir = item.optString("rootDir");
                int ver = item.optInt("ver");
                int bizId = item.optInt("bizId");
                long itemId = item.optLong("itemId");
                String itemName = item.optString("itemName");
                boolean needUnzip = item.optBoolean("needUnzip");

                int localVer = ContentUpdateHandler.getInstance().getLocalVersion(
                        bizId,
                        itemId,
                        itemName);
                // Skips entries whose manifest version is positive and not newer than the local
                // one. For example, ver 5 with localVer 5 is skipped, ver 6 is copied, and ver 0
                // is always copied.
                if (ver > 0 && ver <= localVer) {
                    Logger.info(TAG, 1, "DefaultRsc version lower than local, itemName", itemName, ", ver=", ver, ", localVer=", localVer);
                    continue;
                }

                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    if (!TextUtils.isEmpty(filePath) && filePath.charAt(filePath.length() - 1) != '/'
                            && filePath.charAt(filePath.length() - 1) != '\\') {
                        filePath = filePath + "/";
                    }
                    is = BaseApplication.getContext().getAssets().open(filePath == null ? fileaName : filePath + fileaName);
                    String basePath = StoragePaths.resDir + rootDir + File.separator
                                    + ContentUpdateHandler.contentKey(bizId, itemId, itemName)
                            + File.separator;
                    if (isAndroidShader(bizId, itemId, itemName)) {
                        basePath += ver + File.separator;
                    }
                    String dstPath = basePath + (needUnzip ? ("default." + fileaName) : fileaName);
                    Logger.info(TAG, 1, "DefaultRsc, fileName=", fileaName, ", dstPath=", dstPath, ", ver=", ver);
                    File dstFile = new File(dstPath);
                    // Unlike checkDefaultRsc, an existing file is deleted and written again, so
                    // the asset copy always replaces the local one.
                    if (dstFile.exists()) {
                        dstFile.delete();
                    } else {
                        dstFile.getParentFile().mkdirs();
                    }
                    fileOutputStream = new FileOutputStream(dstFile);
                    byte[] buff = new byte[4096];
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        fileOutputStream.write(buff, 0, len);
                    }
                    fileOutputStream.flush();
                    boolean ret = false;
                    // The unzip result is only logged. A failed unzip still lets the version be
                    // saved below and does not clear allOK.
                    if (needUnzip) {
                        ret = DisplayUtil.unzip(dstFile.getAbsolutePath(), dstFile.getParent());
                    }
                    Logger.info(TAG, 1, "DefaultRsc, fileName=", fileaName, ", dstPath=", dstPath, ", isSuccess=", ret, ", needUnzip=", needUnzip);
                    // After the weex package is unpacked, the handler reads its config again.
                    if (isWeexPkg(bizId, itemId, itemName)) {
                        ContentUpdateHandler.getInstance().readWeexConfig();
                    }
                    // Records the manifest version for the entry, so a later call with the same
                    // version skips it at the check above.
                    ContentUpdateHandler.getInstance().saveContentVersion(bizId, itemId, itemName, ver);
                } catch (Throwable throwable) {
                    allOK = false;
                    Logger.exception(TAG, 1, throwable, new Object[0]);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (Throwable throwable) {
                        Logger.exception(TAG, 1, throwable, new Object[0]);
                    }
                }
            }

            // Called once after the whole configs loop, and only when the manifest has a "configs"
            // array.
            ResourceCacheManager.getInstance().onAllZipUpdated();
        }

        //刷新默认的资源包, 当前的公共Assets的资源包, 只会用来刷新materials 中的包
        ArrayList<String> validRootDirs = new ArrayList<String>();
        // Materials under these four rootDirs get an extra folder named by
        // KapuRscItem.getRscFolderName, and any other rootDir does not.
        validRootDirs.add("Dress");
        validRootDirs.add("Role");
        validRootDirs.add("Room");
        validRootDirs.add("Action");

        JSONArray materialList = def.optJSONArray("materials");
        if (materialList != null) {
            for (int i = 0; i < materialList.length(); i++) {
                JSONObject item = materialList.optJSONObject(i);
                String filePath = item.optString("filePath");
                String fileName = item.optString("fileName");
                String rootDir = item.optString("rootDir");
                long itemId = item.optLong("itemId");
                boolean needUnzip = item.optBoolean("needUnzip");

                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    if (!TextUtils.isEmpty(filePath) && filePath.charAt(filePath.length() - 1) != '/'
                            && filePath.charAt(filePath.length() - 1) != '\\') {
                        filePath = filePath + "/";
                    }
                    is = BaseApplication.getContext().getAssets().open(filePath == null ? fileName : filePath + fileName);
                    // Materials go under resDir/rootDir/itemId/, with itemId 0 when it is absent.
                    // For example, rootDir "Dress" with itemId 7 gives resDir + "Dress/7/" +
                    // folder + "/" + fileName, while rootDir "Misc" gives resDir + "Misc/7/" +
                    // fileName.
                    String dstPath = StoragePaths.resDir + rootDir + File.separator + itemId + File.separator;
                    // Known resource types are copied into their own resource folder
                    if (!validRootDirs.contains(rootDir)) {
                        dstPath = dstPath + fileName;
                    } else {
                        dstPath = dstPath + KapuRscItem.getRscFolderName(fileName) + File.separator + fileName;
                    }

                    Logger.info(TAG, 1, "DefaultRsc, fileName=", fileName, ", dstPath=", dstPath);
                    final File dstFile = new File(dstPath);
                    // Any existing copy is replaced, and when there is none the parent folders are
                    // created first.
                    if (dstFile.exists()) {
                        dstFile.delete();
                    } else {
                        dstFile.getParentFile().mkdirs();
                    }
                    fileOutputStream = new FileOutputStream(dstFile);
                    byte[] buff = new byte[4096];
                    int len;
                    while ((len = is.read(buff)) != -1) {
                        fileOutputStream.write(buff, 0, len);
                    }
                    fileOutputStream.flush();
                    // Unpacking runs later on a TaskExecutor thread, so this method can finish,
                    // and mark the preset unpacked, before extraction is done. Unzip failures
                    // there never affect allOK.
                    if (needUnzip) {
                        // Final copy so the anonymous Runnable can capture the loop's rootDir.
                        final String rootDirName = rootDir;
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                DisplayUtil.unzip(dstFile.getAbsolutePath(), dstFile.getParent());
                                // After unpacking Dress, Room or Role, the archive is passed to
                                // RscDownloader.deleteOtherZipFiles. Action and unknown kinds are
                                // only unpacked.
                                if ("Dress".equals(rootDirName) || "Room".equals(rootDirName) || "Role".equals(rootDirName)) {
                                    RscDownloader.deleteOtherZipFiles(dstFile);
                                }
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    allOK = false;
                    Logger.exception(TAG, 1, throwable, new Object[0]);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (Throwable throwable) {
                        Logger.exception(TAG, 1, throwable, new Object[0]);
                    }
                }
            }
        }

        // The unpacked flag is set only when no entry in either loop threw during opening, copying
        // or closing.
        if (allOK) {
            ContentUpdateHandler.getInstance().setDefaultRscUnzipped();
        }
    }
}
