/* Stand-in for the live video player SDK (a renderer, not served): it decodes nothing; a player opened on a url reports itself prepared and playing, so the app's player code runs. */
package com.tencent.superplayer.view;

import android.content.Context;
import android.view.View;

/**
 * This is a blank view, and nothing is ever drawn into it.
 */
public class SPlayerVideoView extends View implements ISPlayerVideoView {
    public SPlayerVideoView(Context context) {
        super(context);
    }
}
