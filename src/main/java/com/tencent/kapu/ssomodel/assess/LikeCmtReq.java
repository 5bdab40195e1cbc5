package com.tencent.kapu.ssomodel.assess;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Likes a comment (like 1) or takes the like back (like 0).
 */
public final class LikeCmtReq extends JceStruct {
    public String cmt_id = "";
    public int like = 0;

    public LikeCmtReq() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.cmt_id != null) {
            _os.write(this.cmt_id, 0);
        }
        _os.write(this.like, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.cmt_id = _is.readString(0, false);
        this.like = _is.read(this.like, 1, false);
    }
}
