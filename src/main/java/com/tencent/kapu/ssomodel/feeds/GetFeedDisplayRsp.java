/*
 * Response mapping string keys to FeedDisplay structs under tag 0, written only when the map is
 * non-null and read back as optional.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.kapu.ssomodel.create.FeedDisplay;

import java.util.HashMap;
import java.util.Map;

public final class GetFeedDisplayRsp extends JceStruct {
    /**
     * Template map with one empty key and a blank FeedDisplay, giving the reader the key and value
     * types for tag 0.
     */
    static Map<String, FeedDisplay> cache_feed = new HashMap();
    public Map<String, FeedDisplay> feed = null;

    static {
        cache_feed.put("", new FeedDisplay());
    }

    public GetFeedDisplayRsp() {
    }

    public GetFeedDisplayRsp(Map<String, FeedDisplay> feed) {
        this.feed = feed;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.feed != null) {
            _os.write(this.feed, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.feed = (Map) _is.read(cache_feed, 0, false);
    }
}
