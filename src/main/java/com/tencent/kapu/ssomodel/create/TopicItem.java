/*
 * Holds one topic entry and converts it to and from the tagged JCE binary form. writeTo puts each
 * non-null field under a fixed tag from 0 to 4, and readFrom reads the same tags back in the same
 * order. Any tag change must therefore be made in both methods.
 */
package com.tencent.kapu.ssomodel.create;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TopicItem extends JceStruct {
    /**
     * Shared template list with a single empty string; readFrom passes it so the reader knows to
     * decode tag 4 as a list of strings, and its contents are never returned as data.
     */
    static ArrayList<String> cache_cid_list = new ArrayList();
    public ArrayList<String> cid_list = null;
    public String id = "";
    public String logo = "";
    public String name = "";
    public String remark = "";

    static {
        cache_cid_list.add("");
    }

    public TopicItem() {
    }

    public TopicItem(String id, String logo, String name, String remark, ArrayList<String> cid_list) {
        this.id = id;
        this.logo = logo;
        this.name = name;
        this.remark = remark;
        this.cid_list = cid_list;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.id != null) {
            _os.write(this.id, 0);
        }
        if (this.logo != null) {
            _os.write(this.logo, 1);
        }
        if (this.name != null) {
            _os.write(this.name, 2);
        }
        if (this.remark != null) {
            _os.write(this.remark, 3);
        }
        if (this.cid_list != null) {
            _os.write(this.cid_list, 4);
        }
    }

    public void readFrom(JceInputStream _is) {
        // Every tag is read as optional (false), so input that lacks a field does not throw.
        this.id = _is.readString(0, false);
        this.logo = _is.readString(1, false);
        this.name = _is.readString(2, false);
        this.remark = _is.readString(3, false);
        this.cid_list = (ArrayList) _is.read(cache_cid_list, 4, false);
    }
}
