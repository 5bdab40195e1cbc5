/*
 * Maps the handshake answer to JCE tags 0 to 3 (redirect list, clientinfo, uprinciple, cross_opr).
 * writeTo and readFrom keep the same tag numbers, so each field lands where the other side looks
 * for it.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The answer to the session handshake: addresses to redirect to, the client's carrier info and whether it crosses operators.
 */
public final class WnsCmdHandShakeRsp extends JceStruct {
    static ArrayList<String> cache_redirect = new ArrayList<>();
    public ArrayList<String> redirect = null;
    public String clientinfo = "";
    public String uprinciple = "";
    public int cross_opr = 0;

    static {
        // One sample element gives readFrom the element types.
        cache_redirect.add("");
    }

    public WnsCmdHandShakeRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        // The null list and null strings are left out of the stream; cross_opr is a primitive and
        // always goes out.
        if (this.redirect != null) {
            _os.write(this.redirect, 0);
        }
        if (this.clientinfo != null) {
            _os.write(this.clientinfo, 1);
        }
        if (this.uprinciple != null) {
            _os.write(this.uprinciple, 2);
        }
        _os.write(this.cross_opr, 3);
    }

    public void readFrom(JceInputStream _is) {
        // All reads pass false for required, so a tag missing from the stream does not fail the
        // read.
        this.redirect = (ArrayList<String>) _is.read(cache_redirect, 0, false);
        this.clientinfo = _is.readString(1, false);
        this.uprinciple = _is.readString(2, false);
        this.cross_opr = _is.read(this.cross_opr, 3, false);
    }
}
