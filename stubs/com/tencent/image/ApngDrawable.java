/* Stand-in for the maker's APNG image library (not served; a renderer): an APNG file shows its default image, which every APNG holds as a plain PNG; frames are not animated. */
package com.tencent.image;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ApngDrawable extends BitmapDrawable implements Animatable {
    public interface RepeatListener {
        void onPlayRepeat(int repeatTimes);
    }

    private boolean running;
    private RepeatListener repeatListener;

    public ApngDrawable(ApngImage image, Resources res) {
        super(res, image.defaultImage);
    }

    /** Whether the PNG file has an animation control chunk (acTL) before its image data. */
    public static boolean isApng(File file) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            if (in.readLong() != 0x89504E470D0A1A0AL) {
                return false;
            }
            while (true) {
                int length = in.readInt();
                int type = in.readInt();
                if (type == 0x6163544C) { // acTL
                    return true;
                }
                if (type == 0x49444154 || type == 0x49454E44) { // IDAT, IEND
                    return false;
                }
                in.skipBytes(length + 4);
            }
        } catch (java.io.EOFException e) {
            return false;
        } finally {
            in.close();
        }
    }

    public void setOnPlayRepeatListener(RepeatListener listener) {
        repeatListener = listener;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
