/*
 * Base row of the chat list, pairing a client key, used to find rows for replacement or removal,
 * with a timestamp.
 */
package com.tencent.kapu.chat.list;

public class ChatEntry {
    private String clientKey;
    private long timestamp;

    public ChatEntry(String clientKey, long timestamp) {
        this.clientKey = clientKey;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getClientKey() {
        return clientKey;
    }
}
