/*
 * Serializes a tag's id, name, aliases, type, icon url and two counters as JCE tags 0 to 6.
 * readFrom decodes the alias list through the one-element String prototype set up in the static
 * block.
 */
package com.tencent.kapu.ssomodel.create;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TagDisplay extends JceStruct {
    static ArrayList<String> cache_alias;
    static int cache_type;
    public String id = "";
    public String name = "";
    public ArrayList<String> alias = null;
    public int type = 0;
    public String icon_url = "";
    public int feed_cnt = 0;
    public int user_cnt = 0;
    /**
     * from has no tag in writeTo or readFrom, so it is never serialized and a decode does not
     * restore it.
     */
    public String from = "";

    public TagDisplay() {
    }

    /**
     * id, name, alias and icon_url are skipped when null; type, feed_cnt and user_cnt are always
     * written.
     */
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (null != this.id) {
            paramJceOutputStream.write(this.id, 0);
        }
        if (null != this.name) {
            paramJceOutputStream.write(this.name, 1);
        }
        if (null != this.alias) {
            paramJceOutputStream.write(this.alias, 2);
        }
        paramJceOutputStream.write(this.type, 3);
        if (null != this.icon_url) {
            paramJceOutputStream.write(this.icon_url, 4);
        }
        paramJceOutputStream.write(this.feed_cnt, 5);
        paramJceOutputStream.write(this.user_cnt, 6);
    }

    public void readFrom(JceInputStream paramJceInputStream) {
        this.id = paramJceInputStream.readString(0, false);
        this.name = paramJceInputStream.readString(1, false);
        this.alias = (ArrayList) paramJceInputStream.read(cache_alias, 2, false);
        this.type = paramJceInputStream.read(this.type, 3, false);
        this.icon_url = paramJceInputStream.readString(4, false);
        this.feed_cnt = paramJceInputStream.read(this.feed_cnt, 5, false);
        this.user_cnt = paramJceInputStream.read(this.user_cnt, 6, false);
    }

    static {
        cache_alias = new ArrayList<String>();
        // The empty string only marks the element type as String for the alias read.
        String iv = "";
        cache_alias.add(iv);
        cache_type = 0;
    }
}
