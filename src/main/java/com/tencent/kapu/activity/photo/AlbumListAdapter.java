/*
 * Adapts the albums for one PhotoMediaType into list rows. refresh loads them on a TaskExecutor
 * worker through ActivityTransition.queryAlbums and hands the result to the UI thread. There the
 * whole list is swapped in and notifyDataSetChanged is called, so getCount, getView and getAlbum
 * read albums on the main thread. Until the first refresh finishes, the list is empty and getCount
 * is 0.
 */
package com.tencent.kapu.activity.photo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.common.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/** The album list of the picker: one row per album, with its name and item count. */
public class AlbumListAdapter extends BaseAdapter {

    private final Activity activity;
    private final PhotoMediaType mediaType;
    /**
     * Replaced as a whole on each refresh and never changed in place.
     */
    private List<AlbumInfo> albums = new ArrayList<>();

    public AlbumListAdapter(Activity activity, PhotoMediaType mediaType) {
        this.activity = activity;
        this.mediaType = mediaType;
    }

    /** Reloads the albums on a worker thread and shows them on the main thread. */
    public void refresh() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The query runs off the main thread. Its result goes to the UI thread only
                // through the runOnUiThread below.
                final List<AlbumInfo> loaded = ActivityTransition.queryAlbums(activity,
                        "全部照片", mediaType);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the reference on the UI thread, just before notifying, keeps the
                        // count the list last saw in step with the data during a layout pass.
                        albums = loaded;
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Gives null for any position outside the current list, such as -1 or one past the last album.
     */
    public AlbumInfo getAlbum(int position) {
        return position >= 0 && position < albums.size() ? albums.get(position) : null;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when it is a TextView; otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        // The padding is 16 dp turned into pixels, so on a screen with density 3 it is 48 px on
        // each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        AlbumInfo album = albums.get(position);
        row.setText(album.name + " (" + album.count + ")");
        return row;
    }
}
