/*
 * Describes a photo placed in a photo-wall frame and works out its local file paths. The
 * constructor stores the ids and photo data and, when a photo URL exists, derives the thumbnail
 * URL and cache path. It also looks up the frame's type-8 resource through ResourceCacheManager to
 * locate wallPhoto.png and wallAlbum.png in that resource's folder. frameInfosByGroup and
 * configJson are static, so all instances share them.
 */
package com.tencent.rscdata;

import android.text.TextUtils;

import com.tencent.kapu.StoragePaths;
import com.tencent.util.FileNameUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PhotoFrameInfo {
    public int frameId;
    public String uid;
    public long itemUid;

    public String photoUrl;
    public int width;
    public int height;
    public String thumbnailUrl;
    public String thumbnailPath;

    public String defaultPhotoPath;
    public String framePath;
    public String groupKey;

    public static HashMap<String, List<PhotoFrameInfo>> frameInfosByGroup = new HashMap<>();
    public static JSONObject configJson;

    public PhotoFrameInfo(int frameId, String uid, long itemUid, String photoUrl, int width, int height) {
        this.frameId = frameId;
        this.uid = uid;
        this.itemUid = itemUid;

        this.photoUrl = photoUrl;
        this.width = width;
        this.height = height;

        if (!TextUtils.isEmpty(photoUrl)) {
            this.thumbnailPath = buildThumbnailPath(this);
        }

        KapuRscItem item = ResourceCacheManager.getInstance().getRscItem(8, frameId);
        // When no type-8 resource exists for frameId, defaultPhotoPath and framePath stay null.
        if (item != null) {
            String build =
                    item.getRscRootPath() + item.getRscFolderName() + File.separator;
            // 默认展示图
            this.defaultPhotoPath = build + "wallPhoto.png";
            // 相片墙框架，即album
            this.framePath = build + "wallAlbum.png";
        }
    }

    /**
     * Also sets thumbnailUrl on the given object as a side effect. Example: uid "u1", frameId 3
     * and itemUid 42 give photoWallDir + "u1/3_42/" + toFileName(photoUrl + "/thumbnail"). Returns
     * null for a null object or an empty photo URL, and then leaves thumbnailUrl untouched.
     */
    public static String buildThumbnailPath(PhotoFrameInfo frameInfo) {
        if (frameInfo == null || TextUtils.isEmpty(frameInfo.photoUrl)) {
            return null;
        }
        frameInfo.thumbnailUrl = frameInfo.photoUrl + "/thumbnail";
        return StoragePaths.photoWallDir + frameInfo.uid + File.separator + frameInfo.frameId + "_"+frameInfo.itemUid + File.separator + FileNameUtil.toFileName(frameInfo.thumbnailUrl);
    }

    @Override
    public String toString() {
        // Leaves out thumbnailUrl and groupKey.
        return "PhotoFrameInfo{" +
                "id=" + frameId +
                ", uid='" + uid + '\'' +
                ", itemUid=" + itemUid +

                ", photoUrl='" + photoUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", thumbnailPath='" + thumbnailPath + '\'' +

                ", defaultPhotoPath='" + defaultPhotoPath + '\'' +
                ", framePath='" + framePath + '\'' +
                '}';
    }
}
