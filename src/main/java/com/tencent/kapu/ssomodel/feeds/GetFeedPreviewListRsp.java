/*
 * Response holding a list of FeedPreview structs under tag 0 plus two ints, next_index and
 * total_cnt, under tags 1 and 2. The list is written only when non-null, the ints always, and all
 * three tags are read as optional.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.kapu.ssomodel.create.FeedPreview;

import java.util.ArrayList;

public final class GetFeedPreviewListRsp extends JceStruct {
    /**
     * Template list with one blank FeedPreview, telling the reader to decode each tag 0 element as
     * a FeedPreview.
     */
    static ArrayList<FeedPreview> cache_feed_list = new ArrayList();
    public ArrayList<FeedPreview> feed_list = null;
    public int next_index = 0;
    public int total_cnt = 0;

    static {
        cache_feed_list.add(new FeedPreview());
    }

    public GetFeedPreviewListRsp() {
    }

    public GetFeedPreviewListRsp(ArrayList<FeedPreview> feed_list, int next_index, int total_cnt) {
        this.feed_list = feed_list;
        this.next_index = next_index;
        this.total_cnt = total_cnt;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.feed_list != null) {
            _os.write(this.feed_list, 0);
        }
        // Both counters are primitives and are written even when 0.
        _os.write(this.next_index, 1);
        _os.write(this.total_cnt, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.feed_list = (ArrayList) _is.read(cache_feed_list, 0, false);
        // The current values act as fallbacks, so a fresh instance keeps 0 for any absent counter.
        this.next_index = _is.read(this.next_index, 1, false);
        this.total_cnt = _is.read(this.total_cnt, 2, false);
    }
}
