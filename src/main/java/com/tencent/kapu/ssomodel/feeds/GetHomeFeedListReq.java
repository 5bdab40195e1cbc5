/*
 * Request for the home feed list: uid, index, count, category, sub_category and list_type under
 * tags 0 to 5. The two strings are written only when non-null, and the four ints always.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetHomeFeedListReq extends JceStruct {
    /**
     * No initializer, so category starts at 0 like list_type; count defaults to 20.
     */
    public int category;
    public int count = 20;
    public int index = 0;
    public int list_type = 0;
    public String sub_category = "";
    public String uid = "";

    public GetHomeFeedListReq() {
    }

    /**
     * Sets only uid, index and count; category, sub_category and list_type keep their defaults of
     * 0, empty and 0.
     */
    public GetHomeFeedListReq(String uid, int index, int count) {
        this.uid = uid;
        this.index = index;
        this.count = count;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.uid != null) {
            _os.write(this.uid, 0);
        }
        _os.write(this.index, 1);
        _os.write(this.count, 2);
        // Tag 3 is always written, so an unset category goes out as 0.
        _os.write(this.category, 3);
        if (this.sub_category != null) {
            _os.write(this.sub_category, 4);
        }
        _os.write(this.list_type, 5);
    }

    public void readFrom(JceInputStream _is) {
        this.uid = _is.readString(0, false);
        this.index = _is.read(this.index, 1, false);
        this.count = _is.read(this.count, 2, false);
        // The current category is the fallback, so an absent tag 3 keeps the existing value.
        int read = _is.read(this.category, 3, false);
        this.category = read;
        this.sub_category = _is.readString(4, false);
        this.list_type = _is.read(this.list_type, 5, false);
    }
}
