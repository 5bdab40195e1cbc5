/*
 * Maps a show-media setting value to which kinds of media the picker lists. The static block fills
 * types once, and callers look a value up by key.
 */
package com.tencent.kapu.activity.photo;

import android.util.SparseArray;

/**
 * Which media the picker lists, by the value of PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA: 3 lists
 * pictures and videos, 4 pictures only.
 */
public class PhotoMediaType {

    /**
     * Only keys 3 and 4 are filled, so SparseArray.get returns null for any other value.
     */
    public static final SparseArray<PhotoMediaType> types = new SparseArray<>();

    static {
        types.put(3, new PhotoMediaType(true, true));
        types.put(4, new PhotoMediaType(true, false));
    }

    public final boolean showImage;
    public final boolean showVideo;

    public PhotoMediaType(boolean showImage, boolean showVideo) {
        this.showImage = showImage;
        this.showVideo = showVideo;
    }
}
