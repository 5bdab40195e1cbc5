/*
 * Holds one probe result for a server address and serializes it as a JCE struct at tags 0 to 4: ip
 * as an int, port as a short, domain, retCmd, and the latency timings nested as a struct of their
 * own.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The result of probing one server address.
 */
public final class WnsReportTestIpInfo extends JceStruct {
    /**
     * A shared static sample that shows the reader which struct type to build for tag 4; it is
     * never the value that is read.
     */
    static WnsSpeedLatencyInfo cache_latencyInfo = new WnsSpeedLatencyInfo();
    public int ip = 0;
    public short port = 0;
    public String domain = "";
    public short retCmd = 0;
    public WnsSpeedLatencyInfo latencyInfo = null;

    public WnsReportTestIpInfo() {
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public short getRetCmd() {
        return this.retCmd;
    }

    public void setRetCmd(short retCmd) {
        this.retCmd = retCmd;
    }

    public WnsSpeedLatencyInfo getLatencyInfo() {
        return this.latencyInfo;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ip, 0);
        _os.write(this.port, 1);
        // domain and latencyInfo are written only when non-null, while ip, port and retCmd always
        // are.
        if (this.domain != null) {
            _os.write(this.domain, 2);
        }
        _os.write(this.retCmd, 3);
        if (this.latencyInfo != null) {
            _os.write(this.latencyInfo, 4);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.ip = _is.read(this.ip, 0, false);
        this.port = _is.read(this.port, 1, false);
        this.domain = _is.readString(2, false);
        this.retCmd = _is.read(this.retCmd, 3, false);
        this.latencyInfo = (WnsSpeedLatencyInfo) _is.read(cache_latencyInfo, 4, false);
    }
}
