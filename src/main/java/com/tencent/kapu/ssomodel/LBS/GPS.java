package com.tencent.kapu.ssomodel.LBS;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A position in degrees.
 */
public final class GPS extends JceStruct {
    public double latitude = 0;
    public double longitude = 0;

    public GPS() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.latitude, 0);
        _os.write(this.longitude, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.latitude = _is.read(this.latitude, 0, false);
        this.longitude = _is.read(this.longitude, 1, false);
    }
}
