/*
 * Event payload wrapping one local video path whose media info is tagged video/mp4.
 */
package com.tencent.kapu.feeds.event;

import com.tencent.kapu.activity.photo.LocalMediaInfo;

public class VideoPublishItem {
    public final LocalMediaInfo media = new LocalMediaInfo();

    public VideoPublishItem(String path) {
        this.media.path = path;
        this.media.mMimeType = "video/mp4";
    }
}
