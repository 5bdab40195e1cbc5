/*
 * Describes one downloadable avatar resource and derives every URL and local path from its fields
 * on each call, with nothing cached. getDownloadUrl builds the fetch address, and getRscRootPath
 * picks the folder by resource type. The destination and temp paths build on that root, and
 * isNewStorageStructure decides whether the archive sits in its own subfolder. isDstFileExist and
 * getFaceDataJson then inspect what is on disk under that folder.
 */
package com.tencent.rscdata;

import com.tencent.common.db.entity.BaseEntity;

import android.text.TextUtils;

import com.tencent.kapu.StoragePaths;
import com.tencent.util.FileUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * One avatar resource (role, dress, action, room ...) named in the content JSONs: its archive is
 * mDownPrefixxUrl + id + "/" + mDownFileName, or mDownloadUrl when given. It lives under
 * typeDir/id/; role, dress, action and room archives unpack into their own folder there, named
 * after the archive.
 */
public class KapuRscItem extends BaseEntity {
    public int mId;
    public int mResType;
    public int mResSubType;
    public String mDownloadUrl;
    public String mDownPrefixxUrl;
    public String mDownFileName;
    public String mCacheJsonName;
    public String mDownloadParams;
    /**
     * None of the methods here read this field.
     */
    public JSONObject mData;

    /**
     * Returns the first item with the id. A null list, null entries and no match are all
     * tolerated, and the last case returns null.
     */
    public static KapuRscItem findRscItemById(List<KapuRscItem> items, int id) {
        if (items != null) {
            for (KapuRscItem item : items) {
                if (item != null && item.mId == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The folder of an archive: its name without the extension. */
    public static String getRscFolderName(String fileName) {
        if (fileName == null) {
            return "";
        }
        // lastIndexOf strips only the final extension, and dot > 0 leaves names that start with a
        // dot whole. Example: "role.v2.zip" gives "role.v2", while ".zip" and "readme" stay as
        // they are.
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public String getDownloadUrl() {
        String url = !TextUtils.isEmpty(mDownloadUrl) ? mDownloadUrl
                : TextUtils.isEmpty(mDownFileName) ? null : (mDownPrefixxUrl == null ? "" : mDownPrefixxUrl) + mId + "/" + mDownFileName;
        if (url != null && !TextUtils.isEmpty(mDownloadParams)) {
            url += (url.contains("?") ? "&" : "?") + mDownloadParams;
        }
        return url;
    }

    private String getFileName() {
        if (!TextUtils.isEmpty(mDownFileName)) {
            return mDownFileName;
        }
        if (TextUtils.isEmpty(mDownloadUrl)) {
            return "";
        }
        String path = mDownloadUrl.split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getRscRootPath() {
        String typeDir;
        switch (mResType) {
            case 1: typeDir = StoragePaths.roleDir; break;
            case 2: typeDir = StoragePaths.dressDir; break;
            case 3: typeDir = StoragePaths.actionDir; break;
            case 7: typeDir = StoragePaths.photoTplDir; break;
            case 8: typeDir = StoragePaths.roomDir; break;
            case 14: typeDir = StoragePaths.gift3DDir; break;
            case 15: typeDir = StoragePaths.gift2DDir; break;
            // A type without a named folder goes to resDir + "Rsc" + type; for example, type 20
            // uses resDir + "Rsc20" + separator.
            default: typeDir = StoragePaths.resDir + "Rsc" + mResType + File.separator; break;
        }
        // Every type keeps one folder per id under its type folder, always ending with a
        // separator.
        return typeDir + mId + File.separator;
    }

    public String getRscFolderName() {
        return getRscFolderName(getFileName());
    }

    public boolean isNewStorageStructure() {
        // Types 1, 2, 3 and 8 use the subfolder layout; all other types keep the archive directly
        // in the id folder.
        return mResType == 1 || mResType == 2 || mResType == 3 || mResType == 8;
    }

    public String getDstFilePath() {
        if (isNewStorageStructure()) {
            // Example: for type 1 with file "a.zip", the path is root + "a" + separator + "a.zip";
            // for type 7 it would be root + "a.zip".
            return getRscRootPath() + getRscFolderName() + File.separator + getFileName();
        }
        return getRscRootPath() + getFileName();
    }

    /** The folder the archive unpacks into. */
    public String getDstFileRoot() {
        // The archive's parent with a trailing separator: the archive's subfolder in the new
        // layout, the id folder otherwise.
        return new File(getDstFilePath()).getParent() + File.separator;
    }

    public String getDownloadTempDstFilePath() {
        // Downloads land here first. isDstFileExist ignores this folder's name, which matters in
        // the old layout, where the folder sits beside the archive.
        return getRscRootPath() + "downloadTemp" + File.separator + getFileName();
    }

    /** Unpacked: the archive's folder holds something besides the archive itself. */
    public boolean isDstFileExist() {
        File archive = new File(getDstFilePath());
        // A missing folder lists as null and counts as not unpacked. The archive and the temp
        // folders are skipped, so a download or update in progress alone does not count as
        // unpacked.
        String[] names = archive.getParentFile().list();
        if (names == null) {
            return false;
        }
        for (String name : names) {
            if (!name.equals(archive.getName()) && !name.equals("downloadTemp") && !name.equals("updateTemp")) {
                return true;
            }
        }
        return false;
    }

    /** The old layout kept the archive straight in the root folder. */
    public boolean isOldStorageStructureDstFileExist() {
        return new File(getRscRootPath() + getFileName()).exists();
    }

    /** The face data of an unpacked online archive: its first JSON file. */
    public String getFaceDataJson() {
        // Reads the first .json file in listing order. listFiles has no defined order, so with
        // several JSON files any one of them may be returned; a file that reads as null gives "".
        File[] files = new File(getDstFilePath()).getParentFile().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".json")) {
                    String content = FileUtils.readFileAsString(file);
                    return content == null ? "" : content;
                }
            }
        }
        return "";
    }

    @Override
    public String toString() {
        return "KapuRscItem{type=" + mResType + ", id=" + mId + ", file=" + getFileName() + "}";
    }
}
