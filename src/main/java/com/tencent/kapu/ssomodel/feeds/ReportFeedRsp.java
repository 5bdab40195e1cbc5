/*
 * Reply to a feed report holding only report_id, carried as JCE tag 0. writeTo leaves it out when
 * it is null, and readFrom treats it as optional.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReportFeedRsp extends JceStruct {
    public String report_id = "";

    public ReportFeedRsp() {
    }

    public ReportFeedRsp(String report_id) {
        this.report_id = report_id;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.report_id = jceInputStream.readString(0, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.report_id != null) {
            jceOutputStream.write(this.report_id, 0);
        }
    }
}
