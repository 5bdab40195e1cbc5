/*
 * Filled by ActivityTransition.queryAlbums; count starts at 0 and grows by one per item.
 */
package com.tencent.kapu.activity.photo;

/** One album (a MediaStore bucket): its id, name, item count and newest item. */
public class AlbumInfo {

    public String id;
    public String name;
    public int count;
    public String coverPath;
}
