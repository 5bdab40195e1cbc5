/*
 * Response holding a list of TopicInfo structs, written under tag 0 only when non-null and read
 * back from the same optional tag.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchGetTopicInfoRsp extends JceStruct {
    /**
     * Template list with one blank TopicInfo, telling the reader to decode each element of tag 0
     * as a TopicInfo struct.
     */
    static ArrayList<TopicInfo> cache_topic_list = new ArrayList();
    public ArrayList<TopicInfo> topic_list = null;

    static {
        cache_topic_list.add(new TopicInfo());
    }

    public BatchGetTopicInfoRsp() {
    }

    public BatchGetTopicInfoRsp(ArrayList<TopicInfo> topic_list) {
        this.topic_list = topic_list;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.topic_list != null) {
            _os.write(this.topic_list, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.topic_list = (ArrayList) _is.read(cache_topic_list, 0, false);
    }
}
