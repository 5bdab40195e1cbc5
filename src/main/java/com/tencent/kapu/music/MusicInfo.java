package com.tencent.kapu.music;

/**
 * One track of the music box, as the Weex page hands it to MusicModule. playType 2 marks a
 * try-mode track; a non-zero isPlayForbidden makes the track unplayable.
 */
public class MusicInfo {

    public String musicId;
    public String singer;
    public String songName;
    public String musicUrl;
    public String albumUrl;
    public int playType;
    public int isPlayForbidden;
    public int seekTo;
    public String pageId;
    public int code;
}
