/*
 * Saves captured JPEG bytes as a file and as a media-store row, on one background HandlerThread
 * that is created lazily and shared through a process-wide singleton. saveImage counts the picture
 * as pending, tells the listener that saving began, and posts write to the worker. When write
 * returns, the count drops and both listener callbacks are posted to the main thread. start and
 * stop guard the thread under the instance lock, and a stopped manager starts a new thread on its
 * next save; a failed write reaches the listener as a null URI.
 */
package com.tencent.kapu.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;

import com.tencent.kapu.camera.exif.ExifData;
import com.tencent.kapu.camera.util.CameraLog;
import com.tencent.kapu.camera.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the camera's pictures on a worker thread: the JPEG goes to DCIM/Camera and into the media
 * store, and the listener hears the new URI on the main thread.
 */
public class CameraManager {

    private static final String TAG = "CameraManager";
    /**
     * Upper bound checked by isSaveQueueFull; saveImage itself never consults it, so the limit
     * holds only where callers ask first.
     */
    private static final int MAX_QUEUE = 3;
    private static CameraManager instance;

    /**
     * Bound to the main looper, so every listener callback that follows a save runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread thread;
    private Handler saveHandler;
    /**
     * Saves posted but not yet finished; it changes only under this instance's lock, in saveImage
     * on the caller's thread and on the worker after write.
     */
    private int pending;

    public interface MediaSavedListener {
        void onMediaSaved(Uri uri);

        void onSaveStateChanged(boolean isSaving);
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * A second call while the thread runs does nothing.
     */
    public synchronized void start() {
        if (thread == null) {
            thread = new HandlerThread("camera-save");
            thread.start();
            saveHandler = new Handler(thread.getLooper());
        }
    }

    /** Pictures still queued are saved before the thread ends. */
    public synchronized void stop() {
        if (thread != null) {
            // quitSafely still runs messages already posted, so queued saves finish; clearing both
            // fields lets the next start or saveImage create a fresh thread.
            thread.quitSafely();
            thread = null;
            saveHandler = null;
        }
    }

    public void release() {
        stop();
    }

    /**
     * With MAX_QUEUE at 3, true once three saves are posted and not yet finished.
     */
    public synchronized boolean isSaveQueueFull() {
        return pending >= MAX_QUEUE;
    }

    public void saveImage(final byte[] jpeg, final String title, final long date, final Location location,
                          final int width, final int height, final int orientation, final ExifData exif,
                          final MediaSavedListener listener, final ContentResolver resolver) {
        // One lock covers both the lazy start and the counter, so two callers cannot both create a
        // thread.
        synchronized (this) {
            if (saveHandler == null) {
                start();
            }
            pending++;
        }
        // Called on the caller's thread before the work is posted; the matching false comes later
        // from the main thread.
        listener.onSaveStateChanged(true);
        saveHandler.post(new Runnable() {
            @Override
            public void run() {
                final Uri uri = write(jpeg, title, date, location, width, height, orientation, resolver);
                synchronized (CameraManager.this) {
                    pending--;
                }
                // The count drops before the callbacks are queued, so isSaveQueueFull can already
                // be false when the listener hears of the save.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSaveStateChanged(false);
                        listener.onMediaSaved(uri);
                    }
                });
            }
        });
    }

    private Uri write(byte[] jpeg, String title, long date, Location location, int width, int height,
                      int orientation, ContentResolver resolver) {
        // The file name is the title plus ".jpg"; FileOutputStream replaces an existing file of
        // that name.
        File file = new File(StorageUtil.getCameraDir(), title + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            CameraLog.error(TAG, "save picture failed: " + e);
            // No media-store row is made when the bytes could not be written, and the listener
            // receives null.
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.SIZE, jpeg.length);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        // Without a location, the latitude and longitude columns are left out of the row.
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        try {
            // Returns the new row's URI; any exception from the resolver is logged and turned into
            // null, the same result as a failed file write.
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            CameraLog.error(TAG, "insert picture failed: " + e);
            return null;
        }
    }
}
