/*
 * Feed-related event record. The two-argument constructor sets only type and timestamp, leaving
 * feed and text null; note the argument order is type, time, feed, text.
 */
package com.tencent.kapu.event;

import com.tencent.kapu.feeds.FeedItem;

public class FeedEvent {
    public FeedItem feed;

    public long timestamp;

    public String text;

    public int type;

    public FeedEvent(int feedType, long time, FeedItem feed, String text) {
        this.text = text;
        this.timestamp = time;
        this.type = feedType;
        this.feed = feed;
    }

    public FeedEvent(int feedEvent, long time) {
        this.timestamp = time;
        this.type = feedEvent;
    }

}
