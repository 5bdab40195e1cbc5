/*
 * Reply to an operation carrying only fans_number as JCE tag 0. It is always written, and it is
 * read as optional with the current value as the default.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RspOperate extends JceStruct {
    public int fans_number = 0;

    public RspOperate() {
    }

    public RspOperate(int fans_number) {
        this.fans_number = fans_number;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.fans_number = jceInputStream.read(this.fans_number, 0, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.fans_number, 0);
    }
}
