package com.tencent.kapu.ssomodel.assess;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * One comment of a feed as the comment list shows it; ref_id names the comment it answers.
 */
public final class CmtDisplay extends JceStruct {
    static ArrayList<Integer> cache_badge_list = new ArrayList<>();
    public String id = "";
    public String author_id = "";
    public String author_name = "";
    public String avatar_url = "";
    public String content = "";
    public String ref_id = "";
    public String time = "";
    public int like_cnt = 0;
    public int is_liked = 0;
    public ArrayList<Integer> badge_list = null;

    static {
        // One sample element gives readFrom the element types.
        cache_badge_list.add(Integer.valueOf(0));
    }

    public CmtDisplay() {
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
        if (this.avatar_url != null) {
            _os.write(this.avatar_url, 3);
        }
        if (this.content != null) {
            _os.write(this.content, 4);
        }
        if (this.ref_id != null) {
            _os.write(this.ref_id, 5);
        }
        if (this.time != null) {
            _os.write(this.time, 6);
        }
        _os.write(this.like_cnt, 7);
        _os.write(this.is_liked, 8);
        if (this.badge_list != null) {
            _os.write(this.badge_list, 9);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.id = _is.readString(0, false);
        this.author_id = _is.readString(1, false);
        this.author_name = _is.readString(2, false);
        this.avatar_url = _is.readString(3, false);
        this.content = _is.readString(4, false);
        this.ref_id = _is.readString(5, false);
        this.time = _is.readString(6, false);
        this.like_cnt = _is.read(this.like_cnt, 7, false);
        this.is_liked = _is.read(this.is_liked, 8, false);
        this.badge_list = (ArrayList<Integer>) _is.read(cache_badge_list, 9, false);
    }
}
