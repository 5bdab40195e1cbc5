/*
 * Pairs a feed id with its FeedDisplay under JCE tags 0 and 1. cache_feed_display is the prototype
 * readFrom uses to decode the nested struct.
 */
package com.tencent.kapu.ssomodel.create;

public final class PublishFeedRsp extends com.qq.taf.jce.JceStruct {

    static FeedDisplay cache_feed_display = new FeedDisplay();
    public String feed_id = "";
    public FeedDisplay feed_display = null;

    public PublishFeedRsp() {
    }

    public PublishFeedRsp(String feed_id, FeedDisplay feed_display) {
        this.feed_id = feed_id;
        this.feed_display = feed_display;
    }

    /**
     * A null feed_id or feed_display leaves its tag out of the stream.
     */
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        if (null != this.feed_id) {
            _os.write(this.feed_id, 0);
        }
        if (null != this.feed_display) {
            _os.write(this.feed_display, 1);
        }
    }

    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        this.feed_id = _is.readString(0, false);
        this.feed_display = (FeedDisplay) _is.read(cache_feed_display, 1, false);
    }
}
