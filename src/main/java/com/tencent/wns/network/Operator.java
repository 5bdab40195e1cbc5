/*
 * Lists the carriers with the number each one sends on the wire.
 */
package com.tencent.wns.network;

/** The carrier of the network the client is on, with its code on the wire. */
public enum Operator {
    Unknown(0), CMCC(1), Unicom(2), CMCT(3), WIFI(4);

    private final byte code;

    Operator(int code) {
        // The code is narrowed to a byte; the codes 0 to 4 fit without loss.
        this.code = (byte) code;
    }

    public byte operatorCode() {
        return code;
    }
}
