/*
 * Builds a new MediaView on each call from a numeric type code. Unknown codes return null, which
 * callers must check before use.
 */
package com.tencent.kapu.fragment.media;

public class MediaFactory {
    public static MediaView create(int type) {
        switch (type) {
            case 1:  // Image
                return new ImageMedia();
            case 2:  // Gif
                return new GifMedia();
            case 3:  // video
                return new VideoMedia();
            default:
                return null;
        }
    }
}
