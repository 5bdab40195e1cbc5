/*
 * Request carrying a list of feed id strings under tag 0 and a uid under tag 1; each is written
 * only when non-null and read back as optional.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetFeedDisplayReq extends JceStruct {
    /**
     * Template list with one empty string so the reader decodes tag 0 as a list of strings; it is
     * not request data.
     */
    static ArrayList<String> cache_feed_id = new ArrayList();
    public ArrayList<String> feed_id = null;
    public String uid = "";

    static {
        cache_feed_id.add("");
    }

    public GetFeedDisplayReq() {
    }

    public GetFeedDisplayReq(ArrayList<String> feed_id, String uid) {
        this.feed_id = feed_id;
        this.uid = uid;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.feed_id != null) {
            _os.write(this.feed_id, 0);
        }
        if (this.uid != null) {
            _os.write(this.uid, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.feed_id = (ArrayList) _is.read(cache_feed_id, 0, false);
        this.uid = _is.readString(1, false);
    }
}
