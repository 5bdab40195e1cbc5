/*
 * Chat row holding one HMS message, keyed by that message's client key so that changes and
 * removals can find it.
 */
package com.tencent.kapu.chat.list;

import com.tencent.hms.message.HMSMessage;

public class MessageEntry extends ChatEntry {
    private HMSMessage message;

    public MessageEntry(HMSMessage message, long timestamp) {
        super(message.getIndex().getClientKey(), timestamp);
        this.message = message;
    }

    public HMSMessage getMessage() {
        return message;
    }
}
