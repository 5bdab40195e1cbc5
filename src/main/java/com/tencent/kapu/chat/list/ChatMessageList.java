/*
 * Mirrors an HMS message list into a list of display entries and passes its updates on to a
 * callback supplied by the caller. setUpdateCallback must run before the other update paths: it
 * wraps the logic's notifications, copies inserted messages into entries as MessageEntry rows,
 * caps join-session alerts and informs the BaseChatPie listener. A welcome row can be placed at
 * the top either by a delayed timer or with the first insert batch after setWelcomeEnabled. The
 * static reset flag and join count are shared by every instance.
 */
package com.tencent.kapu.chat.list;

import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.hms.HMSListUpdateCallback;
import com.tencent.hms.message.HMSAlertJoinSession;
import com.tencent.hms.message.HMSControlElement;
import com.tencent.hms.message.HMSControlMessage;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSMessageListLogic;
import com.tencent.hms.message.HMSPlainMessage;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.utils.ServerTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageList {

    /**
     * Static, so shared by all instances; setWelcomeEnabled sets it and each insert batch clears
     * it at the end.
     */
    public static boolean resetFlag = false;

    /**
     * Static count of join-session alerts kept across all instances; once it reaches 20 further
     * ones are dropped, and enabling welcome resets it to 0.
     */
    public static int joinMessageCount = 0;

    private HMSMessageListLogic messageLogic;
    private HMSListUpdateCallback updateCallback;
    /**
     * Display rows in list order; besides MessageEntry rows it may hold one WelcomeEntry at index
     * 0.
     */
    private List<ChatEntry> entries;
    /**
     * True until the welcome row has been added; addWelcomeEntry clears it and setWelcomeEnabled
     * sets it again.
     */
    private boolean welcomePending = true;
    private boolean welcomeEnabled = false;
    private BaseChatPie listener;

    /**
     * Set by dispose so that later reload calls do nothing.
     */
    private boolean disposed = false;

    public ChatMessageList(BaseChatPie listener, HMSMessageListLogic messageLogic) {
        this.listener = listener;
        this.messageLogic = messageLogic;
        entries = new ArrayList<>();

    }

    public void setUpdateCallback(HMSListUpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
        // Wraps the logic's callback so entries is brought up to date before the outer callback
        // hears of any change.
        messageLogic.setUpdateCallback(new HMSListUpdateCallback() {
            @Override
            public void onInserted(int pos, int count) {
                if (Logger.isDebugEnabled()) {
                    Logger.log("ChatMessageListLogic", 2, "onInserted, pos:", pos, ", count:", count);
                }

                HMSMessage lastMessage = null;
                int added = 0;
                // Positions passed in by the logic refer to this snapshot.
                List<HMSMessage> list = messageLogic.snapshot();
                // Walks the range backwards and inserts each entry at pos, which keeps the
                // original order: for pos 0 and count 3, m2 goes to index 0, then m1, then m0,
                // giving m0, m1, m2. The first plain message met is therefore the highest-indexed
                // one in the range.
                for (int i = pos + count - 1; i >= pos; i--) {
                    HMSMessage message = list.get(i);
                    MessageEntry entry = new MessageEntry(message, message.getTimestamp());
                    if (isJoinSessionMessage(message)) {
                        // Reached only when isJoinSessionMessage holds, which needs welcome
                        // enabled; the 21st and later alerts are skipped and not counted.
                        if (joinMessageCount >= 20) {
                            // 最多超过20条入场消息，就不进行添加了
                            continue;
                        } else {
                            ++joinMessageCount;
                            if (Logger.isDebugEnabled()) {
                                Logger.log("ChatMessageListLogic", 2, "isFilterMessage join message count:", joinMessageCount);
                            }
                        }
                    }

                    if (null == lastMessage && message instanceof HMSPlainMessage) {
                        lastMessage = message;
                    }

                    entries.add(pos, entry);
                    added++;
                }

                // addWelcomeEntry still checks that welcome is enabled and pending, so this call
                // may add nothing.
                if (resetFlag) {
                    addWelcomeEntry();
                }

                // lastMessage may still be null here if the range held no plain message.
                if (list.size() > 0) {
                    listener.onMessageClick(lastMessage);
                }

                // Skipped join messages are not rows, so only the rows added are reported.
                ChatMessageList.this.updateCallback.onInserted(pos, added);

                // New messages are reported only for inserts at the top that are not part of a
                // reset batch.
                if (!resetFlag && pos == 0) {
                    boolean hasMyMessage = false;
                    List<HMSMessage> newMessage = new ArrayList<>();
                    // With pos 0 this covers exactly the inserted messages; a message of the
                    // user's own ends the scan and empties the list, so the listener gets a count
                    // of 0 with hasMyMessage true.
                    for (int i = pos; i < count; i++) {
                        HMSMessage message = list.get(i);
                        if (message.isMine()) {
                            hasMyMessage = true;
                            newMessage.clear();
                            break;
                        } else if (!message.isControlMessage()) {
                            newMessage.add(message);
                        }
                    }

                    listener.onNewMessages(newMessage.size(), hasMyMessage, newMessage);
                }

                // Cleared after every batch, so only the first insert after setWelcomeEnabled
                // counts as a reset.
                resetFlag = false;
            }

            @Override
            public void onRemoved(int pos, int count) {
                if (Logger.isDebugEnabled()) {
                    Logger.log("ChatMessageListLogic", 2, "onRemoved, pos:", pos, ", count:", count);
                }
            }

            @Override
            public void onChanged(int pos, int count) {
                if (Logger.isDebugEnabled()) {
                    Logger.log("ChatMessageListLogic", 2, "onChanged, pos:", pos, ", count:", count);
                }

                // Each changed message is matched to its row by client key, not by position.
                List<HMSMessage> list = messageLogic.snapshot();
                for (int i = pos; i < pos + count; i++) {
                    HMSMessage message = list.get(i);
                    String clientKey = message.getIndex().getClientKey();
                    replaceEntry(clientKey, message);
                }

                ChatMessageList.this.updateCallback.onChanged(pos, count);
            }
        });

        // Every call of setUpdateCallback posts another delayed welcome check.
        scheduleWelcome();
    }

    /**
     * 延迟显示欢迎消息
     */
    private void scheduleWelcome() {
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again after the 800 ms delay, so a welcome already placed by an insert
                // batch, or disabled in the meantime, is not added.
                if (welcomeEnabled && welcomePending) {
                    addWelcomeEntry();
                    updateCallback.onInserted(0, 1);
                }
            }
        }, 800L);
    }

    /**
     * Replaces the first row whose client key matches with a fresh MessageEntry at the same index;
     * if nothing matches, entries stays unchanged.
     */
    private void replaceEntry(String clientKey, HMSMessage message) {
        for (int i = 0; i < entries.size(); i++) {
            ChatEntry entry = entries.get(i);
            if (entry.getClientKey().equals(clientKey)) {
                entries.remove(i);
                entries.add(i, new MessageEntry(message, message.getTimestamp()));
                break;
            }
        }
    }

    /**
     * 移除指定Entry
     */
    public void removeEntry(String clientKey) {
        int pos = -1;
        for (int i = 0; i < entries.size(); i++) {
            ChatEntry entry = entries.get(i);
            if (entry.getClientKey().equals(clientKey)) {
                pos = i;
                break;
            }
        }

        if (pos >= 0) {
            entries.remove(pos);
            if (Logger.isDebugEnabled()) {
                Logger.log("ChatMessageListLogic", 2, "onRemoved, pos:", pos, ", count:", 1);
            }

            // Reported only when a row was found; an unknown key leaves both the list and the
            // callback untouched.
            updateCallback.onRemoved(pos, 1);
        }
    }

    /**
     * Only replaces the reference used by snapshot, dispose and reload; the wrapper callback is
     * registered on whichever logic is current when setUpdateCallback runs.
     */
    public void setMessageLogic(HMSMessageListLogic messageLogic) {
        this.messageLogic = messageLogic;
    }

    public int getCount() {
        return entries.size();
    }

    /**
     * Returns the live list, so changes made by the caller alter the rows this class reports on.
     */
    public List<ChatEntry> getEntries() {
        return entries;
    }

    private void addWelcomeEntry() {
        if (welcomeEnabled && welcomePending) {
            WelcomeEntry welcome = new WelcomeEntry("kapu_chat_welcome", getWelcomeTime());
            entries.add(0, welcome);
            // Cleared so later calls add no second welcome row until setWelcomeEnabled sets it
            // again.
            welcomePending = false;
        }
    }

    private long getWelcomeTime() {
        long time = ServerTimeUtil.getServerTimeMillis();
        // A server time that is zero or negative falls back to the device clock.
        if (time <= 0) {
            return System.currentTimeMillis();
        }
        return time;
    }

    /**
     * 设置是否显示欢迎消息；开启时重置入场消息计数。
     */
    public void setWelcomeEnabled(boolean enabled) {
        this.welcomeEnabled = enabled;
        // Makes the next insert batch add the welcome row and skip the new-message report.
        resetFlag = true;
        welcomePending = true;
        if (welcomeEnabled) {
            joinMessageCount = 0;
        }
    }

    /**
     * 是否是过滤掉的消息(莫些控制消息需要滤掉）
     */
    private boolean isJoinSessionMessage(HMSMessage message) {
        if (!message.isControlMessage()) {
            return false;
        }

        // The cast is reached only for control messages; with welcome disabled this returns false,
        // so join alerts are neither capped nor counted.
        HMSControlElement control = ((HMSControlMessage) message).getControl();
        return welcomeEnabled && control instanceof HMSAlertJoinSession;
    }

    public void dispose() {
        messageLogic.dispose();
        // Rows are cleared without notifying updateCallback.
        entries.clear();
        disposed = true;
    }

    public void reload() {
        if (disposed) {
            return;
        }

        messageLogic.reload();
    }
}
