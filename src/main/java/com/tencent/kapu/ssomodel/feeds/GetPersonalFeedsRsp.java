/*
 * Holds one page of personal feed entries with a total and a sequence cursor, and converts it to
 * and from JCE tagged binary form. readFrom and writeTo must use the same tag numbers: 0 for the
 * list, 1 for total and 2 for seq_next. The static one-element list only shows the decoder which
 * element type to build.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.kapu.ssomodel.create.FeedDisplay;

import java.util.ArrayList;

public final class GetPersonalFeedsRsp extends JceStruct {
    /**
     * The single blank FeedDisplay is a template that tells the JCE reader the element type for
     * tag 0. It is not page data.
     */
    static ArrayList<FeedDisplay> cache_feed_list = new ArrayList();

    static {
        FeedDisplay feedDisplay = new FeedDisplay();
        cache_feed_list.add(feedDisplay);
    }

    public ArrayList<FeedDisplay> feed_list = null;

    public int seq_next = 0;

    public int total = 0;

    public GetPersonalFeedsRsp() {
    }

    public GetPersonalFeedsRsp(ArrayList<FeedDisplay> feed_list, int total, int seq_next) {
        this.feed_list = feed_list;
        this.total = total;
        this.seq_next = seq_next;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Each read is optional and passes a default, so a missing tag leaves the field at that
        // value.
        this.feed_list = (ArrayList) jceInputStream.read(cache_feed_list, 0, false);
        this.total = jceInputStream.read(this.total, 1, false);
        this.seq_next = jceInputStream.read(this.seq_next, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // A null list is skipped, so tag 0 is absent from the output, while total and seq_next are
        // always written.
        if (this.feed_list != null) {
            jceOutputStream.write(this.feed_list, 0);
        }
        jceOutputStream.write(this.total, 1);
        jceOutputStream.write(this.seq_next, 2);
    }
}
