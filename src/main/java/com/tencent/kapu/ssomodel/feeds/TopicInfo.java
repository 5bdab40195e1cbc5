/*
 * One ranked topic, made of an int id and a long hot value encoded as JCE tags 0 and 1.
 * GetTopicRankV2Rsp decodes lists of it.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TopicInfo extends JceStruct {
    public long hot_value = 0;
    public int topic_id = 0;

    public TopicInfo() {
    }

    public TopicInfo(int topic_id, long hot_value) {
        this.topic_id = topic_id;
        this.hot_value = hot_value;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Both tags are optional and read with the current value as the default, so a missing tag
        // leaves zero on a fresh instance.
        this.topic_id = jceInputStream.read(this.topic_id, 0, false);
        this.hot_value = jceInputStream.read(this.hot_value, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.topic_id, 0);
        jceOutputStream.write(this.hot_value, 1);
    }
}
