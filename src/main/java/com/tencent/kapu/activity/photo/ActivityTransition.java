/*
 * Static helpers and shared state for the media picker. queryAlbums builds the album list and
 * queryMediaList the items of one album; both query MediaStore's external image and video tables
 * and turn each row into a LocalMediaInfo through read. getMediaInfo does the same for a single
 * uri. The public static maps and the last* fields hold state shared by every picker screen in the
 * process, and nothing in this class writes them. getItemType decides between picture and video
 * from a mime type or a file extension.
 */
package com.tencent.kapu.activity.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.tencent.common.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures and videos from MediaStore for the picker, and keeps the picker's
 * state between its screens: the last album counts, which album each selected path came from,
 * and the last camera return. Item type 0 is a picture, 1 a video.
 */
public class ActivityTransition {

    private static final String TAG = "ActivityTransition";
    /**
     * queryMediaList treats this id as "no bucket filter", and queryAlbums gives it to the album
     * that counts every item.
     */
    public static final String RECENT_ALBUM_ID = "$RecentAlbumId";

    /**
     * Lists the two item types: 0 for a picture and 1 for a video, in that order.
     */
    public static final List<Integer> viewTypes = Arrays.asList(0, 1);

    /**
     * Static fields last as long as the process, so state left by one picker session is still
     * there in the next unless it is cleared.
     */
    public static final HashMap<String, Integer> lastCounts = new HashMap<>();
    public static final HashMap<String, Pair<String, String>> pathAlbumInfo = new HashMap<>();
    public static final HashMap<String, LinkedHashMap<String, Integer>> albumPositions = new HashMap<>();
    public static long lastTime;
    public static String lastPath;
    public static String lastAlbumId;
    public static String lastAlbumName;

    /**
     * Images read the orientation column and videos the duration column. read looks every optional
     * column up by name, so the one missing from a projection reads as 0.
     */
    private static final String[] IMAGE_COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.Images.ImageColumns.ORIENTATION};
    private static final String[] VIDEO_COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.Video.VideoColumns.DURATION};

    public static int getItemType(LocalMediaInfo info) {
        // Only a mime type that starts with "video" gives 1; a null info or a null mime type
        // counts as a picture.
        return info != null && info.mMimeType != null && info.mMimeType.startsWith("video") ? 1 : 0;
    }

    public static int getItemType(String path) {
        // The extension is lowercased before the lookup, so "clip.MP4" gives "mp4", the mime type
        // "video/mp4" and type 1. An unknown extension gives no mime type and type 0.
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return mime != null && mime.startsWith("video") ? 1 : 0;
    }

    public static int getMediaType(LocalMediaInfo info) {
        return getItemType(info);
    }

    public static String getThumbUrl(LocalMediaInfo info) {
        return info.path;
    }

    public static String getMediaUrl(LocalMediaInfo info) {
        return info.path;
    }

    /** Plays the picker's page transition as an activity finishes or starts. */
    public static void apply(Activity activity, boolean exit, boolean slide) {
        // Takes effect only right after startActivity or finish. On exit both screens fade. On
        // entry the new screen slides in from the left when slide is set and fades in otherwise,
        // while the old screen fades out.
        if (exit) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.overridePendingTransition(slide ? android.R.anim.slide_in_left : android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    public static void overrideTransition(Activity activity, boolean exit, boolean slide) {
        apply(activity, exit, slide);
    }

    /**
     * The items of one album (all albums for RECENT_ALBUM_ID), newest first, at most limit of them
     * (-1: no limit). Videos longer than filterVideoDurationLimit ms are left out.
     */
    public static List<LocalMediaInfo> queryMediaList(Context context, String albumId, String albumName, int limit,
                                                      PhotoMediaType type, long filterVideoDurationLimit) {
        List<LocalMediaInfo> list = new ArrayList<>();
        String selection = null;
        String[] args = null;
        // A null album id or the recent id means no selection, so every bucket is read. Album id
        // "123", for example, queries with bucket_id=? and the argument "123".
        if (albumId != null && !RECENT_ALBUM_ID.equals(albumId)) {
            selection = "bucket_id=?";
            args = new String[]{albumId};
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            if (type == null || type.showImage) {
                // Images pass Long.MAX_VALUE as the limit; their duration reads as 0, so no image
                // is dropped.
                query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_COLUMNS, selection, args, list, Long.MAX_VALUE);
            }
            if (type == null || type.showVideo) {
                query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS, selection, args, list, filterVideoDurationLimit);
            }
        } catch (RuntimeException e) {
            Logger.exception(TAG, 1, e, "queryMediaList failed");
            // A failed query returns null, not an empty list, so callers can tell a failure from
            // an empty album.
            return null;
        }
        // Each table comes back in its own date order. Sorting the merged list interleaves images
        // and videos by modification date, newest first.
        Collections.sort(list, new Comparator<LocalMediaInfo>() {
            @Override
            public int compare(LocalMediaInfo a, LocalMediaInfo b) {
                return Long.compare(b.modifiedDate, a.modifiedDate);
            }
        });
        // A limit of 0 gives an empty list, and any negative limit keeps every item. With 30
        // images, 20 videos and a limit of 40, the 40 newest of the 50 are copied out; the copy
        // keeps the result separate from the full list behind subList.
        if (limit >= 0 && list.size() > limit) {
            return new ArrayList<>(list.subList(0, limit));
        }
        return list;
    }

    private static void query(ContentResolver resolver, Uri uri, String[] columns, String selection, String[] args,
                              List<LocalMediaInfo> out, long maxDuration) {
        Cursor cursor = resolver.query(uri, columns, selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                LocalMediaInfo info = read(cursor);
                // Rows without a file path are skipped. A duration equal to maxDuration is kept;
                // only longer ones are dropped.
                if (info.path == null || info.mDuration > maxDuration) {
                    continue;
                }
                out.add(info);
            }
        } finally {
            // The cursor is closed in finally, so an exception from read still releases it.
            cursor.close();
        }
    }

    private static LocalMediaInfo read(Cursor cursor) {
        LocalMediaInfo info = new LocalMediaInfo();
        // These three columns use getColumnIndexOrThrow, so a projection without them throws
        // IllegalArgumentException, which queryMediaList catches as a RuntimeException.
        info._id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        info.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        info.mMimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
        info.fileSize = longOf(cursor, MediaStore.MediaColumns.SIZE);
        info.addedDate = longOf(cursor, MediaStore.MediaColumns.DATE_ADDED);
        info.modifiedDate = longOf(cursor, MediaStore.MediaColumns.DATE_MODIFIED);
        info.mediaWidth = (int) longOf(cursor, MediaStore.MediaColumns.WIDTH);
        info.mediaHeight = (int) longOf(cursor, MediaStore.MediaColumns.HEIGHT);
        info.orientation = (int) longOf(cursor, MediaStore.Images.ImageColumns.ORIENTATION);
        info.mDuration = longOf(cursor, MediaStore.Video.VideoColumns.DURATION);
        // Marks the item as read from the system MediaStore.
        info.isSystemMeidaStore = true;
        return info;
    }

    private static long longOf(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column that is absent from the projection, or null in the row, reads as 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /** The item a content uri (from the camera or another app) points at, or null. */
    public static LocalMediaInfo getMediaInfo(Context context, Uri uri) {
        // The table is chosen from the uri's text: a uri whose text holds "/video/" reads the
        // video columns, and any other uri reads the image columns.
        boolean video = uri.toString().contains("/video/");
        Cursor cursor = context.getContentResolver().query(uri, video ? VIDEO_COLUMNS : IMAGE_COLUMNS, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty cursor gives null.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The albums that hold media of the given type, the recent (all) album first. */
    public static List<AlbumInfo> queryAlbums(Context context, String recentName, PhotoMediaType type) {
        // LinkedHashMap keeps insertion order: the recent album comes first, then the others in
        // the order their first item is met.
        LinkedHashMap<String, AlbumInfo> albums = new LinkedHashMap<>();
        AlbumInfo recent = new AlbumInfo();
        recent.id = RECENT_ALBUM_ID;
        recent.name = recentName;
        albums.put(recent.id, recent);
        String[] columns = {MediaStore.MediaColumns.DATA, "bucket_id", "bucket_display_name"};
        List<Uri> uris = new ArrayList<>();
        // Images are queried before videos. So the recent album's cover is the newest image
        // whenever any image exists, and an album holding both kinds gets its newest image as
        // cover.
        if (type == null || type.showImage) {
            uris.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (type == null || type.showVideo) {
            uris.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        for (Uri uri : uris) {
            Cursor cursor = context.getContentResolver().query(uri, columns, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                continue;
            }
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String id = cursor.getString(1);
                    // Every row counts toward the recent album, even a row with no bucket id,
                    // which joins no other album. For example, images in buckets A, A and none,
                    // then videos in A and B, give recent 5, A 3 and B 1, in the order recent, A,
                    // B.
                    recent.count++;
                    if (recent.coverPath == null) {
                        recent.coverPath = path;
                    }
                    if (id == null) {
                        continue;
                    }
                    AlbumInfo album = albums.get(id);
                    if (album == null) {
                        album = new AlbumInfo();
                        album.id = id;
                        // The name and the cover come only from the first row met for the bucket.
                        album.name = cursor.getString(2);
                        album.coverPath = path;
                        albums.put(id, album);
                    }
                    album.count++;
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(albums.values());
    }
}
