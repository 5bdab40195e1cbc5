/*
 * Serializable description of one live room, including its list of streams, from which
 * getStreamInfo picks the one to play.
 */
package com.tencent.kapu.live.info;

import java.io.Serializable;
import java.util.List;

public class LiveRoom implements Serializable {
    public static final int STREAM_FLV = 0;
    public static final int STREAM_HLS = 1;
    public long anchorId;
    public long beginTs;
    public String cover;
    public long endTs;
    public String gameId;
    public String head;
    public int hotScore;
    public String nick;
    public String pid;
    public String roomName;
    public List<LiveStream> streamInfoList;
    /**
     * Stays -1 until a state is assigned.
     */
    public int state = -1;
    public String tips;
    public String uid;

    // Returns the high-definition stream if present, otherwise the last one in the list.
    public LiveStream getStreamInfo() {
        if (this.streamInfoList != null) {
            LiveStream result = null;
            // result tracks the last element visited, so with no match the final stream is
            // returned, and an empty list returns null. E.g. bitrates 500, 1500, 3000 give the
            // 1500 stream, while 500, 800 give the 800 one.
            for (int i = 0; i < this.streamInfoList.size(); i++) {
                result = this.streamInfoList.get(i);
                if (result.bitrate == 1500 || "高清".equals(result.desc)) {
                    return result;
                }
            }
            return result;
        }
        return null;
    }

    @Override
    public String toString() {
        return "uid:" + this.uid + ",head:" + this.head + ",nick:" + this.nick + ",room:" + this.roomName + ",state:" + this.state + ",anchorId:" + this.anchorId + ",beginTs:" + this.beginTs + ",pid:" + this.pid + ",tips:" + this.tips + ",gameId:" + this.gameId;
    }
}
