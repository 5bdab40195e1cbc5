/*
 * Product id with a degree value, encoded as JCE tags 0 and 1.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RecommendProduct extends JceStruct {
    public double degree = 0.0d;
    public String pid = "";

    public RecommendProduct() {
    }

    public RecommendProduct(String pid, double degree) {
        this.pid = pid;
        this.degree = degree;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is marked required, so decoding fails when pid is absent from the stream.
        this.pid = jceInputStream.readString(0, true);
        this.degree = jceInputStream.read(this.degree, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // pid is written with no null check, so it must be set before writeTo is called.
        jceOutputStream.write(this.pid, 0);
        jceOutputStream.write(this.degree, 1);
    }
}
