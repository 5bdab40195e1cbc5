/*
 * Request for a page of feed previews: strings uid and target_id, then the ints list_type, index
 * and count under tags 0 to 4. The strings are skipped when null, and the three ints are always
 * written.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetFeedPreviewListReq extends JceStruct {
    static int cache_list_type = 0;
    /**
     * Defaults used by the no-arg constructor and kept by readFrom when the tag is absent: count
     * 20, index 0, list_type 0.
     */
    public int count = 20;
    public int index = 0;

    public int list_type = 0;
    public String target_id = "";
    public String uid = "";

    public GetFeedPreviewListReq() {
    }

    public GetFeedPreviewListReq(String uid, String target_id, int list_type, int index, int count) {
        this.uid = uid;
        this.target_id = target_id;
        this.list_type = list_type;
        this.index = index;
        this.count = count;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.uid != null) {
            _os.write(this.uid, 0);
        }
        if (this.target_id != null) {
            _os.write(this.target_id, 1);
        }
        // The three ints are written unconditionally, so a value of 0 still appears in the stream.
        _os.write(this.list_type, 2);
        _os.write(this.index, 3);
        _os.write(this.count, 4);
    }

    public void readFrom(JceInputStream _is) {
        this.uid = _is.readString(0, false);
        this.target_id = _is.readString(1, false);
        // Each int read passes the field's current value as its fallback; e.g. a fresh instance
        // reading input without tag 4 keeps count at 20.
        this.list_type = _is.read(this.list_type, 2, false);
        this.index = _is.read(this.index, 3, false);
        this.count = _is.read(this.count, 4, false);
    }
}
