/*
 * One playable stream variant, with its bitrate, label and FLV and HLS URLs.
 */
package com.tencent.kapu.live.info;

import java.io.Serializable;

public class LiveStream implements Serializable {
    /**
     * LiveRoom.getStreamInfo prefers the stream whose bitrate equals this value.
     */
    public static final int LIVE_BITRATE_HIGH = 1500;
    public static final int LIVE_BITRATE_HIGH_MORE = 3000;
    public int bitrate;
    public String desc;
    public String flv_url;
    public String hls_url;

    @Override
    public String toString() {
        return "bitrate:" + this.bitrate + ",desc:" + this.desc + ",hls_url:" + this.hls_url + ",flv_url:" + this.flv_url;
    }
}
