/* Stand-in for the live video player SDK (a renderer, not served): it decodes nothing; a player opened on a url reports itself prepared and playing, so the app's player code runs. */
package com.tencent.superplayer.api;

public class SuperPlayerOption {
    /**
     * These flags are kept, but the player here never reads them.
     */
    public boolean loop;
    public boolean isLive;
    public boolean enableHardwareDecode;

    public static SuperPlayerOption obtain() {
        return new SuperPlayerOption();
    }
}
