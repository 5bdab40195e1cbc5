/*
 * Report request about a feed, carrying a user id, a feed id, a type code and free-text detail,
 * mapped to JCE tags 0 to 3.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportFeedReq extends JceStruct {
    static int cache_type = 0;
    public String detail = "";
    public String feed_id = "";
    public int type = 0;
    public String uid = "";

    public ReportFeedReq() {
    }

    public ReportFeedReq(String uid, String feed_id, int type, String detail) {
        this.uid = uid;
        this.feed_id = feed_id;
        this.type = type;
        this.detail = detail;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Tags follow the constructor order uid, feed_id, type, detail. writeTo and the other side
        // must use the same numbers.
        this.uid = jceInputStream.readString(0, false);
        this.feed_id = jceInputStream.readString(1, false);
        this.type = jceInputStream.read(this.type, 2, false);
        this.detail = jceInputStream.readString(3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Each string is written only when non-null, so a null field reaches the reader as a
        // missing tag, while type is always sent.
        if (this.uid != null) {
            jceOutputStream.write(this.uid, 0);
        }
        if (this.feed_id != null) {
            jceOutputStream.write(this.feed_id, 1);
        }
        jceOutputStream.write(this.type, 2);
        if (this.detail != null) {
            jceOutputStream.write(this.detail, 3);
        }
    }
}
