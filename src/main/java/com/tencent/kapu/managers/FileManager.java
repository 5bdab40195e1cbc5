/*
 * Collects paths to delete on the next launch. Each launch gets a new record file, named by a
 * counter kept in prefs, and requested paths are appended to it one per line on a dedicated
 * handler thread. scheduleCleanup empties the Unity temp folder and screenshots right away, then 8
 * s later deletes every path listed in earlier launches' records, along with those records. The
 * current launch's record is skipped by matching its name against fileIndex, so only a later
 * launch consumes it.
 */
package com.tencent.kapu.managers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.log.LogFileWriter;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.util.FileUtils;
import com.tencent.util.PermissionPrefs;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 用于记录应用所有生成不需要归档的数据文件，应用启动时可以删除所有的文件
 */
public class FileManager {

    /**
     * Interface fields are implicitly static final, so the instance is built on first access
     * through getInstance.
     */
    protected interface FileManagerHolder {
        FileManager instance = new FileManager();
    }

    public static FileManager getInstance() {
        return FileManagerHolder.instance;
    }

    private int fileIndex;
    protected WriteHandler handler;
    private BufferedWriter writer;

    private FileManager() {
        // Each construction bumps the saved counter; e.g. a stored 4 makes this launch record into
        // fmClearDir + "5" and saves 5.
        fileIndex =
                (Integer) PermissionPrefs.get("key_file_manager_create_count", 0) + 1;
        PermissionPrefs.put("key_file_manager_create_count", fileIndex);
        // All record writes run on this one thread, in the order they are queued.
        HandlerThread handlerThread = new HandlerThread("logWriteThread");
        handlerThread.start();
        handler = new WriteHandler(handlerThread.getLooper());

        // Queues the opening of the record file; obj is null, so the fall-through write does
        // nothing.
        handler.sendEmptyMessage(1);
    }

    protected void openWriteFile() {
        try {
            // The skip by name in deleteFilesFromLastAppStart matches only if fmClearDir ends with
            // a separator, so that the record file's name is the index alone.
            File file = new File(StoragePaths.fmClearDir + fileIndex);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new BufferedWriter(new LogFileWriter(file, true), 8192);
        } catch (Throwable e) {
            Logger.info("FileManager", 1, "initWriteFile ", e);
        }
    }

    protected void deleteUnityTmpFiles() {
        Logger.info("FileManager", 1, "deleteUnityTmpFiles");
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Logger.info("FileManager", 1, "deleteUnityTmpFiles start");
                String unitySandboxRootPath = ProfileNavigator.getUnitySandboxRootPath();
                if (TextUtils.isEmpty(unitySandboxRootPath)) {
                    Logger.info("FileManager", 1, "deleteUnityTmpFiles unitySandboxRootPath is empty");
                    return;
                }

                File fileUnitySandboxRoot = new File(unitySandboxRootPath);
                // A missing root is only logged; the clear below still runs, and listFiles then
                // returns null, so nothing else is deleted.
                if (!fileUnitySandboxRoot.exists()) {
                    Logger.info("FileManager", 1, "deleteUnityTmpFiles fileUnitySandboxRoot not exists");
                }
                // Empties unity_tmp under the sandbox root; after it, only top-level files whose
                // names start with ScreenShot_ are removed.
                FileUtils.clearFolder(new File(unitySandboxRootPath, "unity_tmp"), false);

                try {
                    File[] files = fileUnitySandboxRoot.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isFile()) {
                                if (file.getName().startsWith("ScreenShot_")) {
                                    try {
                                        file.delete();
                                    } catch (Throwable ex) {
                                        Logger.error("FileManager", 1, "deleteUnityTmpFiles delete file e:" + ex);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable ex) {
                    Logger.error("FileManager", 1, "deleteUnityTmpFiles e:" + ex);
                }
            }
        });
    }

    protected void deleteFilesFromLastAppStart() {
        Logger.info("FileManager", 1, "deleteFilesFromLastAppStart");
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Logger.info("FileManager", 1, "deleteFilesFromLastAppStart start");

                try {
                    File file = new File(StoragePaths.fmClearDir);
                    if (file.exists()) {
                        File[] filelist = file.listFiles();
                        if (filelist != null) {
                            for (File carFile : filelist) {
                                if (!carFile.getName().equals(String.valueOf(fileIndex))) {// 跳过本次启动的记录文件
                                    if (carFile.isFile()) {
                                        Logger.info("FileManager", 1, "deleteFilesFromLastAppStart records file:" + carFile.getAbsolutePath());
                                        deleteListedPaths(carFile);
                                    }
                                }
                            }
                        } else {
                            Logger.info("FileManager", 1, "deleteFilesFromLastAppStart fileList empty");
                        }
                    }
                } catch (Throwable tr) {
                    Logger.error("FileManager", 1, "deleteFilesFromLastAppStart error ", tr);
                }
                Logger.info("FileManager", 1, "deleteFilesFromLastAppStart end");

            }
        });
    }


    /**
     * Each non-empty line of the record is a path: folders go through deleteFolder, anything else
     * through deleteFile. The record itself is deleted last, even when it is empty.
     */
    protected void deleteListedPaths(File targetFile) {
        if (targetFile == null) {
            return;
        }
        String str = FileUtils.readFileAsString(targetFile);
        if (!TextUtils.isEmpty(str)) {
            String[] list = str.split("\n");
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (!TextUtils.isEmpty(list[i])) {
                        File f = new File(list[i]);
                        if (Logger.isDebugEnabled()) {
                            Logger.info("FileManager", 1, "deleteFilesFromLastAppStart delete path:" + list[i] + " isDirectory:" + f.isDirectory());
                        }
                        if (f.isDirectory()) {
                            FileUtils.deleteFolder(f);
                        } else {
                            FileUtils.deleteFile(list[i]);
                        }
                    }
                }
            }
        }
        FileUtils.deleteFile(targetFile.getAbsolutePath());
    }

    /**
     * 删除一个文件，不确定是什么类型
     */
    public void deleteFileWhenNextAppStart(File file) {
        if (file == null) {
            return;
        }
        List<File> files = new ArrayList<File>();
        files.add(file);
        deleteFilesWhenNextAppStart(files);
    }

    /**
     * 删除一组文件或者文件夹
     */
    public void deleteFilesWhenNextAppStart(List<File> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        // Null entries are skipped and the rest become absolute paths, so the record does not
        // depend on the working directory.
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                paths.add(list.get(i).getAbsolutePath());
            }
        }
        if (paths.size() > 0) {
            // Message 1 opens the record if needed and falls through to the write, so the paths
            // are written on the handler thread in queue order.
            handler.sendMessage(handler.obtainMessage(1, paths));
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("FileManager", 3, "deleteFilesWhenNextAppStart paths:" + paths);
        }
    }

    /**
     * 次进程起来时删除此文件夹
     */
    public void clearFolderWhenNextAppStart(String path, ArrayList<String> exceptPathElems) {
        // Queues every direct child of the folder except those whose names, not paths, are in
        // exceptPathElems; the folder itself is kept. A non-folder path queues nothing. A null
        // exclusion list with a non-empty folder throws inside the try and is only logged at
        // develop level.
        try {
            ArrayList<String> files = new ArrayList<String>();
            File dirFile = new File(path);
            if (dirFile.isDirectory()) {
                File[] files2 = dirFile.listFiles();
                if (files2 != null) {
                    for (File tempFile : files2) {
                        if (!exceptPathElems.contains(tempFile.getName())) {
                            files.add(tempFile.getAbsolutePath());
                        }
                    }
                }
            }
            if (files.size() > 0) {
                handler.sendMessage(handler.obtainMessage(1, files));
            }
        } catch (Throwable e) {
            if (Logger.isDevelopLevel()) {
                Logger.info("FileManager", 2, "clearFolder e:" + e.getMessage());
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("FileManager", 3, "clearFolderWhenNextAppStart folderPath:" + path);
            Logger.info("FileManager", 3, "clearFolderWhenNextAppStart keepFileNames:" + exceptPathElems);
        }
    }


    /**
     * Writes one path per line and flushes after each batch, so the lines leave the 8192-char
     * buffer at once.
     */
    protected void writeToFile(List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            return;
        }
        try {
            BufferedWriter writer = this.writer;
            if (writer == null) {
                return;
            }
            for (int i = 0; i < paths.size(); i++) {
                writer.write(paths.get(i));
                writer.write('\n');
            }
            writer.flush();
        } catch (Throwable tr) {
            Logger.error("FileManager", 1, "writeToFile Exeption", tr);
        }
    }

    class WriteHandler extends Handler {

        public WriteHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No break: case 1 opens the writer when missing and then runs case 2's write of
                // msg.obj.
                case 1: {
                    if (writer == null) {
                        openWriteFile();
                    }
                }
                case 2: {
                    List<String> paths = (List<String>) msg.obj;
                    writeToFile(paths);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Unity files are cleared at once on the executor, while the record-based deletion waits 8000
     * ms.
     */
    public void scheduleCleanup() {
        //UnitySDK单独处理
        deleteUnityTmpFiles();
        //其他 延时8秒
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                FileManager.this.deleteFilesFromLastAppStart();

            }
        }, 8000);
    }

}
