/*
 * Event payload for an image to publish: its path tagged with MIME type "image", plus extra paths
 * and a Class value carried unchanged.
 */
package com.tencent.kapu.feeds.event;

import com.tencent.kapu.activity.photo.LocalMediaInfo;

import java.util.ArrayList;

public class ImagePublishItem {

    public final Class clazz;

    public final LocalMediaInfo media = new LocalMediaInfo();
    public final ArrayList<String> extraPaths;

    public ImagePublishItem(String path, ArrayList<String> paths, Class clazz) {
        this.media.path = path;
        this.media.mMimeType = "image";
        this.extraPaths = paths;
        this.clazz = clazz;
    }
}
