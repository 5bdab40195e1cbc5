/*
 * Moves a resource's files from the old storage layout into a folder of their own, on a background
 * executor, so that overlapping requests for the same resource share one migration and all learn
 * its result. requestUpdate builds a key from the item's type and id, registers the callback, and
 * starts a task only if none is pending for that key. The task copies the root's contents, minus
 * the two temp folders, into a staging folder, renames that to the item's folder name and checks
 * the destination. finishUpdate then clears the pending entry and hands the result to each
 * registered callback, under the same lock.
 */
package com.tencent.rscdata;

import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.util.FileUtils;
import com.tencent.kapu.managers.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class RscStorageStructureUpdater {
    /**
     * Holds the keys of resources whose migration is queued or running; while a key is present, no
     * second task starts for it.
     */
    protected static ConcurrentHashMap<String,KapuRscItem> pendingUpdates = new ConcurrentHashMap<>();
    /**
     * Callbacks waiting on each key; the list is dropped once results are delivered, so a later
     * request starts a fresh migration.
     */
    protected static ConcurrentHashMap<String,ArrayList<UpdateCallback>> pendingCallbacks = new ConcurrentHashMap<>();
    /**
     * Guards both maps together, so registering a callback and removing a finished key cannot
     * interleave and a callback is never added to a list that was already dispatched.
     */
    protected static Object updateLock = new Object();

    interface UpdateCallback {
        public void onFinished(boolean isSucceeded);
    }

    /**
     * A null item is ignored without calling the callback; a null callback still starts the
     * migration if none is pending.
     */
    public static void requestUpdate(KapuRscItem kapuRscItem, UpdateCallback callback) {
        if (kapuRscItem == null) {
            return;
        }
        // For example, type 2 and id 15 give the key "2_15", shared by every request for that
        // resource.
        final String key = kapuRscItem.mResType + "_" + kapuRscItem.mId;
        synchronized (updateLock) {
            if (callback != null) {
                if (pendingCallbacks.containsKey(key)) {
                    ArrayList<UpdateCallback> callbackList = pendingCallbacks.get(key);
                    // The same callback instance is registered only once per key, so it is
                    // notified once even if requested twice.
                    if (callbackList != null && !callbackList.contains(callback)) {
                        callbackList.add(callback);
                    }
                } else {
                    ArrayList<UpdateCallback> callbackList = new ArrayList<UpdateCallback>();
                    callbackList.add(callback);
                    pendingCallbacks.put(key, callbackList);
                }
            }

            // only one update task per resource; later requests just wait for its callbacks
            if (!pendingUpdates.containsKey(key)) {
                final KapuRscItem item = kapuRscItem;
                pendingUpdates.put(key, item);
                runStorageUpdate(key, item);
            }

        }
    }

    private static void runStorageUpdate(final String key, final KapuRscItem item) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Logger.log("UpdateRscStorageStructureManager",1,"execUpdateRscStorageStructure type:" + item.mResType + " id:" + item.mId);
                // Already in the new layout counts as success with nothing copied; with no
                // old-layout file there is nothing to migrate, so it fails.
                if (item.isDstFileExist()) {
                    Logger.log("UpdateRscStorageStructureManager",1,"execUpdateRscStorageStructure type:" + item.mResType + " id:" + item.mId + " isDstFileExist");
                    finishUpdate(key, true);
                    return;
                } else if (!item.isOldStorageStructureDstFileExist()) {
                    Logger.log("UpdateRscStorageStructureManager",1,"execUpdateRscStorageStructure type:" + item.mResType + " id:" + item.mId + " OldStorageStructureDstFile Not Exist");
                    finishUpdate(key, false);
                    return;
                }

                try {
                    // listFiles returns null when the root is not a readable directory, which is
                    // treated as a failure.
                    File[] fileList = new File(item.getRscRootPath()).listFiles();
                    if (fileList == null) {
                        Logger.log("UpdateRscStorageStructureManager",1,"execUpdateRscStorageStructure type:" + item.mResType + " id:" + item.mId + " fileList empty");
                        finishUpdate(key, false);
                        return;
                    }

                    ArrayList<File> srcFileList = new ArrayList<File>();

                    // collect everything in the root except the temp folders
                    for (int i=0; i<fileList.length; i++)
                    {
                        if (fileList[i] == null) {
                            continue;
                        }
                        if (fileList[i].isDirectory()) {
                            // Skipping updateTemp keeps the staging folder from being copied into
                            // itself.
                            if (!("updateTemp").equals(fileList[i].getName()) && !"downloadTemp".equals(fileList[i].getName())) {
                                srcFileList.add(fileList[i]);
                            }
                            continue;
                        }

                        srcFileList.add(fileList[i]);
                    }

                    // Leftovers from an earlier attempt are wiped so the copy starts from an empty
                    // staging folder.
                    File tmpUpdateFile = new File(item.getRscRootPath(), "updateTemp");
                    if (tmpUpdateFile.exists()) {
                        FileUtils.deleteFolder(tmpUpdateFile);
                    }
                    tmpUpdateFile.mkdirs();

                    int ret = FileUtils.copyFilesToDir(srcFileList, tmpUpdateFile.getAbsolutePath() + "/", false);
                    Logger.log("UpdateRscStorageStructureManager",1,"execUpdateRscStorageStructure type:" + item.mResType + " id:" + item.mId + " copyFiles ret:" + ret);
                    if (ret == 0) {
                        // The rename result is mapped to 0 or 1 so that the same success test as
                        // the copy applies.
                        ret = tmpUpdateFile.renameTo(new File(item.getRscRootPath(), item.getRscFolderName())) == true ? 0 : 1;
                        if (ret == 0) {
                            boolean isDstFileExist = item.isDstFileExist();
                            Logger.log("UpdateRscStorageStructureManager", 1, "execUpdateRscStorageStructure type:" + item.mResType + " id:" + item.mId + " checkDstFileExist:" + isDstFileExist);
                            // Success needs the destination check to pass; the originals are not
                            // deleted now but queued for deletion on the next app start.
                            if (isDstFileExist) {
                                finishUpdate(key, true);
                                FileManager.getInstance().deleteFilesWhenNextAppStart(srcFileList);
                                return;
                            }
                        }
                    }

                    // Any failure after staging removes both the staging and target folders,
                    // leaving the old files in place so a later request can retry.
                    FileUtils.deleteFolder(new File(item.getRscRootPath(), "updateTemp"));
                    FileUtils.deleteFolder(new File(item.getRscRootPath(), item.getRscFolderName()));

                } catch (Throwable error) {
                    Logger.log("UpdateRscStorageStructureManager",1,"execUpdateRscStorageStructure type:" + item.mResType + " id:" + item.mId + " eror:" + error);
                }

                finishUpdate(key, false);
            }

        });
    }

    /**
     * Callbacks run in registration order on the worker thread while holding updateLock, so other
     * requestUpdate calls wait until every callback returns.
     */
    protected static void finishUpdate(String key, boolean updateResult) {
        synchronized (updateLock) {
            pendingUpdates.remove(key);
            ArrayList<UpdateCallback> callbackList = pendingCallbacks.get(key);
            if (callbackList != null) {
                for (int i=0; i<callbackList.size(); i++) {
                    callbackList.get(i).onFinished(updateResult);
                }
            }
            pendingCallbacks.remove(key);
        }
    }
}
