/*
 * Request carrying an operation code and a user id as JCE tags 0 and 1. opt is always written, and
 * uid only when it is non-null.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReqOperate extends JceStruct {
    public int opt = 0;
    public String uid = "";

    public ReqOperate() {
    }

    public ReqOperate(int opt, String uid) {
        this.opt = opt;
        this.uid = uid;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Both tags are optional on read, so an empty stream leaves opt at its current value.
        this.opt = jceInputStream.read(this.opt, 0, false);
        this.uid = jceInputStream.readString(1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.opt, 0);
        if (this.uid != null) {
            jceOutputStream.write(this.uid, 1);
        }
    }
}
