/*
 * Response holding a list of FeedDisplay structs under tag 0 plus next_index and total_cnt under
 * tags 1 and 2. The list is skipped when null, the ints are always written, and every tag is read
 * as optional.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.kapu.ssomodel.create.FeedDisplay;

import java.util.ArrayList;

public final class GetHomeFeedListRsp extends JceStruct {
    /**
     * Template list with one blank FeedDisplay so the reader decodes each tag 0 element as a
     * FeedDisplay; it is never returned as data.
     */
    static ArrayList<FeedDisplay> cache_feed_list = new ArrayList();
    public ArrayList<FeedDisplay> feed_list = null;
    public int next_index = 0;
    public int total_cnt = 0;

    static {
        cache_feed_list.add(new FeedDisplay());
    }

    public GetHomeFeedListRsp() {
    }

    public GetHomeFeedListRsp(ArrayList<FeedDisplay> feed_list, int next_index, int total_cnt) {
        this.feed_list = feed_list;
        this.next_index = next_index;
        this.total_cnt = total_cnt;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.feed_list != null) {
            _os.write(this.feed_list, 0);
        }
        // Ints are written even when 0, unlike the list, which is omitted when null.
        _os.write(this.next_index, 1);
        _os.write(this.total_cnt, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.feed_list = (ArrayList) _is.read(cache_feed_list, 0, false);
        // The fields' current values are passed as fallbacks, so absent counters stay 0 on a fresh
        // instance.
        this.next_index = _is.read(this.next_index, 1, false);
        this.total_cnt = _is.read(this.total_cnt, 2, false);
    }
}
