/*
 * Carries one content package's state through a check, a download and an optional patch, and
 * derives its local paths. The static getDirPath picks the root and the folder name from bizId,
 * itemId and name, and every instance path method builds on that folder. Files in transit go to
 * its downloadTemp or updateTemp subfolders. For the shader package, getCacheDir and
 * getOldFilePath add a version subfolder, taken from ContentUpdateHandler and from localVersion
 * respectively.
 */
package com.tencent.rscdata;

import android.text.TextUtils;

import com.tencent.kapu.StoragePaths;

import java.io.File;

/**
 * One content package (bizId, itemId, name) as the content check answers it, and where its files
 * live: the weex package under StoragePaths.weexDir, every other package under jsonConfigDir, in
 * the folder named by ContentUpdateHandler.contentKey. The shader package keeps one folder per
 * version.
 */
public class NoahSourceInfo {
    public int bizId;
    public long itemId;
    public String name;
    public int version;
    public int localVersion;
    public int domainId;
    public String fileName;
    public String md5;
    public String downloadFileUrl;
    public String downloadPatchFileUrl;
    public String patchFileName;
    public byte[] patchData;
    public int patchSize;
    public boolean isPatch;
    public boolean isCheckAll;
    public boolean downloaded;
    public int checkServerInterval;
    public int requestId;

    public static String getDirPath(int bizId, long itemId, String name) {
        String root = RscContentUtil.isWeexPkg(bizId, itemId, name) ? StoragePaths.weexDir : StoragePaths.jsonConfigDir;
        // contentKey makes the folder name, so packages with the same key share one folder.
        return root + ContentUpdateHandler.contentKey(bizId, itemId, name) + File.separator;
    }

    public static boolean isDirExist(int bizId, long itemId, String name) {
        // An empty folder counts as absent, just like a missing one, for which File.list returns
        // null.
        String[] children = new File(getDirPath(bizId, itemId, name)).list();
        return children != null && children.length > 0;
    }

    /** domain/itemId/version/fileName; null without a domain or a file name. */
    public static String buildDownloadUrl(String domain, long itemId, int version, String fileName) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        String base = domain.contains("://") ? domain : "https://" + domain;
        if (!base.endsWith("/")) {
            base += "/";
        }
        return base + itemId + "/" + version + "/" + fileName;
    }

    public String getDirPath() {
        return getDirPath(bizId, itemId, name);
    }

    /** The folder that holds the unpacked files of the version in use. */
    public String getCacheDir() {
        if (isNewStorageStructure()) {
            // The version is read from ContentUpdateHandler at call time, not from the version or
            // localVersion fields, so the path follows whichever version is installed.
            return getDirPath() + ContentUpdateHandler.getInstance().getLocalVersion(bizId, itemId, name) + File.separator;
        }
        return getDirPath();
    }

    public boolean isNewStorageStructure() {
        return RscContentUtil.isAndroidShader(bizId, itemId, name);
    }

    /**
     * The target version as a folder name; for example, version 5 gives "5".
     */
    public String getVersionDirName() {
        return String.valueOf(version);
    }

    public String getVersionKey() {
        return ContentUpdateHandler.contentKey(bizId, itemId, name);
    }

    public String getUpdateTimeKey() {
        return ContentUpdateHandler.updateTimeKey(bizId, itemId, name);
    }

    /**
     * The full package ends up directly in the package folder, while getTempDownloadPath puts it
     * under downloadTemp first.
     */
    public String getDownloadFilePath() {
        return getDirPath() + fileName;
    }

    public String getTempDownloadPath() {
        return getDirPath() + "downloadTemp" + File.separator + fileName;
    }

    public String getPatchFilePath() {
        return getDirPath() + patchFileName;
    }

    public String getTempPatchPath() {
        return getDirPath() + "updateTemp" + File.separator + patchFileName;
    }

    /** The package a patch applies to: the version folder in use, or the bundled default copy. */
    public String getOldFilePath() {
        if (isNewStorageStructure()) {
            // For the shader package, the base is the installed copy under localVersion. Other
            // packages patch against "default." + fileName in the package folder; for example,
            // "pkg.zip" gives "default.pkg.zip".
            return getDirPath() + localVersion + File.separator + fileName;
        }
        return getDirPath() + "default." + fileName;
    }

    @Override
    public String toString() {
        return "NoahSourceInfo{" + bizId + "_" + itemId + "_" + name + ", version=" + version + ", localVersion="
                + localVersion + ", fileName=" + fileName + ", url=" + downloadFileUrl + ", isPatch=" + isPatch + "}";
    }
}
