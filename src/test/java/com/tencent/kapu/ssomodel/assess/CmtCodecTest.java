/*
 * Round-trips comment structs through the Jce codec: a struct is encoded with toByteArray("utf-8")
 * or hand-written with a JceOutputStream, then decoded by readBack into a fresh instance and
 * compared field by field. The cases cover values whose encoding size varies (long strings, wide
 * and negative numbers, nested maps and lists), streams with missing or unknown tags, and a tag
 * whose wire type does not match the field.
 */
package com.tencent.kapu.ssomodel.assess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Structs written as WnsRequestSender.sendRequestJce does and read back as WnsRequest does. */
public class CmtCodecTest {

    /**
     * Decodes data into the given instance and returns that same object. The server encoding is
     * set to UTF-8 so that strings decode with the charset the encoder used.
     */
    private static <T extends com.qq.taf.jce.JceStruct> T readBack(byte[] data, T into) {
        JceInputStream is = new JceInputStream(data);
        is.setServerEncoding("utf-8");
        into.readFrom(is);
        return into;
    }

    @Test
    public void commentPageKeepsItsFields() {
        CmtDisplay cmt = new CmtDisplay();
        cmt.id = "c1";
        cmt.author_name = "评论者";
        // A char array starts as 300 '\0' characters, and replacing them gives 300 'x'. That is
        // longer than 255 bytes, so the string goes past a one-byte length prefix.
        cmt.content = new String(new char[300]).replace('\0', 'x');
        // 70000 is above the short range, so the encoder has to write it as a four-byte int. The
        // -200 in badge_list and the -1 on the reply check that negative values keep their sign.
        cmt.like_cnt = 70000;
        cmt.is_liked = 1;
        cmt.badge_list = new ArrayList<>(Arrays.asList(3, -200));
        CmtDisplay reply = new CmtDisplay();
        reply.id = "c2";
        reply.ref_id = "c1";
        reply.like_cnt = -1;
        GetFeedCmtListRsp rsp = new GetFeedCmtListRsp();
        // The ids are listed in an order other than sorted. The assertion below shows that the
        // list keeps its order, while the map holds the bodies keyed by id.
        rsp.cmt_id = new ArrayList<>(Arrays.asList("c2", "c1"));
        rsp.cmt_content = new HashMap<>();
        rsp.cmt_content.put("c1", cmt);
        rsp.cmt_content.put("c2", reply);
        rsp.next_index = 20;
        rsp.total_cnt = 45;
        rsp.max_index = 45;

        // The struct is encoded with the same charset that readBack decodes with, so the non-ASCII
        // author name has to survive unchanged.
        GetFeedCmtListRsp back = readBack(rsp.toByteArray("utf-8"), new GetFeedCmtListRsp());

        assertEquals(Arrays.asList("c2", "c1"), back.cmt_id);
        assertEquals(20, back.next_index);
        assertEquals(45, back.total_cnt);
        CmtDisplay c1 = back.cmt_content.get("c1");
        assertEquals("评论者", c1.author_name);
        assertEquals(cmt.content, c1.content);
        assertEquals(70000, c1.like_cnt);
        assertEquals(Arrays.asList(3, -200), c1.badge_list);
        assertEquals("c1", back.cmt_content.get("c2").ref_id);
        assertEquals(-1, back.cmt_content.get("c2").like_cnt);
    }

    @Test
    public void absentTagsKeepDefaultsAndUnknownTagsAreSkipped() {
        // A newer server answer: tags 0 and 2 that PublishCmtRsp knows, with an unknown list
        // between them.
        JceOutputStream os = new JceOutputStream();
        // Tags 0 and 2 carry values PublishCmtRsp reads. Tag 1 holds a list of longs that the
        // decoder must skip over to reach tag 2.
        os.write("new-id", 0);
        os.write(new ArrayList<>(Arrays.asList(1L, 2L)), 1);
        os.write(5, 2);
        PublishCmtRsp rsp = readBack(os.toByteArray(), new PublishCmtRsp());
        assertEquals("new-id", rsp.cmt_id);

        // Zero bytes decode without an exception. Every field keeps its constructor default: the
        // list stays null and the counter stays 0.
        GetFeedCmtListRsp empty = readBack(new byte[0], new GetFeedCmtListRsp());
        assertNull(empty.cmt_id);
        assertEquals(0, empty.total_cnt);
    }

    @Test(expected = JceDecodeException.class)
    public void aStringWhereANumberBelongsIsRejected() {
        JceOutputStream os = new JceOutputStream();
        // Tag 1 carries a string. GetFeedCmtListReq reads a number there, so the type mismatch
        // must raise JceDecodeException instead of yielding a value.
        os.write("x", 1);
        readBack(os.toByteArray(), new GetFeedCmtListReq());
    }
}
