package com.tencent.kapu.ssomodel.assess;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Asks for one page of a feed's comments, from index on.
 */
public final class GetFeedCmtListReq extends JceStruct {
    public String feed_id = "";
    public int index = 0;
    public int count = 0;

    public GetFeedCmtListReq() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.feed_id != null) {
            _os.write(this.feed_id, 0);
        }
        _os.write(this.index, 1);
        _os.write(this.count, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.feed_id = _is.readString(0, false);
        this.index = _is.read(this.index, 1, false);
        this.count = _is.read(this.count, 2, false);
    }
}
