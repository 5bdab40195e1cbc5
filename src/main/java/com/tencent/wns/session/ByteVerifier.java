/*
 * Declares boolean checks on an int flag, a byte array, and a coded packet.
 */
package com.tencent.wns.session;

public interface ByteVerifier
{
    public abstract boolean checkFlag(int flag);

    public abstract boolean verifyData(byte[] data);

    public abstract boolean verifyPacket(boolean first, boolean second, int code, byte[] data);
}
