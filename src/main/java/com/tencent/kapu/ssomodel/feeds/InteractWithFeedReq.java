/*
 * Request naming a user, a feed and an interaction code, carried as JCE tags 0, 1 and 2.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class InteractWithFeedReq extends JceStruct {
    static int cache_interaction = 0;
    public String feed_id = "";
    public int interaction = 0;
    public String uid = "";

    public InteractWithFeedReq() {
    }

    public InteractWithFeedReq(String uid, String feed_id, int interaction) {
        this.uid = uid;
        this.feed_id = feed_id;
        this.interaction = interaction;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // The strings are read as optional, so absent tags do not make decoding fail.
        this.uid = jceInputStream.readString(0, false);
        this.feed_id = jceInputStream.readString(1, false);
        this.interaction = jceInputStream.read(this.interaction, 2, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Null strings are skipped rather than written, so the receiver sees their tags as absent.
        // interaction is a primitive and is always written.
        if (this.uid != null) {
            jceOutputStream.write(this.uid, 0);
        }
        if (this.feed_id != null) {
            jceOutputStream.write(this.feed_id, 1);
        }
        jceOutputStream.write(this.interaction, 2);
    }
}
