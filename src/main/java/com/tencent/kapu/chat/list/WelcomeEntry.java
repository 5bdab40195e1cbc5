/*
 * Row type for the welcome greeting placed at the list top.
 */
package com.tencent.kapu.chat.list;

public class WelcomeEntry extends ChatEntry {
    public WelcomeEntry(String clientKey, long timestamp) {
        super(clientKey, timestamp);
    }
}
