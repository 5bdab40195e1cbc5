/*
 * Request with the ints seq and count under tags 0 and 1 and the string fri_uid under tag 2, read
 * back in the same tag order.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetPersonalFeedsReq extends JceStruct {
    public int count = 20;
    public String fri_uid = "";
    public int seq = 0;

    public GetPersonalFeedsReq() {
    }

    public GetPersonalFeedsReq(int seq, int count, String fri_uid) {
        this.seq = seq;
        this.count = count;
        this.fri_uid = fri_uid;
    }

    public void writeTo(JceOutputStream _os) {
        // seq and count are always written; fri_uid is skipped when null.
        _os.write(this.seq, 0);
        _os.write(this.count, 1);
        if (this.fri_uid != null) {
            _os.write(this.fri_uid, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        // Current values serve as fallbacks, so a missing count tag keeps the default 20 on a
        // fresh instance.
        this.seq = _is.read(this.seq, 0, false);
        this.count = _is.read(this.count, 1, false);
        this.fri_uid = _is.readString(2, false);
    }
}
