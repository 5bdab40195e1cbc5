/*
 * Part of the backend stand-in (see WnsBackend): the mood feeds of the moments services, kept in
 * the store's table "moments_feeds" (feed id -> FeedItemData), newest first when listed.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import proto.feeds.model.FeedItemData;
import proto.feeds.model.FeedPublishResult;

final class MomentsData {
    static final String FEEDS = "moments_feeds";

    private MomentsData() {
    }

    static Map<String, Object> feeds(BackendCall call) {
        return call.store.table(FEEDS);
    }

    /** The feed of key; the app may send its id as "1|<id>" (a mood) or "2|<id>" (a work, as a mood), as its links do. */
    static FeedItemData feed(BackendCall call, FeedPublishResult key) throws BackendException {
        String id = key.getFeedId();
        if (isWork(key)) {
            return CmshowarSrfProxyHandler.asMood(call, id.substring(2));
        }
        Object feed = feeds(call).get(id.startsWith("1|") ? id.substring(2) : id);
        if (feed == null) {
            throw new BackendException(130001, "feed not exist or deleted");
        }
        return (FeedItemData) feed;
    }

    static boolean isWork(FeedPublishResult key) {
        return key.getFeedId().startsWith("2|");
    }

    static void put(BackendCall call, FeedItemData feed) {
        feeds(call).put(feed.getFeedKey().getFeedId(), feed);
    }

    /** Whether the caller has hidden the feed or its author (cmshowar_safe). */
    static boolean hidden(BackendCall call, String feedId, String author) {
        return call.store.table("shield_feeds").containsKey(call.uid + "|" + feedId)
                || call.store.table("shield_users").containsKey(call.uid + "|" + author);
    }

    /** The feeds the caller has not hidden, newest first. */
    static List<FeedItemData> all(BackendCall call) {
        List<FeedItemData> list = new ArrayList<>();
        for (Object o : feeds(call).values()) {
            FeedItemData feed = (FeedItemData) o;
            if (!hidden(call, feed.getFeedKey().getFeedId(), feed.getFeedKey().getUid())) {
                list.add(feed);
            }
        }
        Collections.sort(list, new Comparator<FeedItemData>() {
            @Override
            public int compare(FeedItemData a, FeedItemData b) {
                return Long.compare(b.getFeedKey().getCtime(), a.getFeedKey().getCtime());
            }
        });
        return list;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
