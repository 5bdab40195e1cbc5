/*
 * Tip-off request naming a feed and a reason code, mapped to JCE tags 0 and 1.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TipOffReq extends JceStruct {
    static int cache_reason = 0;
    public String feedId = "";
    public int reason = 0;

    public TipOffReq() {
    }

    public TipOffReq(String feedId, int reason) {
        this.feedId = feedId;
        this.reason = reason;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.feedId = jceInputStream.readString(0, false);
        // reason is read with its current value as the default, so it stays zero on a fresh
        // instance when tag 1 is missing.
        this.reason = jceInputStream.read(this.reason, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // feedId is skipped when null while reason is always sent, so a reader may see tag 1
        // without tag 0.
        if (this.feedId != null) {
            jceOutputStream.write(this.feedId, 0);
        }
        jceOutputStream.write(this.reason, 1);
    }
}
