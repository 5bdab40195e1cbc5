/*
 * Request holding a list of topic ids as longs, written under tag 0 only when non-null and read
 * back from the same optional tag.
 */
package com.tencent.kapu.ssomodel.feeds;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class BatchGetTopicInfoReq extends JceStruct {
    /**
     * Template list with one zero so the reader decodes the tag 0 elements as Long.
     */
    static ArrayList<Long> cache_topic_list = new ArrayList();
    public ArrayList<Long> topic_list = null;

    static {
        cache_topic_list.add(Long.valueOf(0));
    }

    public BatchGetTopicInfoReq() {
    }

    public BatchGetTopicInfoReq(ArrayList<Long> topic_list) {
        this.topic_list = topic_list;
    }

    public void writeTo(JceOutputStream _os) {
        // A null list is left out of the stream, and readFrom then leaves topic_list as the
        // reader's result for a missing tag.
        if (this.topic_list != null) {
            _os.write(this.topic_list, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.topic_list = (ArrayList) _is.read(cache_topic_list, 0, false);
    }
}
