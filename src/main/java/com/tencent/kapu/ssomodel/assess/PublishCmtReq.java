package com.tencent.kapu.ssomodel.assess;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Publishes a comment on a feed, or a reply when ref_id names a comment.
 */
public final class PublishCmtReq extends JceStruct {
    public String feed_id = "";
    public String content = "";
    public String ref_id = "";

    public PublishCmtReq() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.feed_id != null) {
            _os.write(this.feed_id, 0);
        }
        if (this.content != null) {
            _os.write(this.content, 1);
        }
        if (this.ref_id != null) {
            _os.write(this.ref_id, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.feed_id = _is.readString(0, false);
        this.content = _is.readString(1, false);
        this.ref_id = _is.readString(2, false);
    }
}
