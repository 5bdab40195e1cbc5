/*
 * An in-memory ContentProvider registered under the "media" authority, so MediaStore content URIs
 * resolved in a Robolectric test reach it. Rows are kept per table in insertion order; insert
 * appends, query projects the requested columns and can filter by bucket, and delete and update
 * change nothing.
 */
package com.tencent.kapu.activity.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's media store for tests: rows put in with insert, read back by query. */
public class FakeMediaStore extends ContentProvider {

    /**
     * Image and video rows are held separately; table picks one by the URI's path.
     */
    private final List<ContentValues> images = new ArrayList<>();
    private final List<ContentValues> videos = new ArrayList<>();

    public static FakeMediaStore register() {
        ProviderInfo info = new ProviderInfo();
        // "media" is the authority of the MediaStore content URIs, so inserts and queries on them
        // are routed here.
        info.authority = "media";
        return Robolectric.buildContentProvider(FakeMediaStore.class).create(info).get();
    }

    private List<ContentValues> table(Uri uri) {
        // Any path containing "/video/" goes to the video list, every other path to the image
        // list.
        return uri.getPath().contains("/video/") ? videos : images;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : table(uri)) {
            // The selection text is never parsed: any non-null selection is treated as a bucket_id
            // filter on args[0].
            if (selection != null && !row.getAsString("bucket_id").equals(args[0])) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A projected column the row lacks comes back as null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        table(uri).add(values);
        // The returned id is the list size after the append, so the first insert into a table
        // yields ".../1".
        return Uri.withAppendedPath(uri, String.valueOf(table(uri).size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
