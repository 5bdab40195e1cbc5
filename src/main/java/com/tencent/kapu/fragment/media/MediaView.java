/*
 * Describes a media item's lifecycle: create its view first, then load a URL with a display time,
 * while listeners hear start, stop and finish.
 */
package com.tencent.kapu.fragment.media;

import android.content.Context;
import android.view.View;

public interface MediaView {

    interface Listener {
        void onStart(MediaView mediaView);

        void onStop(MediaView mediaView);

        void onFinish(MediaView mediaView);
    }

    void addListener(Listener listener);

    View createView(Context context);

    void load(String url, int seconds);

    void pause();

    void release();
}
