/*
 * Single-field reply to a feed interaction that encodes succ as JCE tag 0. The field is always
 * written, and it is read as optional with its current value as the default.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InteractWithFeedRsp extends JceStruct {
    public int succ = 0;

    public InteractWithFeedRsp() {
    }

    public InteractWithFeedRsp(int succ) {
        this.succ = succ;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.succ = jceInputStream.read(this.succ, 0, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.succ, 0);
    }
}
