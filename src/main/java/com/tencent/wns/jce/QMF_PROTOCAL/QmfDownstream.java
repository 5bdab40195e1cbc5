/*
 * Serializes a server packet as a JCE struct, with Seq at tag 0 and BusiBuff at tag 1, and reads
 * it back from the same tags that writeTo uses.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A packet from the WNS server: the sequence of the request it answers and the business payload.
 */
public final class QmfDownstream extends JceStruct {
    static byte[] cache_BusiBuff = new byte[1];
    public int Seq = 0;
    public byte[] BusiBuff = null;

    public QmfDownstream() {
    }

    /**
     * A null BusiBuff is skipped, so only tag 0 goes out.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.Seq, 0);
        if (this.BusiBuff != null) {
            _os.write(this.BusiBuff, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.Seq = _is.read(this.Seq, 0, false);
        // cache_BusiBuff is only a sample that tells the reader the field is a byte array.
        this.BusiBuff = _is.read(cache_BusiBuff, 1, false);
    }
}
