package com.tencent.wns;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

public abstract class MessageParser extends GeneratedMessageLite {

    /**
     * An InvalidProtocolBufferException thrown while parsing is printed and turned into null, so
     * callers must check for null. Other exceptions still propagate.
     */
    public static <E extends GeneratedMessageLite<E, ?>> E parseOrNull(E defaultInstance, ByteString data) {
        try {
            return parseFrom(defaultInstance, data);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return null;
        }
    }


}
