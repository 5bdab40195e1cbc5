/*
 * Keeps one process-wide scanner that reads media records through MediaDatabase and loads video
 * durations in the background. getInstance builds it once from the first Context, caching the
 * database, the external storage path and the already stored paths. getMediaCount and getMediaList
 * query the database only while external storage is mounted. loadDuration queues a retriever task
 * on TaskExecutor that reports to a listener and then writes the duration back through this
 * singleton's database.
 */
package com.tencent.kapu.activity.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.FileObserver;

import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoScanner {
    private static PhotoScanner instance;

    private static AtomicBoolean ready = new AtomicBoolean(false);
    public static AtomicBoolean busy = new AtomicBoolean(false);

    private MediaDatabase database;
    private HashSet<String> storedPaths;

    private HashSet<FileObserver> observers = new HashSet<>();

    private HashSet<String> paths = new HashSet<>();

    private String storagePath = null;


    private PhotoScanner() {

    }

    /**
     * Reached only from getInstance. database may stay null, and the query methods then return 0
     * or null.
     */
    private PhotoScanner(Context context) {

        this.database = MediaDatabase.getInstance(context);

        File sdDir = Environment.getExternalStorageDirectory();
        if (sdDir != null) {
            this.storagePath = sdDir.getAbsolutePath();
        }

        if (this.database != null) {
            this.storedPaths = this.database.loadStoredPaths();
        }
    }

    /**
     * Locks on the class, so concurrent first calls create only one instance; the context passed
     * on later calls is ignored.
     */
    public static synchronized PhotoScanner getInstance(Context context) {

        if (instance == null) {
            instance = new PhotoScanner(context);
        }

        return instance;
    }

    public synchronized int getMediaCount() {
        if (this.database == null) {
            return 0;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return 0;
        }

        return this.database.getCount();
    }

    public synchronized ArrayList<PhotoItem> getMediaList(boolean showThumb,
                                                              int limit) {

        ArrayList<PhotoItem> list = null;

        if (this.database == null) {
            return list;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return null;
        }

        String str = null;
        // -1 means no limit and is passed as null; any other value goes as decimal text, so 20
        // becomes "20".
        if (limit != -1) {
            str = String.valueOf(limit);
        }

        if (!showThumb) {
            list = this.database.queryMediaDetails(str);
        } else {
            list = this.database.queryMedia(str);
        }

        return list;
    }



    /**
     * MediaMetadataRetriever became public API at level 10.
     */
    @TargetApi(10)
    public void loadDuration(final DurationListener listener,
                             LocalMediaInfo item, final int index) {
        // Weak references let the item and listener be collected while the task waits in the
        // queue; if either is gone when it runs, nothing is done.
        final WeakReference<LocalMediaInfo> weakInfo = new WeakReference<LocalMediaInfo>(
                item);
        final WeakReference<DurationListener> weakListener = new WeakReference<DurationListener>(
                listener);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                LocalMediaInfo info = null;
                DurationListener dl = null;
                MediaMetadataRetriever retriever = null;
                try {
                    info = weakInfo.get();
                    dl = weakListener.get();
                    if (info != null && dl != null) {

                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(info.path);
                        String metadata = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                        // A missing duration gives null here and Long.parseLong throws. The catch
                        // below turns that into a debug log, with no callback.
                        info.mDuration = Long.parseLong(metadata);

                        // The listener is called on the executor's thread and before the database
                        // write, so a failed update does not undo the callback.
                        dl.onDurationLoaded(index, info);

                        // Save duration into database.
                        PhotoScanner scanner = PhotoScanner
                                .getInstance(BaseApplication.getContext());
                        scanner.database.updateDuration(info.path, info.mDuration);
                    }
                } catch (Exception e) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("MediaScanner", 2,
                                "queryMediaInfoDuration() error=" + e.getMessage());
                    }
                } finally {
                    // release runs whether extraction succeeded or not, and its IOException is
                    // ignored.
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (java.io.IOException ignored) {
                        }
                    }
                }
            }
        };

        TaskExecutor.getInstance().execute(task);
    }


    /**
     * position echoes the index given to loadDuration, so the caller can find the row to refresh.
     */
    public interface DurationListener {
        public void onDurationLoaded(int position, LocalMediaInfo info);
    }
}
