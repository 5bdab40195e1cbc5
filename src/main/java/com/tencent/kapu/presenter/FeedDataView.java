/*
 * Receives parsed feed items and mixed display items for rendering.
 */
package com.tencent.kapu.presenter;

import com.tencent.kapu.feeds.FeedItem;

import java.util.ArrayList;

public interface FeedDataView {
    void onFeedItems(ArrayList<FeedItem> items);

    void onDisplayItems(ArrayList<Object> items);
}
