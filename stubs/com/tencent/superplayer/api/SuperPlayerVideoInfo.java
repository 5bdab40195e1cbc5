/* Stand-in for the live video player SDK (a renderer, not served): it decodes nothing; a player opened on a url reports itself prepared and playing, so the app's player code runs. */
package com.tencent.superplayer.api;

public class SuperPlayerVideoInfo {
    public static final int FORMAT_HLS = 201;
    public static final int FORMAT_FLV = 202;

    public final String url;
    public final int format;
    public final String vid;

    SuperPlayerVideoInfo(String url, int format, String vid) {
        this.url = url;
        this.format = format;
        this.vid = vid;
    }
}
