/*
 * Holder whose three fields are set only in the constructor and read back through getters: a
 * Request, a boolean flag and a byte array payload, which is returned as stored rather than
 * copied.
 */
package com.tencent.wns.session;

import com.tencent.wns.data.protocol.Request;

public class DataPacket {

    private Request data = null;
    private boolean flag = false;
    private byte[] payload = null;

    public DataPacket(Request data, boolean flag, byte[] payload) {
        this.data = data;
        this.flag = flag;
        this.payload = payload;
    }


    /**
     * 取得所带的数据
     */
    public Request getData() {
        return data;
    }

    /**
     * 得到标志位
     */
    public boolean getFlag() {
        return flag;
    }
    
    /**
     * 得到payload
     */
    public byte[] getPayload() {
        return payload;
    }
}
