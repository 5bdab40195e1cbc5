/*
 * Builds every app storage path as a static string when the class first loads. It reads
 * BaseApplication's context during that load, so the context must be set first. baseDir is chosen
 * from external storage availability, and the resource tree under resDir switches between a
 * release and a test folder by the account default code. Paths under filesDir always use internal
 * storage.
 */
package com.tencent.kapu;

import android.graphics.Color;
import android.os.Environment;

import com.tencent.common.BaseApplication;
import com.tencent.kapu.managers.AccountManager;

public class StoragePaths {

    public static String mediaRoot = "/data/media/";
    /**
     * Static fields initialize in textual order, so every field that builds on baseDir must stay
     * below this line. A field moved above it would see null and produce a path such as
     * "nullMsg/".
     */
    public static String baseDir = resolveBaseDir();
    public static String msgDir = baseDir + "Msg/";
    public static String logDir = baseDir + "logs/";
    public static String wnsDir = logDir + "wns/";
    public static final String avatarDir = baseDir + "avatar/";
    public static final String avatarResDir = baseDir + ".AvatarRes/";
    public static final String avatarResTestDir = baseDir + ".AvatarResTest/";
    /**
     * Default code 0 selects ".AvatarRes/", anything else ".AvatarResTest/". For example, baseDir
     * ".../kapu/" with code 0 gives jsonConfigDir ".../kapu/.AvatarRes/jsonConfig/".
     */
    public static final String resDir =
            AccountManager.getDefaultCode() == 0 ? avatarResDir : avatarResTestDir;
    public static final String jsonConfigDir = resDir + "jsonConfig/";
    public static final String roleDir = resDir + "Role/";
    public static final String dressDir = resDir + "Dress/";
    public static final String diyDressDir = resDir + "DiyDress/";
    public static final String actionDir = resDir + "Action/";
    public static final String faceDir = resDir + "Face/";
    public static final String photoTplDir = resDir + "phototpl/";
    public static final String weexDir = resDir + "Weex/";
    public static final String roomDir = resDir + "Room/";
    public static final String headDir = resDir + "Head/";
    public static final String feedsDir = resDir + "Feeds/";

    public static final String imageCacheDir = resDir + "ImageCache/";
    public static final String imageDir = baseDir + "Image/";

    public static final String stickersDir = feedsDir + "Stickers/";
    public static final String savedResDir = stickersDir + "savedRes/";
    public static final String templatesDir = feedsDir + "Templates/";
    public static final String templatesCropDir = templatesDir + "Crop/";
    public static final String photoWallDir = resDir + "PhotoWall/";
    public static final String photoWallCropDir = photoWallDir + "Crop/";

    public static final String gift3DDir = resDir + "Gift3D/";
    public static final String gift2DDir = resDir + "Gift2D/";

    public static final String webShareImgDir = resDir + "webShareImg/";
    

    /**
     * A six-digit hex string parses to an opaque ARGB int with alpha 0xFF.
     */
    public static final int placeholderColor = Color.parseColor("#EBEDEF");

    public static final String tmpDir = baseDir + ".tmp/";
    public static final String audioClipDir = tmpDir + "audioClip/";
    public static final String recordingDir = tmpDir + "recording/";
    public static final String memDumpDir = tmpDir + "MemDump/";
    public static final String tmpAvatarDir = tmpDir + "avatar/";
    public static final String screenShotDir = tmpDir + "screenShot/";

    public static final String avatarPreviewDir = baseDir + ".avatarPreview/";

    public static final String downloadDir = baseDir + "download/";
    public static final String unityHotPatchDir = baseDir + ".unityHotPatch/";

    public static final String fmClearDir = baseDir + "FmClear/";

    public static final String cacheDir = baseDir + ".cache/";
    public static final String headIconsDir = cacheDir + "HeadIcons/";

    /**
     * The absolute path has no trailing slash, which is why most paths derived from it begin with
     * "/".
     */
    public static final String filesDir = BaseApplication.getContext().getFilesDir().getAbsolutePath();
    public static final String mediaMsgDir = filesDir + "/Msg/Media/";

    public static final String devConfigDir = filesDir + ".devConfig/";
    public static final String dataDir = filesDir + "/data/";

    /**
     * Indexed by network type: 0 is "NONE" and 5 is "CABLE".
     */
    public static final String[] networkTypeNames = {
        "NONE", "WIFI", "2G", "3G", "4G", "CABLE"
    };

    /**
     * Mount state is sampled once at class load; a later mount or unmount does not change these
     * paths.
     */
    public static final String preferredMsgDir = isExternalStorageMounted() ? msgDir : mediaMsgDir;
    public static final String apkDir = filesDir + "/apk/";

    public static final String downloadOrMediaDir = isExternalStorageMounted() ? baseDir + "/download/" : mediaMsgDir;
    public static final String defaultDownloadDir = isExternalStorageMounted() ? baseDir + "/download/" : mediaMsgDir;

    /**
     * Tries the app-specific external "kapu" folder, then a path under the external storage root,
     * then internal files; each branch ends with "/" so callers can append folder names directly.
     */
    private static String resolveBaseDir() {
        if (isExternalStorageMounted()) {
            if (BaseApplication.getContext().getExternalFilesDir("kapu") != null) {
                return BaseApplication.getContext().getExternalFilesDir("kapu").getAbsolutePath() + "/";
            }

            if (Environment.getExternalStorageDirectory() != null) {
                return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tencent.kapu/files/kapu/";
            }

            return BaseApplication.getContext().getFilesDir().getAbsolutePath() + "/kapu/";
        }

        return BaseApplication.getContext().getFilesDir().getAbsolutePath() + "/kapu/";
    }



    /**
     * Any exception while querying the storage state is treated as not mounted.
     */
    protected static boolean isExternalStorageMounted() {
        boolean isMount = false;
        try {
            isMount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Throwable e) {

        }
        return isMount;
    }
}
