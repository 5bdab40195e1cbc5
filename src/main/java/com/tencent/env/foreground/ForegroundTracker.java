/*
 * Watches the shared image store while attached and posts a ScreenShotEvent on the default
 * EventBus when the newest image looks like a screenshot added a moment ago. attach registers one
 * content observer, kept as a field so that detach can unregister the same instance. Each change
 * notification arrives on the main looper and runs checkLatestImage, which reads only the newest
 * row by date added. The single instance keeps the attached context and the last posted path, so
 * repeated notifications for one file post one event.
 */
package com.tencent.env.foreground;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.tencent.common.log.Logger;
import com.tencent.kapu.event.ScreenShotEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * While attached, watches the device's images for new screenshots and posts a ScreenShotEvent
 * with the file of each one taken in the last seconds.
 */
public class ForegroundTracker {

    private static final String TAG = "ForegroundTracker";
    /**
     * Compared with DATE_ADDED, which the media store keeps in seconds; a row added at 1000 still
     * counts when now is 1010.
     */
    private static final long RECENT_SECONDS = 10;

    private static final ForegroundTracker INSTANCE = new ForegroundTracker();

    private Context attachedContext;
    private String lastPath;

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            checkLatestImage();
        }
    };

    public static ForegroundTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(Context context) {
        // A second attach while already attached does nothing, so the observer is never registered
        // twice.
        if (context == null || attachedContext != null) {
            return;
        }
        // The application context is held rather than the given one, so the singleton does not
        // retain a shorter-lived context.
        attachedContext = context.getApplicationContext();
        try {
            attachedContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (Exception e) {
            Logger.error(TAG, 1, "attach error:" + e);
            // Clearing the context after a failed registration lets a later attach try again, and
            // keeps checkLatestImage returning early meanwhile.
            attachedContext = null;
        }
    }

    public synchronized void detach(Context context) {
        if (attachedContext == null) {
            return;
        }
        attachedContext.getContentResolver().unregisterContentObserver(observer);
        attachedContext = null;
    }

    void checkLatestImage() {
        // Read once into a local, so a detach during the query cannot turn the reference null
        // halfway through.
        Context context = attachedContext;
        if (context == null) {
            return;
        }
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            long now = System.currentTimeMillis() / 1000;
            // The path must contain "screenshot" in any letter case, be at most RECENT_SECONDS old
            // and differ from the last posted path; a row added at 1000 and checked at 1012 is 12
            // seconds old and posts nothing.
            if (path != null && path.toLowerCase(Locale.US).contains("screenshot")
                    && now - added <= RECENT_SECONDS && !path.equals(lastPath)) {
                lastPath = path;
                EventBus.getDefault().post(new ScreenShotEvent(path));
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "checkLatestImage error:" + e);
        }
    }
}
