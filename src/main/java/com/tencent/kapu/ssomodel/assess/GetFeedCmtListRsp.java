package com.tencent.kapu.ssomodel.assess;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One page of comments: the ids in order and each comment by id; replied-to comments are in cmt_content too.
 */
public final class GetFeedCmtListRsp extends JceStruct {
    static ArrayList<String> cache_cmt_id = new ArrayList<>();
    static Map<String, CmtDisplay> cache_cmt_content = new HashMap<>();
    public ArrayList<String> cmt_id = null;
    public Map<String, CmtDisplay> cmt_content = null;
    public int next_index = 0;
    public int total_cnt = 0;
    public int max_index = 0;

    static {
        // One sample element gives readFrom the element types.
        cache_cmt_id.add("");
        cache_cmt_content.put("", new CmtDisplay());
    }

    public GetFeedCmtListRsp() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.cmt_id != null) {
            _os.write(this.cmt_id, 0);
        }
        if (this.cmt_content != null) {
            _os.write(this.cmt_content, 1);
        }
        _os.write(this.next_index, 2);
        _os.write(this.total_cnt, 3);
        _os.write(this.max_index, 4);
    }

    public void readFrom(JceInputStream _is) {
        this.cmt_id = (ArrayList<String>) _is.read(cache_cmt_id, 0, false);
        this.cmt_content = (Map<String, CmtDisplay>) _is.read(cache_cmt_content, 1, false);
        this.next_index = _is.read(this.next_index, 2, false);
        this.total_cnt = _is.read(this.total_cnt, 3, false);
        this.max_index = _is.read(this.max_index, 4, false);
    }
}
