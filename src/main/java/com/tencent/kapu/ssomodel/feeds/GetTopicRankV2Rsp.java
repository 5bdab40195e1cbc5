/*
 * Response for a ranked topic page, holding two TopicInfo lists, an end flag and a next index,
 * read and written as JCE tags 0 to 3. readFrom treats every tag as optional. writeTo leaves out
 * either list when it is null.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetTopicRankV2Rsp extends JceStruct {
    static ArrayList<TopicInfo> cache_recmd_list;
    static ArrayList<TopicInfo> cache_topic_list = new ArrayList();

    static {
        TopicInfo topicInfo = new TopicInfo();
        cache_topic_list.add(topicInfo);
        cache_recmd_list = new ArrayList();
        cache_recmd_list.add(new TopicInfo());
    }

    public int next_index = 0;

    public int reach_end = 0;

    public ArrayList<TopicInfo> recmd_list = null;

    public ArrayList<TopicInfo> topic_list = null;

    public GetTopicRankV2Rsp() {
    }

    public GetTopicRankV2Rsp(ArrayList<TopicInfo> topic_list, int reach_end, int next_index, ArrayList<TopicInfo> recmd_list) {
        this.topic_list = topic_list;
        this.reach_end = reach_end;
        this.next_index = next_index;
        this.recmd_list = recmd_list;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.topic_list = (ArrayList) jceInputStream.read(cache_topic_list, 0, false);
        this.reach_end = jceInputStream.read(this.reach_end, 1, false);
        // recmd_list sits at tag 3 after the two ints, so the tag order differs from the
        // constructor's parameter order.
        this.next_index = jceInputStream.read(this.next_index, 2, false);
        this.recmd_list = (ArrayList) jceInputStream.read(cache_recmd_list, 3, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // A null list is skipped, so tag 0 is absent from the output rather than written as an
        // empty list.
        if (this.topic_list != null) {
            jceOutputStream.write(this.topic_list, 0);
        }
        jceOutputStream.write(this.reach_end, 1);
        jceOutputStream.write(this.next_index, 2);
        // The same rule applies to recmd_list at tag 3, while reach_end and next_index are always
        // sent.
        if (this.recmd_list != null) {
            jceOutputStream.write(this.recmd_list, 3);
        }
    }
}
