package com.tencent.kapu.ssomodel.assess;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The answer to a LikeCmtReq; it carries no field.
 */
public final class LikeCmtRsp extends JceStruct {

    public LikeCmtRsp() {
    }

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }
}
