/*
 * Extra context for an event: category, center user, tag and topic ids as strings, plus a nested
 * RecommendInfo, encoded as JCE tags 0 to 4. ReadEventItem nests this struct at its own tag 5, and
 * this struct nests RecommendInfo. A tag change in either struct therefore also changes
 * ReadEventItem's encoding.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ReservedInfo extends JceStruct {
    /**
     * Blank template that lets the JCE reader decode tag 4 as a RecommendInfo.
     */
    static RecommendInfo cache_recommendInfo = new RecommendInfo();
    public String category_type = "";
    public String center_uid = "";
    public RecommendInfo recommendInfo = null;
    public String tag_id = "";
    public String topic_id = "";

    public ReservedInfo() {
    }

    /**
     * Parameters follow tag order 0 to 4, not the alphabetical order in which the fields are
     * declared.
     */
    public ReservedInfo(String category_type, String center_uid, String tag_id, String topic_id, RecommendInfo recommendInfo) {
        this.category_type = category_type;
        this.center_uid = center_uid;
        this.tag_id = tag_id;
        this.topic_id = topic_id;
        this.recommendInfo = recommendInfo;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.category_type = jceInputStream.readString(0, false);
        this.center_uid = jceInputStream.readString(1, false);
        this.tag_id = jceInputStream.readString(2, false);
        this.topic_id = jceInputStream.readString(3, false);
        this.recommendInfo = (RecommendInfo) jceInputStream.read(cache_recommendInfo, 4, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // Every field here is an object, so each one is skipped when null and any subset of the
        // five tags may be missing on the wire.
        if (this.category_type != null) {
            jceOutputStream.write(this.category_type, 0);
        }
        if (this.center_uid != null) {
            jceOutputStream.write(this.center_uid, 1);
        }
        if (this.tag_id != null) {
            jceOutputStream.write(this.tag_id, 2);
        }
        if (this.topic_id != null) {
            jceOutputStream.write(this.topic_id, 3);
        }
        if (this.recommendInfo != null) {
            jceOutputStream.write(this.recommendInfo, 4);
        }
    }
}
