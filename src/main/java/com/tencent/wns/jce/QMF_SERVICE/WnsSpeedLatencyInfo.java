/*
 * Carries four millisecond timings of a speed probe under the field names conect, upstream, accepy
 * and downstram, as a JCE struct at tags 0 to 3. Values are set through the four-argument
 * constructor and read back through the getters. writeTo always writes all four longs, and
 * readFrom reads them back by the same tags.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Milliseconds that each stage of a speed probe took.
 */
public final class WnsSpeedLatencyInfo extends JceStruct {
    public long conect = 0;
    public long upstream = 0;
    public long accepy = 0;
    public long downstram = 0;

    public WnsSpeedLatencyInfo() {
    }

    public WnsSpeedLatencyInfo(long conect, long upstream, long accepy, long downstram) {
        this.conect = conect;
        this.upstream = upstream;
        this.accepy = accepy;
        this.downstram = downstram;
    }

    public long getConect() {
        return this.conect;
    }

    public long getUpstream() {
        return this.upstream;
    }

    public long getAccepy() {
        return this.accepy;
    }

    public long getDownstram() {
        return this.downstram;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.conect, 0);
        _os.write(this.upstream, 1);
        _os.write(this.accepy, 2);
        _os.write(this.downstram, 3);
    }

    public void readFrom(JceInputStream _is) {
        // Each read is handed the field's current value as its default, so a tag missing from the
        // stream leaves that field as it was.
        this.conect = _is.read(this.conect, 0, false);
        this.upstream = _is.read(this.upstream, 1, false);
        this.accepy = _is.read(this.accepy, 2, false);
        this.downstram = _is.read(this.downstram, 3, false);
    }
}
