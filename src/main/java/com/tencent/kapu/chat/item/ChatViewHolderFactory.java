/*
 * Maps chat entries to four view types and builds a holder for each type, keeping the latest
 * holder made per type plus a set of every holder it has created. getViewType sorts entries into
 * types: welcome entries become 2, control or revoked messages 1, messages without an
 * ExtensionMessage extension 0, messages whose extension wraps a UserInfoElement 3, and anything
 * else -1. createViewHolder inflates the matching layout, getHolder returns the latest holder for
 * an entry's type, and releaseAll releases everything ever created.
 */
package com.tencent.kapu.chat.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.chat.ChatMessageAdapter;
import com.tencent.kapu.chat.list.ChatEntry;
import com.tencent.kapu.chat.list.ExtensionMessage;
import com.tencent.kapu.chat.list.MessageEntry;
import com.tencent.kapu.chat.list.UserInfoElement;
import com.tencent.kapu.chat.list.WelcomeEntry;

import java.util.HashSet;
import java.util.Set;

public class ChatViewHolderFactory {
    /**
     * Each of the four per-type fields is overwritten on every creation of its type, so getHolder
     * returns the latest holder of that type, not necessarily the one bound to a given entry.
     */
    private ChatItemViewHolder messageHolder;
    private ChatItemViewHolder welcomeHolder;
    private ChatItemViewHolder tipHolder;
    private ChatItemViewHolder followHolder;

    /**
     * Holders are only ever added, so releaseAll reaches every holder this factory has created.
     */
    private Set<ChatItemViewHolder> holders;
    private Context context;

    public ChatViewHolderFactory(Context context) {
        this.context = context;
        holders = new HashSet<>();
    }

    public ChatItemViewHolder createViewHolder(ViewGroup parent, int viewType, ChatMessageAdapter listener, BaseChatPie chatPage,
                                               HMSSession.Type type, ChatItemGestureListener gestureListener) {
        ChatItemViewHolder holder;
        switch (viewType) {
            // Type 0 and the default branch both build the quote message holder on chat_item_view,
            // so an unknown type such as -1 still gets a message row.
            case 0:
                messageHolder = new QuoteItemBuilder(context, LayoutInflater.from(context).inflate(R.layout.chat_item_view, parent, false),
                        listener, chatPage, type, gestureListener);
                holder = messageHolder;
                break;
            case 1:
                tipHolder = new TipItemBuilder(context, LayoutInflater.from(context).inflate(R.layout.chat_item_tip_view, parent, false),
                        listener, chatPage, type, gestureListener);
                holder = tipHolder;
                break;
            case 2:
                welcomeHolder = new WelcomeItemBuilder(context, LayoutInflater.from(context).inflate(R.layout.chat_item_welcome, parent, false),
                        listener, chatPage, type, gestureListener);
                holder = welcomeHolder;
                break;
            case 3:
                followHolder = new FollowViewHolder(context, LayoutInflater.from(context).inflate(R.layout.chat_item_follow, parent, false),
                        listener, chatPage, type, gestureListener);
                holder = followHolder;
                break;
            default:
                messageHolder = new QuoteItemBuilder(context, LayoutInflater.from(context).inflate(R.layout.chat_item_view, parent, false),
                        listener, chatPage, type, gestureListener);
                holder = messageHolder;
                break;
        }
        // Registering happens after the switch, so each branch, default included, is tracked for
        // releaseAll.
        holders.add(holder);
        return holder;
    }

    public int getViewType(ChatEntry entry) {
        if (entry instanceof WelcomeEntry) {
            return 2;
        } else if (entry instanceof MessageEntry) {
            HMSMessage message = ((MessageEntry) entry).getMessage();
            // This is checked before the extension, so a revoked message that carries a
            // UserInfoElement still becomes type 1.
            if (message.isControlMessage() || message.isRevoked()) {
                return 1;
            }
            // A plain message with a null extension, or with any non-ExtensionMessage extension,
            // is type 0.
            if (null == message.getExtension() || !(message.getExtension() instanceof ExtensionMessage)) {
                return 0;
            }
            if (((ExtensionMessage) message.getExtension()).getExtension() instanceof UserInfoElement) {
                return 3;
            }
        }
        // Reached for entries that are neither welcome nor message entries, and for messages whose
        // ExtensionMessage wraps something other than a UserInfoElement.
        return -1;
    }

    public ChatItemViewHolder getHolder(ChatEntry entry) {
        ChatItemViewHolder holder = null;
        int viewType = getViewType(entry);
        switch (viewType) {
            case 0:
                holder = messageHolder;
                break;
            case 1:
                holder = tipHolder;
                break;
            case 2:
                holder = welcomeHolder;
                break;
            case 3:
                holder = followHolder;
                break;
            // For -1, holder stays null, so callers must handle a null result; the same happens if
            // no holder of the matching type has been created yet.
            default:
                break;
        }
        return holder;
    }

    public void releaseAll() {
        for (ChatItemViewHolder holder : holders) {
            // release is called on every holder, including ones RecyclerView may have dropped.
            holder.release();
        }
    }
}
