package com.tencent.kapu.ssomodel.assess;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * One of the top comments that a feed carries in its preview.
 */
public final class CmtPreview extends JceStruct {
    static ArrayList<Integer> cache_badge_list = new ArrayList<>();
    public String id = "";
    public String author_id = "";
    public String author_name = "";
    public String content = "";
    public ArrayList<Integer> badge_list = null;

    static {
        // One sample element gives readFrom the element types.
        cache_badge_list.add(Integer.valueOf(0));
    }

    public CmtPreview() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.id != null) {
            _os.write(this.id, 0);
        }
        if (this.author_id != null) {
            _os.write(this.author_id, 1);
        }
        if (this.author_name != null) {
            _os.write(this.author_name, 2);
        }
        if (this.content != null) {
            _os.write(this.content, 3);
        }
        if (this.badge_list != null) {
            _os.write(this.badge_list, 4);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.id = _is.readString(0, false);
        this.author_id = _is.readString(1, false);
        this.author_name = _is.readString(2, false);
        this.content = _is.readString(3, false);
        this.badge_list = (ArrayList<Integer>) _is.read(cache_badge_list, 4, false);
    }
}
