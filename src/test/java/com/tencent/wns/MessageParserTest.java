/*
 * Checks MessageParser.parseOrNull, which takes a message's default instance and a ByteString
 * body. A feed-list response, nested several levels deep, is packed as the body of a UniWnsSvrRsp
 * envelope and turned into bytes. Parsing the envelope and then its body must give back an equal
 * message with its nested fields intact. A body that is not a complete message must give null
 * instead of an exception.
 */
package com.tencent.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.ByteString;

import org.junit.Test;

import proto.feeds.model.FeedContent;
import proto.feeds.model.FeedContentItem;
import proto.feeds.model.FeedItemData;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedPublishResult;
import proto.moments.messages.QueryFeedListRsp;
import wns.proto.UniWnsSvrRsp;
import wns.proto.UniWnsSvrRspHeader;

public class MessageParserTest {

    @Test
    public void feedListSurvivesTheEnvelope() throws Exception {
        FeedItemData feed = FeedItemData.newBuilder()
                .setFeedKey(FeedPublishResult.newBuilder().setFeedId("f1").setCtime(1700000000L).setUid("u1"))
                .setPost(FeedPost.newBuilder().setContentType(3).addTopic(7)
                        .setMultiResPost(FeedContent.newBuilder().setText("hello").setMoodId(2)
                                .addRes(FeedContentItem.newBuilder().setType(1).setUrl("http://a/1.png").addAtUid("u2"))))
                .build();
        QueryFeedListRsp list = QueryFeedListRsp.newBuilder().addFeed(feed).setRoundParam("r2").setIsOver(1).setTotal(9).build();
        // The list travels as the envelope's body field, so parsing the envelope leaves it as raw
        // bytes for parseOrNull.
        byte[] wire = UniWnsSvrRsp.newBuilder()
                .setHeader(UniWnsSvrRspHeader.newBuilder().setServerTimeMillis(5L))
                .setBody(list.toByteString()).build().toByteArray();

        UniWnsSvrRsp envelope = UniWnsSvrRsp.parseFrom(wire);
        QueryFeedListRsp parsed = MessageParser.parseOrNull(QueryFeedListRsp.getDefaultInstance(), envelope.getBody());

        // Protobuf messages compare by field values, so this one equals covers the whole nested
        // tree; the lines after it spot-check deep fields.
        assertEquals(list, parsed);
        FeedContent content = parsed.getFeed(0).getPost().getMultiResPost();
        assertEquals("hello", content.getText());
        assertEquals("u2", content.getRes(0).getAtUid(0));
        assertEquals(1700000000L, parsed.getFeed(0).getFeedKey().getCtime());
    }

    @Test
    public void brokenBodyGivesNull() {
        ByteString broken = ByteString.copyFrom(new byte[]{(byte) 0x0a, (byte) 0x05, 1});
        // These three bytes do not form a complete message, so parsing fails and parseOrNull must
        // return null rather than throw.
        assertNull(MessageParser.parseOrNull(QueryFeedListRsp.getDefaultInstance(), broken));
    }
}
