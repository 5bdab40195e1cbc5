/*
 * Keeps a SQLite table of media paths, each with a duration and a time of the last write. There is
 * one process-wide instance, built on the application context. Every public method is synchronized
 * on that instance, so reads and writes from different threads never overlap. updateDuration
 * inserts or replaces a row. The query methods return rows newest-write first as PhotoItem
 * objects.
 */
package com.tencent.kapu.activity.photo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.common.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The picker's own store of media it has measured: each path with the video duration that
 * PhotoScanner read for it, so a duration is read once.
 */
public class MediaDatabase extends SQLiteOpenHelper {

    private static final String TAG = "MediaDatabase";
    private static MediaDatabase instance;

    private MediaDatabase(Context context) {
        super(context, "media_scanner.db", null, 1);
    }

    /**
     * The first call with a non-null context creates the instance. A call with null before that
     * returns null, and later calls ignore their context.
     */
    public static synchronized MediaDatabase getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new MediaDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so each path has at most one row. The key is what lets the
        // REPLACE in updateDuration overwrite a row instead of adding one.
        db.execSQL("CREATE TABLE media (path TEXT PRIMARY KEY, duration INTEGER NOT NULL DEFAULT 0, "
                + "modified INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns every stored path. If the query throws a RuntimeException, the error is logged and
     * the paths read so far are returned, possibly none.
     */
    public synchronized HashSet<String> loadStoredPaths() {
        HashSet<String> paths = new HashSet<>();
        try (Cursor cursor = getReadableDatabase().query("media", new String[]{"path"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            Logger.exception(TAG, 1, e, "loadStoredPaths");
        }
        return paths;
    }

    public synchronized int getCount() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM media", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The paths, newest first; limit is the row count as text, or null for all rows. */
    public synchronized ArrayList<PhotoItem> queryMedia(String limit) {
        return query(new String[]{"path"}, limit);
    }

    /** Like queryMedia, with each row's duration. */
    public synchronized ArrayList<PhotoItem> queryMediaDetails(String limit) {
        return query(new String[]{"path", "duration"}, limit);
    }

    /**
     * columns always starts with path. When it has a second column, that column is read as the
     * duration; otherwise duration stays 0.
     */
    private ArrayList<PhotoItem> query(String[] columns, String limit) {
        ArrayList<PhotoItem> items = new ArrayList<>();
        // Rows are ordered by modified, the write time set in updateDuration, not the file's own
        // date. limit is SQL text such as "20".
        try (Cursor cursor = getReadableDatabase().query("media", columns, null, null, null, null, "modified DESC", limit)) {
            while (cursor.moveToNext()) {
                PhotoItem item = new PhotoItem();
                item.path = cursor.getString(0);
                if (columns.length > 1) {
                    item.duration = cursor.getLong(1);
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Writes the row, or replaces the existing row for this path, and stamps modified with the
     * current time in milliseconds. That makes this path come first in the next query.
     */
    public synchronized void updateDuration(String path, long duration) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("duration", duration);
        values.put("modified", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("media", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
