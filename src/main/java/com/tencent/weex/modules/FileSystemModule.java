/*
 * Gives Weex script pages file operations that run off the UI thread: copying an image or video
 * into the device gallery, and deleting, reading and writing files. Each callback gets a map whose
 * "ret" is 0 on success, and 1 (gallery saves) or -1 (read, write) on failure. Delete, read and
 * write first check the path with isInBaseDir, which keeps them inside the app's storage base
 * directory. The gallery saves check storage permission instead.
 */
package com.tencent.weex.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.log.Logger;
import com.tencent.crop.PermissionChecker;
import com.tencent.kapu.StoragePaths;
import com.tencent.util.BitmapUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.TextCodec;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class FileSystemModule extends BaseModule {

    private static final String TAG = "FileSystemModule";

    @JSMethod(uiThread = false)
    public void saveImageToGallery(String url, JSCallback callback) {
        boolean res = false;
        // The instance context is cast to Activity, so the page is expected to be hosted by an
        // Activity.
        if (!TextUtils.isEmpty(url) && PermissionChecker.checkStoragePermission((Activity) mWXSDKInstance.getContext())) {
            File file = new File(url);
            if (file.exists()) {
                res = BitmapUtil.saveToAlbum((Activity) mWXSDKInstance.getContext(), file);
            }
        }
        if (callback != null) {
            HashMap<Object, Object> result = new HashMap<>();
            // res stays false, giving 1, when the url is empty, permission is missing, the file is
            // absent or the album save fails.
            result.put("ret", res ? 0 : 1);
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = false)
    public void removeLocalFile(String url) {
        // No callback exists here, so a skipped or failed delete is not reported to the page.
        if (!TextUtils.isEmpty(url) && isInBaseDir(url)) {
            File file = new File(url);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @JSMethod(uiThread = false)
    public void saveVideoToGallery(String localPath, JSCallback callback) {
        Logger.warn(TAG, 1, "saveVideoToGallery, localPath=", localPath);
        boolean ok = false;
        if (!TextUtils.isEmpty(localPath) && PermissionChecker.checkStoragePermission((Activity) mWXSDKInstance.getContext())) {
            File file = new File(localPath);
            if (file.exists()) {
                String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String dcimDir = sdcardPath + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
                // The millisecond timestamp keeps repeated saves of the same source from sharing a
                // name, e.g. kapu_video_<millis>_clip.mp4 under DCIM/Camera.
                File to = new File(dcimDir, "kapu_video_"+ System.currentTimeMillis()+"_" + file.getName());
                ok = FileUtils.copyFile(file, to);

                //通知图库刷新
                Context context = mWXSDKInstance.getContext();
                // The media scanner broadcast makes the gallery index the copied file.
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scannerIntent.setData(Uri.fromFile(to));
                context.sendBroadcast(scannerIntent);
            } else {
                Logger.warn(TAG, 1, "saveVideoToGallery, file not exist!");
            }

        }
        if (callback != null) {
            HashMap<Object, Object> result = new HashMap<>();
            result.put("ret", ok ? 0 : 1);
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = false)
    public void readFile(String absolutePath, JSCallback callback) {
        // The file must both exist and resolve inside the base directory; otherwise only ret -1 is
        // returned.
        if (FileUtils.fileExists(absolutePath) && isInBaseDir(absolutePath)) {
            HashMap<Object, Object> result = new HashMap<>();
            result.put("ret", 0);
            byte[] src = FileUtils.readFileBytesFromPath(absolutePath);
            // writeFile decodes its input with the same flag 2.
            String content = TextCodec.encodeToString(src, 2);
            result.put("data", content);
            callback.invoke(result);
        } else {
            HashMap<Object, Object> result = new HashMap<>();
            result.put("ret", -1);
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = false)
    public void writeFile(String data, String path, JSCallback callback) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(path)) {
            Logger.error(TAG, 1, "writeFile error data || path == null");
            HashMap<Object, Object> result = new HashMap<>();
            result.put("ret", -1);
            callback.invoke(result);
            return;
        }
        path = path.replace("kapuFile://", StoragePaths.baseDir);
        // Short-circuit order means a path outside the base directory is never decoded or written.
        boolean ok = isInBaseDir(path) && FileUtils.writeBytesToFile(TextCodec.decode(data, 2), path);
        HashMap<Object, Object> result = new HashMap<>();
        result.put("ret", ok ? 0 : -1);
        // The resolved path is returned so the page can refer to the written file.
        result.put("path", path);
        callback.invoke(result);
    }

    private static boolean isInBaseDir(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links, so "base/../x" is judged by where
            // it really points.
            String base = new File(StoragePaths.baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling such as "baseX/f" from passing the prefix
            // test. It also rejects the base directory itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the base directory.
            return false;
        }
    }
}
