/*
 * Request naming a feed by feed_id and uid, with an int keep_res, encoded under JCE tags 0, 1 and
 * 2 in that order.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DeleteFeedReq extends JceStruct {
    public int keep_res = 0;
    public String feed_id = "";
    public String uid = "";

    public DeleteFeedReq() {
    }

    public DeleteFeedReq(String feed_id, String uid, int keep_res) {
        this.feed_id = feed_id;
        this.uid = uid;
        this.keep_res = keep_res;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.feed_id != null) {
            _os.write(this.feed_id, 0);
        }
        if (this.uid != null) {
            _os.write(this.uid, 1);
        }
        // keep_res is a primitive and is written on every call, even when 0, while the two strings
        // are skipped when null.
        _os.write(this.keep_res, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.feed_id = _is.readString(0, false);
        this.uid = _is.readString(1, false);
        // The current keep_res is passed as the fallback, so an absent tag 2 keeps whatever value
        // was there.
        this.keep_res = _is.read(this.keep_res, 2, false);
    }
}
