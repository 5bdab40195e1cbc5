/*
 * Describes one read event on an item: its id, type, exposure count, read time, source type and an
 * optional ReservedInfo, encoded as JCE tags 0 to 5. startTime, endTime and collectState live only
 * in memory. Neither readFrom nor writeTo touches them, so they do not survive an encode and
 * decode round trip.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReadEventItem extends JceStruct {

    public static final int EVENT_BREAK = 2;
    public static final int EVENT_END = 1;
    public static final int EVENT_START = 3;

    static int cache_from_type;
    static int cache_type;
    /**
     * Blank instance that tells the JCE reader to decode tag 5 as a ReservedInfo.
     */
    static ReservedInfo cache_reserved_info = new ReservedInfo();
    public long startTime;
    public long endTime;
    public int collectState;
    public String id = "";
    public int type = 0;
    public long exposuer_times = 0;
    public long read_time = 0;
    public int from_type = 0;
    public ReservedInfo reserved_info = null;

    public ReadEventItem() {
    }


    /**
     * Leaves startTime, endTime and collectState at zero.
     */
    public ReadEventItem(String id, int type, long exposuer_times, long read_time, int from_type, ReservedInfo reserved_info) {
        this.id = id;
        this.type = type;
        this.exposuer_times = exposuer_times;
        this.read_time = read_time;
        this.from_type = from_type;
        this.reserved_info = reserved_info;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.id = jceInputStream.readString(0, false);
        this.type = jceInputStream.read(this.type, 1, false);
        this.exposuer_times = jceInputStream.read(this.exposuer_times, 2, false);
        this.read_time = jceInputStream.read(this.read_time, 3, false);
        this.from_type = jceInputStream.read(this.from_type, 4, false);
        // The nested struct is optional, so reserved_info keeps whatever the reader yields when
        // tag 5 is absent.
        this.reserved_info = (ReservedInfo) jceInputStream.read(cache_reserved_info, 5, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Only the id string and reserved_info are guarded against null. The numeric fields are
        // always sent, even when zero.
        if (this.id != null) {
            jceOutputStream.write(this.id, 0);
        }
        jceOutputStream.write(this.type, 1);
        jceOutputStream.write(this.exposuer_times, 2);
        jceOutputStream.write(this.read_time, 3);
        jceOutputStream.write(this.from_type, 4);
        if (this.reserved_info != null) {
            jceOutputStream.write(this.reserved_info, 5);
        }
    }
}
