/*
 * Pairs an algorithm type code with a bucket string and maps them to JCE tags 0 and 1, both
 * optional when read.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class RecommendInfo extends JceStruct {
    static int cache_algorithm_type = 0;
    public int algorithm_type = 0;
    public String bucket = "";

    public RecommendInfo() {
    }

    public RecommendInfo(int algorithm_type, String bucket) {
        this.algorithm_type = algorithm_type;
        this.bucket = bucket;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.algorithm_type = jceInputStream.read(this.algorithm_type, 0, false);
        this.bucket = jceInputStream.readString(1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.algorithm_type, 0);
        // A null bucket is left out so tag 1 is absent, while algorithm_type is always written.
        if (this.bucket != null) {
            jceOutputStream.write(this.bucket, 1);
        }
    }
}
