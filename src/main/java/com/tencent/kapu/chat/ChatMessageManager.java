/*
 * Process-wide singleton holding a settable core and a concurrent map of chat pages, which
 * clearCache empties. The static reportDelivery sends one delivery event per plain message in a
 * batch.
 */
package com.tencent.kapu.chat;

import com.tencent.hms.HMSCore;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSPlainMessage;
import com.tencent.hms.session.HMSSession;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChatMessageManager {
    private HMSCore core;
    private ConcurrentHashMap<String, BaseChatPie> pageMap = new ConcurrentHashMap();

    public static ChatMessageManager getInstance() {
        return ChatMessageManager.ChatMessageManagerHolder.INSTANCE;
    }

    public void setCore(HMSCore core) {
        this.core = core;
    }

    /**
     * With no session, the page is the private chat page and the target is empty. For one-to-one
     * sessions the target is the sender's uid; otherwise it is the session id. Success is sent as
     * "1" or "0". Non-plain messages are skipped.
     */
    public static void reportDelivery(HMSSession session, List<HMSMessage> msgs, boolean success) {
        for (HMSMessage msg : msgs) {
            if (msg instanceof HMSPlainMessage) {
                HMSPlainMessage plain = (HMSPlainMessage) msg;
                String sid = "";
                String pageId;
                if (session == null) {
                    pageId = "privateChatPage";
                } else {
                    pageId = ChatUtils.getPageIdByType(session.getType());
                    sid = session.getType() == HMSSession.Type.C2C ? plain.getSenderInfo().getUser().getUid()
                            : session.getSid();
                }

                ChatUtils.reportEvent(pageId, "deliveryMessage", null, sid, plain
                        .getIndex().getClientKey(), null, success ? "1" : "0", null);
            }
        }
    }

    public void clearCache() {
        this.pageMap.clear();
    }

    /**
     * The JVM initialises this holder class on first access, so the instance is built once, on the
     * first getInstance call.
     */
    private static class ChatMessageManagerHolder {
        private static ChatMessageManager INSTANCE = new ChatMessageManager();
    }
}
