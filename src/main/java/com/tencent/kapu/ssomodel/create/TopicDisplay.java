/*
 * Wraps a TopicItem with three counters, an is_focus value and a list of Action records, as JCE
 * tags 0 to 5. readFrom uses cache_item and cache_action_list as prototypes for the nested struct
 * and the Action list.
 */
package com.tencent.kapu.ssomodel.create;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TopicDisplay extends JceStruct {

    static TopicItem cache_item = new TopicItem();
    static Action cache_action = new Action();
    /**
     * Static initializers run in source order. This empty list is therefore replaced by the
     * one-element list built in the static block before readFrom can use it.
     */
    static ArrayList<Action> cache_action_list = new ArrayList<>();
    public TopicItem item = null;
    public int product_cnt = 0;
    public int fans_cnt = 0;
    public int user_cnt = 0;
    public int is_focus = 0;

    public ArrayList<Action> action_list = null;

    public TopicDisplay() {
    }

    /**
     * item and action_list are written only when non-null; the four int fields are always written.
     */
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (null != this.item) {
            paramJceOutputStream.write(this.item, 0);
        }
        paramJceOutputStream.write(this.product_cnt, 1);
        paramJceOutputStream.write(this.fans_cnt, 2);
        paramJceOutputStream.write(this.user_cnt, 3);
        paramJceOutputStream.write(this.is_focus, 4);

        if(this.action_list != null) {
            paramJceOutputStream.write(action_list, 5);
        }
    }

    public void readFrom(JceInputStream paramJceInputStream) {
        this.item = (TopicItem) paramJceInputStream.read(cache_item, 0, false);
        this.product_cnt = paramJceInputStream.read(this.product_cnt, 1, false);
        this.fans_cnt = paramJceInputStream.read(this.fans_cnt, 2, false);
        this.user_cnt = paramJceInputStream.read(this.user_cnt, 3, false);
        this.is_focus = paramJceInputStream.read(this.is_focus, 4, false);
        this.action_list = (ArrayList<Action>) paramJceInputStream.read(cache_action_list, 5, false);
    }

    static {
        cache_action_list = new ArrayList<Action>();
        Action act = new Action();
        cache_action_list.add(act);
    }
}
