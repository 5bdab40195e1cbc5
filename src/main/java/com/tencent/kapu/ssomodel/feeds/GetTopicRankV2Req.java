/*
 * Request for a page of topic rankings, holding a start index and a count that are encoded as JCE
 * tags 0 and 1.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetTopicRankV2Req extends JceStruct {
    public long count = 0;
    public int index = 0;

    public GetTopicRankV2Req() {
    }

    public GetTopicRankV2Req(int index, long count) {
        this.index = index;
        this.count = count;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Tags follow index then count, not the order the fields are declared in, and must match
        // writeTo.
        this.index = jceInputStream.read(this.index, 0, false);
        this.count = jceInputStream.read(this.count, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.index, 0);
        jceOutputStream.write(this.count, 1);
    }
}
