package com.tencent.kapu.ssomodel.LBS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Where a feed was published.
 */
public final class LBSInfo extends JceStruct {
    static GPS cache_gps = new GPS();
    public GPS gps = null;

    public LBSInfo() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.gps != null) {
            _os.write(this.gps, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.gps = (GPS) _is.read(cache_gps, 0, false);
    }
}
