/* Stand-in for the maker's APNG image library (not served; a renderer): an APNG file shows its default image, which every APNG holds as a plain PNG; frames are not animated. */
package com.tencent.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

public class ApngImage {
    final Bitmap defaultImage;
    final int loopCount;

    public ApngImage(File file, boolean useCache, Bundle config) throws IOException {
        defaultImage = BitmapFactory.decodeFile(file.getPath());
        if (defaultImage == null) {
            throw new IOException("Not an image: " + file);
        }
        loopCount = config == null ? 0 : config.getInt("key_loop", 0);
    }
}
