/*
 * Holds one row as MediaDatabase's queries return it.
 */
package com.tencent.kapu.activity.photo;

/** A row of MediaDatabase: a media path and the duration found for it (ms, 0 if unknown). */
public class PhotoItem {

    public String path;
    public long duration;
}
