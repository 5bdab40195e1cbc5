/*
 * Gives Weex JS access to native resources: checking and downloading single URLs into the Weex
 * directory, batch-downloading catalogue items, and reading text files from versioned content
 * packages. Batch calls map a JSON list of type and id pairs onto KapuRscItem objects from
 * ResourceCacheManager's per-type caches and hand them to RscDownloader. When an id is missing
 * they also force a base-JSON refresh. Content reads find the package directory through
 * NoahSourceInfo and confine the file to it with isInsideDir. They then read the file directly, or
 * register a ContentUpdateHandler listener before starting an update check. Most answers reach JS
 * as JSCallback maps with a status under errCode, retCode or result.
 */
package com.tencent.weex.modules;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.download.DownloaderFactory;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileNameUtil;
import com.tencent.util.FileUtils;
import com.tencent.rscdata.ContentUpdateHandler;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.NoahSourceInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.rscdata.RscDownloader;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceModule extends BaseModule
{
    /**
     * Shared by every download call on this module instance; built once in the constructor.
     */
    private Downloader mDownloader;
    /**
     * Used only in the constructor to build mDownloader.
     */
    private DownloaderFactory mDownloaderFactory;

    public ResourceModule()
    {
        super();
        // Sets the log tag used by every Logger call in this module.
        TAG = "RscContent_ResourceModule";
        mDownloaderFactory = new DownloaderFactory();
        mDownloader = mDownloaderFactory.createDownloader(1);
    }

    /**
     * Answers with result 1 when the file named by FileNameUtil.toFileName(url) exists in the Weex
     * directory, and 0 otherwise. An empty or null url counts as not downloaded. This is the same
     * path download writes to, but for zip URLs it does not check whether the unpacked directory
     * exists.
     */
    @JSMethod(uiThread = false)
    public void isDownloaded(String url, final JSCallback callback)
    {
        boolean exist = false;
        if (!TextUtils.isEmpty(url)) {
            String fileName = FileNameUtil.toFileName(url);
            exist = new File(FileUtils.getWeexDir() + fileName).exists();
        }
        Map<String, Object> result = new HashMap<>();
        result.put("result", exist ? 1 : 0);
        callback.invoke(result);
    }

    /**
     * Input is a JSON array such as [{"typeId":2,"ids":[5,7]}]. Each typeId picks a cache: 1 role,
     * 2 dress, 3 action, 7 photo template, 8 room, 9 head action. For typeId 6, each id is instead
     * treated as a URL-encoded download address. If 5 is in dressItems and 7 is not, one item is
     * queued and the miss on 7 triggers a forced base-JSON check afterwards. An empty idList
     * returns with no callback.
     */
    @JSMethod(uiThread = false)
    //根据typeId和ids收集资源并下载
    public void downloadRes(String idList, final JSCallback callback) {
        Logger.warn(TAG, 1, "downloadRes idList=", idList);
        if (TextUtils.isEmpty(idList)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(idList);
            boolean checkJsonForce = false;
            List<KapuRscItem> items = new ArrayList<>();
            // Entries that are not JSON objects, that have a typeId of 0 or less, or that lack a
            // non-empty ids array are skipped. They do not affect checkJsonForce.
            for (int i = 0, length = array.length(); i < length; i++)
            {
                JSONObject object = array.optJSONObject(i);
                if (object == null)
                {
                    continue;
                }
                int type = object.optInt("typeId");
                JSONArray ids = object.optJSONArray("ids");
                if (type <= 0 || (ids == null || ids.length() <= 0)) {
                    continue;
                }
                // A lookup branch that finds a cached item adds it and continues. Falling out of a
                // branch means a cache miss, which reaches the checkJsonForce line below. Type 6
                // always continues and unknown types continue before that line, so neither can
                // force a check.
                for (int j = 0, idCount = ids.length(); j < idCount; j++) {
                    if (type == 1) {
                        // optInt yields 0 for a non-numeric entry, so such an entry is looked up
                        // as id 0.
                        KapuRscItem item = ResourceCacheManager.getInstance().roleItems.get(ids.optInt(j));
                        if (item != null) {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 2) {
                        KapuRscItem item = ResourceCacheManager.getInstance().dressItems.get(ids.optInt(j));
                        if (item != null) {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 3) {
                        KapuRscItem item = ResourceCacheManager.getInstance().actionItems.get(ids.optInt(j));
                        if (item != null) {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 6) {
                        //直接按地址下载
                        String url = URLDecoder.decode(ids.optString(j));
                        // Type 6 items are built on the spot with only a URL and a type, so they
                        // need no cache entry. URLDecoder.decode first undoes the percent-encoding
                        // in the id string.
                        KapuRscItem item = new KapuRscItem();
                        item.mDownloadUrl = url;
                        item.mResType = 6;
                        items.add(item);
                        continue;
                    } else if (type == 7) {
                        KapuRscItem item = ResourceCacheManager.getInstance().photoTplItems.get(ids.optInt(j));
                        if (item != null)
                        {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 8) {
                        KapuRscItem item = ResourceCacheManager.getInstance().roomItems.get(ids.optInt(j));
                        if (item != null)
                        {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 9) {
                        KapuRscItem item = ResourceCacheManager.getInstance().headActionItems.get(ids.optInt(j));
                        if (item != null)
                        {
                            items.add(item);
                            continue;
                        }
                    } else {
                        continue;
                    }
                    //缓存中未找到，需强制检查json
                    checkJsonForce = true;
                }
            }
            // All collected items go out in one RscDownloader call. JS receives errCode 1 with a
            // progress value for each progress event. It then receives one final map, with errCode
            // 0 on success or -1 on failure.
            if (!items.isEmpty()) {
                Logger.info(TAG, 1, "downloadRes downloadApolloRes");
                RscDownloader.downloadApolloRes("", new RscDownloader.ProgressDownloadCallback()
                {
                    @Override
                    public void onDownloadFinish(boolean success, String failedId, List<KapuRscItem> failedDownloadItems, String err) {
                        Logger.info(TAG, 1, "downloadRes downloadApolloRes onDownLoadFinish success:" + success);
                        if (callback != null) {
                            Map<String, Object> result = new HashMap<>();
                            // errMsg is set in both outcomes; only errCode tells success from
                            // failure.
                            result.put("errCode", success ? 0 : -1);
                            result.put("errMsg", "下载失败");
                            callback.invoke(result);
                        }
                    }

                    @Override
                    protected void onProgress(int progress)
                    {
                        Logger.warn(TAG, 1, "downloadRes onProgress progress=", progress);
                        if (callback != null) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("errCode", 1);
                            result.put("progress", progress);
                            // invokeAndKeepAlive keeps the Weex callback registered, so later
                            // progress maps and the final invoke still reach the same JS function.
                            callback.invokeAndKeepAlive(result);
                        }
                    }
                }, items, false, null);
            } else {
                // Reached when every entry was skipped or missed the cache. JS gets errCode -2,
                // and any misses still trigger the forced check below.
                Logger.info(TAG, 1, "downloadRes items.isEmpty");
                if (callback != null) {
                    Map<String, Object> result = new HashMap<String, Object>();
                    result.put("errCode", -2);
                    result.put("errMsg", "id不存在json");
                    callback.invoke(result);
                }
            }
            // Nothing here re-runs the lookup after the check, so ids missed now are not part of
            // this batch.
            if (checkJsonForce) {
                Logger.info(TAG, 1, "downloadRes checkJsonForce:true");
                ContentUpdateHandler.getInstance().checkBaseJsonUpdate(true, hashCode());
            }
        }
        catch (Exception e)
        {
            // Exceptions, including malformed JSON in idList, are logged here; no callback map is
            // built on this path.
            Logger.error(TAG, 1, "downloadRes error=", e);
        }
    }

    /**
     * Uses the same parsing, type table and forced-check rule as downloadRes, but with the plain
     * DownloadCallback. JS therefore gets no progress maps, only one final map (errCode 0 or -1),
     * or -2 when no item was found.
     */
    @JSMethod(uiThread = false)
    public void preDownloadRes(String idList, final JSCallback callback)
    {
        Logger.info(TAG, 1, "preDownloadRes idList:" + idList);
        if (TextUtils.isEmpty(idList)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(idList);
            boolean checkJsonForce = false;
            List<KapuRscItem> items = new ArrayList<>();
            for (int i = 0, length = array.length(); i < length; i++)
            {
                JSONObject object = array.optJSONObject(i);
                if (object == null)
                {
                    continue;
                }
                int type = object.optInt("typeId");
                JSONArray ids = object.optJSONArray("ids");
                if (type <= 0 || (ids == null || ids.length() <= 0))
                {
                    continue;
                }
                for (int j = 0, idCount = ids.length(); j < idCount; j++)
                {
                    if (type == 1)
                    {
                        KapuRscItem item = ResourceCacheManager.getInstance().roleItems.get(ids.optInt(j));
                        if (item != null) {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 2) {
                        KapuRscItem item = ResourceCacheManager.getInstance().dressItems.get(ids.optInt(j));
                        if (item != null) {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 3) {
                        KapuRscItem item = ResourceCacheManager.getInstance().actionItems.get(ids.optInt(j));
                        if (item != null) {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 6) {
                        //直接按地址下载
                        String url = URLDecoder.decode(ids.optString(j));
                        KapuRscItem item = new KapuRscItem();
                        item.mDownloadUrl = url;
                        item.mResType = 6;
                        items.add(item);
                        continue;
                    } else if (type == 7) {
                        KapuRscItem item = ResourceCacheManager.getInstance().photoTplItems.get(ids.optInt(j));
                        if (item != null)
                        {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 8) {
                        KapuRscItem item = ResourceCacheManager.getInstance().roomItems.get(ids.optInt(j));
                        if (item != null)
                        {
                            items.add(item);
                            continue;
                        }
                    } else if (type == 9)
                    {
                        KapuRscItem item = ResourceCacheManager.getInstance().headActionItems.get(ids.optInt(j));
                        if (item != null)
                        {
                            items.add(item);
                            continue;
                        }
                    } else
                    {
                        continue;
                    }
                    //缓存中未找到，需强制检查json
                    checkJsonForce = true;
                }

            }
            if (!items.isEmpty()) {
                Logger.info(TAG, 1, "preDownloadRes downloadApolloRes");
                RscDownloader.downloadApolloRes("", new RscDownloader.DownloadCallback()
                {
                    @Override
                    public void onDownloadFinish(boolean success, String failedId, List<KapuRscItem> failedDownloadItems, String err)
                    {
                        Logger.info(TAG, 1, "preDownloadRes downloadApolloRes onDownLoadFinish success:" + success);
                        if (callback != null) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("errCode", success ? 0 : -1);
                            result.put("errMsg", "下载失败");
                            callback.invoke(result);
                        }
                    }
                }, items, false, null);
            } else {
                Logger.info(TAG, 1, "preDownloadRes items.isEmpty");
                if (callback != null) {
                    Map<String, Object> result = new HashMap<String, Object>();
                    result.put("errCode", -2);
                    result.put("errMsg", "id不存在json");
                    callback.invoke(result);
                }
            }
            if (checkJsonForce) {
                Logger.info(TAG, 1, "preDownloadRes checkJsonForce:true");
                ContentUpdateHandler.getInstance().checkBaseJsonUpdate(true, hashCode());
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, 1, e);
        }
    }

    /**
     * Downloads one URL into the Weex directory under the name FileNameUtil.toFileName(url). A URL
     * with a zip extension is also unpacked into a sibling directory named after the file plus an
     * underscore, and that directory's path is what JS receives. An empty URL is answered as
     * canceled with errCode -1.
     */
    @JSMethod(uiThread = false)
    public void download(String url, final JSCallback callback) {
        Logger.warn(TAG, 1, "download, url=", url);
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("errCode", -1);
                result.put("errMsg", "canceled");
                callback.invoke(result);
            }
            return;
        }
        String fileName = FileNameUtil.toFileName(url);
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // MimeTypeMap.getFileExtensionFromUrl reads the extension from the URL text, and the
        // comparison ignores case. So .../pack.zip and .../PACK.ZIP both count as zips, while an
        // archive at a URL without that extension is kept as a plain file.
        boolean isZip = "zip".equalsIgnoreCase(extension);
        File unzipDistDir = null;
        String distDirPath = null;
        if (isZip) {
            // Example: if toFileName yields abc, the archive is saved as weexDir + abc and
            // unpacked into weexDir + abc_.
            distDirPath = FileUtils.getWeexDir() + fileName + "_";
            unzipDistDir = new File(distDirPath);
        }
        final String unzipDir = distDirPath;
        final File dstFile = new File(FileUtils.getWeexDir() + fileName);
        // The download is skipped when the file exists and, for zips, the unpacked directory also
        // exists. A zip file that exists without its directory is downloaded again.
        if ((!isZip && dstFile.exists()) || (isZip && dstFile.exists() && unzipDistDir.exists())) {
            Logger.debug(TAG, 1, "download, local file exist");
            if (callback != null) {
                Map<String, Object> result = new HashMap<>();
                result.put("errCode", 0);
                result.put("progress", 100);
                result.put("path", isZip ? distDirPath : dstFile.getAbsolutePath());
                callback.invoke(result);
            }
            return;
        }

        DownloadTask task = new DownloadTask(url, dstFile);
        task.tag = "ResourceModule";
        mDownloader.download(task, new DownloadListener() {
            @Override
            public boolean onStart(DownloadTask task) {
                Logger.debug(TAG, 1, "onStart() called with: task = [" + task + "]");
                return super.onStart(task);
            }

            @Override
            public void onProgress(DownloadTask task) {
                super.onProgress(task);
                // Progress maps carry errCode 1 and task.progress cut to an int. The final maps
                // from onCancel and onDoneFile use invoke, which ends the callback.
                if (callback != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("errCode", 1);
                    result.put("progress", (int) task.progress);
                    callback.invokeAndKeepAlive(result);
                }
                Logger.debug(TAG, 1, "onProgress() called with: task = [" + task + "]");
            }

            @Override
            public void onCancel(DownloadTask task) {
                super.onCancel(task);
                Logger.debug(TAG, 1, "onCancel() called with: task = [" + task + "]");
                if (callback != null) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("errCode", -1);
                    result.put("errMsg", "canceled");
                    callback.invoke(result);
                }
            }

            @Override
            public void onDoneFile(DownloadTask task) {
                super.onDoneFile(task);
                Logger.warn(TAG, 1, "onDoneFile() called with: task = [" + task + "]", ", url=", url);
                // A task errCode of 0 means the file was written. Any other value is reported to
                // JS as errCode -1 without touching files here.
                if (task.errCode == 0) {
                    boolean unzipResult = true;
                    if (isZip) {
                        // An unzip failure deletes both the partial directory and the downloaded
                        // archive, so the next call downloads again instead of taking the
                        // existing-file branch.
                        unzipResult = DisplayUtil.unzip(dstFile.getAbsolutePath(), unzipDir);
                        if (!unzipResult)
                        {
                            Logger.error(TAG, 1, "onDoneFile unzip failed, dstFile=", dstFile);
                            FileUtils.deleteRecursively(unzipDir);
                            if (dstFile.exists()) {
                                dstFile.delete();
                            }
                        }
                    }
                    if (callback != null) {
                        Map<String, Object> result = new HashMap<>();
                        if (unzipResult) {
                            result.put("errCode", 0);
                            result.put("progress", 100);
                            // The path given back is the unpack directory for zips and the file's
                            // absolute path otherwise, matching the existing-file branch above.
                            result.put("path", isZip ? unzipDir : dstFile.getAbsolutePath());
                        } else {
                            result.put("errCode", -2);
                            result.put("errMsg", "unzip failed");
                        }
                        callback.invoke(result);
                    }
                } else {
                    Logger.warn(TAG, 1, "onDoneFile, download failed, errCode=" + task.errCode + ", url=" + url);
                    if (callback != null) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("errCode", -1);
                        result.put("errMsg", "download failed");
                        callback.invoke(result);
                    }
                }
            }

            @Override
            public void onDone(DownloadTask task) {
                // Only logs; no callback map is sent from here.
                super.onDone(task);
                Logger.debug(TAG, 3, "onDone() called with: task = [" + task + "]");
            }
        }, null);
    }

    /**
     * After the callback and path checks, it always starts an update check for the package given
     * by buzId, itemId and zipName. It answers only from the check's listener, never directly from
     * disk.
     */
    @JSMethod(uiThread = false)
    public void updateContentByFileName(final int buzId, final long itemId, final String zipName, final String fileName, final JSCallback callback)
    {
        if (callback == null)
        {
            Logger.error(TAG, 1, "updateContentByFileName jsCallBack is null");
            return;
        }
        Logger.debug(TAG, 1, "updateContentByFileName buzId:" + buzId + " itemId:" + itemId + " zipName:" + zipName + " fileName:" + fileName);
        final NoahSourceInfo info = new NoahSourceInfo();
        info.bizId = buzId;
        info.itemId = itemId;
        info.name = zipName;
        // fileName is appended to the package directory from NoahSourceInfo.getDirPath().
        // isInsideDir then rejects names such as ../other.json that resolve outside that
        // directory, and JS gets retCode -2.
        final String dirPath = info.getDirPath();
        final String filePath = dirPath + fileName;
        if (!isInsideDir(dirPath, new File(filePath)))
        {
            Logger.error(TAG, 1, "updateContentByFileName invalid fileName:" + fileName);
            Map<String, Object> result = new HashMap<>();
            result.put("retCode", -2);
            result.put("msg", "文件不存在");
            callback.invoke(result);
            return;
        }
        final File file = new File(filePath);
        // The check is forced only when the file is missing; an existing file still gets a normal
        // check.
        final boolean forceCheck = !file.exists();
        // Adding the low bits of the current time to the info hash gives repeated requests for the
        // same package different listener ids. The cast and the sum may wrap, which only changes
        // the id value.
        int requestId = info.hashCode() + (int) System.currentTimeMillis();
        Logger.info(TAG, 1, "updateContentByFileName requestId:" + requestId + " file exists:" + !forceCheck);
        // The listener is registered before checkContentUpdate starts, so a check that finishes
        // quickly still finds it.
        ContentUpdateHandler.getInstance().addCheckListener(requestId, new ContentUpdateHandler.ContentCheckListener()
        {
            @Override
            public void onCheckResult(boolean success, boolean isNoUpdate, NoahSourceInfo info)
            {
                Logger.debug(TAG, 1, "updateContentByFileName requestId:" + requestId + " onCheckFinish success:" + success + " isNoUpdate:" + isNoUpdate);
                try
                {
                    File file = new File(filePath);
                    if (file.exists())
                    {
                        String content = FileUtils.readTextFile(file);
                        Map<String, Object> result = new HashMap<>();
                        // An existing file is returned even when the check failed. retCode 0 means
                        // the update succeeded or none was needed, and -3 means the check itself
                        // failed.
                        result.put("retCode", success || isNoUpdate ? 0 : -3);
                        result.put("content", content);
                        result.put("version", ContentUpdateHandler.getInstance().getLocalVersion(buzId, itemId, zipName));
                        callback.invoke(result);
                    }
                    else
                    {
                        Map<String, Object> result = new HashMap<>();
                        result.put("retCode", -2);
                        result.put("msg", "文件不存在");
                        callback.invoke(result);
                    }
                } catch (Throwable e) {
                    // Any Throwable while reading, including errors as well as exceptions, becomes
                    // retCode -1 with its message.
                    Logger.error(TAG, 1, "updateContentByFileName error" + e);
                    Map<String, Object> result = new HashMap<>();
                    result.put("retCode", -1);
                    result.put("msg", e.getLocalizedMessage());
                    callback.invoke(result);
                }
            }
        });
        ContentUpdateHandler.getInstance().checkContentUpdate(buzId, itemId, zipName, requestId, forceCheck);
    }

    /**
     * Unlike updateContentByFileName, an existing file is answered at once from disk. A missing
     * file gets a forced check and is answered from its listener.
     */
    @JSMethod(uiThread = false)
    public void getContentByFileName(final int buzId, final long itemId, final String zipName, final String fileName, final boolean forceCheck, final JSCallback callback)
    {
        if (callback == null)
        {
            Logger.error(TAG, 1, "getContentByFileName jsCallBack is null");
            return;
        }
        Logger.debug(TAG, 1, "getContentByFileName buzId:" +
                     buzId + " itemId:" + itemId + " zipName:" + zipName + " fileName:" + fileName);
        final NoahSourceInfo info = new NoahSourceInfo();
        info.bizId = buzId;
        info.itemId = itemId;
        info.name = zipName;
        final String dirPath = info.getDirPath();
        final String filePath = dirPath + fileName;
        if (!isInsideDir(dirPath, new File(filePath)))
        {
            Logger.error(TAG, 1, "getContentByFileName invalid fileName:" + fileName);
            Map<String, Object> result = new HashMap<>();
            result.put("retCode", -2);
            result.put("msg", "文件不存在");
            callback.invoke(result);
            return;
        }
        final File file = new File(filePath);
        if (file.exists())
        {
            // The read runs as a TaskExecutor task, and the callback is invoked from that task
            // rather than from the calling thread.
            TaskExecutor.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if(Logger.isDebugEnabled())
                            Logger.debug(TAG, 2, "getContentByFileName file exsit.");
                        String content = FileUtils.readTextFile(file);
                        Map<String, Object> result = new HashMap<>();
                        result.put("retCode", 0);
                        result.put("content", content);
                        result.put("version", ContentUpdateHandler.getInstance().getLocalVersion(buzId, itemId, zipName));
                        callback.invoke(result);
                        // The check starts only after the answer was sent, with request id 0 and
                        // no listener. Anything it downloads reaches JS only on a later read.
                        if (forceCheck)
                        {
                            ContentUpdateHandler.getInstance().checkContentUpdate(buzId, itemId, zipName, 0, false);
                        }
                    } catch (Exception e)
                    {
                        Logger.error(TAG, 1, e);
                        Map<String, Object> result = new HashMap<>();
                        result.put("retCode", -1);
                        result.put("msg", e.getLocalizedMessage());
                        callback.invoke(result);
                    }
                }
            });
        }
        else
        {
            Logger.info(TAG, 1, "getContentByFileName file no exsit. addChecListener check again");
            // The listener id is the plain info hash; unlike updateContentByFileName, no time
            // value is added.
            final int requestId = info.hashCode();
            ContentUpdateHandler.getInstance().addCheckListener(requestId, new ContentUpdateHandler.ContentCheckListener()
            {
                @Override
                public void onCheckResult(boolean success, boolean isNoUpdate, NoahSourceInfo info)
                {
                    Logger.debug(TAG, 1, "getContentByFileName onCheckFinish success:" + success);
                    // A failed check answers retCode -2 without looking at the disk.
                    if (success)
                    {
                        try
                        {
                            File file = new File(filePath);
                            if (file.exists())
                            {
                                String content = FileUtils.readTextFile(file);
                                Map<String, Object> result = new HashMap<>();
                                result.put("retCode", 0);
                                result.put("content", content);
                                result.put("version", ContentUpdateHandler.getInstance().getLocalVersion(buzId, itemId, zipName));
                                callback.invoke(result);
                            }
                            else
                            {
                                Map<String, Object> result = new HashMap<>();
                                result.put("retCode", -2);
                                result.put("msg", "文件不存在");
                                callback.invoke(result);
                            }
                        } catch (Exception e)
                        {
                            Logger.error(TAG, 1, e);
                            Map<String, Object> result = new HashMap<>();
                            result.put("retCode", -1);
                            result.put("msg", e.getLocalizedMessage());
                            callback.invoke(result);
                        }
                    }
                    else
                    {
                        Map<String, Object> result = new HashMap<>();
                        result.put("retCode", -2);
                        result.put("msg", "资源更新失败");
                        callback.invoke(result);
                    }
                }
            });
            // The check is forced here because the file is missing, whatever forceCheck the caller
            // passed.
            ContentUpdateHandler.getInstance().checkContentUpdate(buzId, itemId, zipName, requestId, true);
        }
    }

    /**
     * Resolves both paths to canonical form, which collapses . and .. segments and follows
     * symlinks. It then requires the target to start with the base plus a separator. With dirPath
     * /data/pkg, the name a.json passes and ../x.json resolves to /data/x.json and fails.
     * /data/pkg2/a.json also fails because of the added separator, and the directory itself fails
     * too. Any exception counts as outside.
     */
    private static boolean isInsideDir(String dirPath, File file)
    {
        try
        {
            // A null dirPath becomes the empty path, which canonicalizes to the current working
            // directory.
            String base = new File(dirPath == null ? "" : dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is not added when base already ends with one, so a root base such as /
            // does not become //.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns the version to JS synchronously, off the UI thread. The lookup is left entirely to
     * ContentUpdateHandler.getLocalVersion.
     */
    @JSMethod(uiThread = false)
    public int getLocalRscVersion(final int buzId, final long itemId, final String zipName)
    {
        int version = ContentUpdateHandler.getInstance().getLocalVersion(buzId, itemId, zipName);
        Logger.debug(TAG, 1, "getLocalRscVersion buzId:" + buzId + " itemId:" + itemId + " zipName:" + zipName + " version:" + version);
        return version;
    }
}
