package com.tencent.kapu.ssomodel.assess;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The id of the comment just published.
 */
public final class PublishCmtRsp extends JceStruct {
    public String cmt_id = "";

    public PublishCmtRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.cmt_id != null) {
            _os.write(this.cmt_id, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.cmt_id = _is.readString(0, false);
    }
}
