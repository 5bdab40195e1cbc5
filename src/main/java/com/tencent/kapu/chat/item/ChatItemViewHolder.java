/*
 * Serves as the base RecyclerView holder for chat rows. It keeps the context, session type,
 * adapter, root container and chat page for subclasses, which implement binding, status updates
 * and release; by default it offers no menu items. The static helpers recover the ChatEntry tagged
 * on a row's root view from any view inside that row, by walking up parents until reaching the
 * view that sits directly under the RecyclerView.
 */
package com.tencent.kapu.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.chat.ChatMessageAdapter;
import com.tencent.kapu.chat.list.ChatEntry;
import com.tencent.kapu.chat.list.MessageEntry;
import com.tencent.kapu.chat.menu.ChatMenuItem;
import com.tencent.kapu.chat.menu.ChatMenuProvider;

public abstract class ChatItemViewHolder extends RecyclerView.ViewHolder implements ChatMenuProvider {
    protected Context context;
    protected HMSSession.Type type;

    protected ChatMessageAdapter listener;
    protected ViewGroup container;
    protected BaseChatPie chatPage;

    public ChatItemViewHolder(Context context, View contentView, ChatMessageAdapter listener,
                              BaseChatPie chatPage, HMSSession.Type type, ChatItemGestureListener gestureListener) {
        super(contentView);
        this.context = context;
        this.type = type;
        // The row's content view must be a ViewGroup, or this cast throws.
        this.container = (ViewGroup) contentView;
        this.chatPage = chatPage;
        this.listener = listener;
    }

    public abstract void updateStatus(boolean isShowMenu, CharSequence txt);

    public abstract void release();

    @Override
    public ChatMenuItem[] getMenuItems(View view, ChatEntry message) {
        // Returns an empty array rather than null, so callers can iterate without a null check.
        return new ChatMenuItem[0];
    }

    public abstract void bind(HMSMessage hmsMessage, int position);

    public static HMSMessage getMessage(View view) {
        ChatEntry entry = getItemData(view);
        // Gives null both when no tag is found and when the tagged entry is some other ChatEntry
        // type.
        if (!(entry instanceof MessageEntry)) {
            return null;
        }
        return ((MessageEntry) entry).getMessage();
    }

    public static ChatEntry getItemData(View view) {
        Object obj = findTagUpwards(view, R.id.chat_item_message);
        if (obj == null) {
            return null;
        }
        // Assumes anything stored under chat_item_message is a ChatEntry; any other object there
        // makes this cast throw.
        return (ChatEntry) obj;
    }

    private static Object findTagUpwards(View v, int key) {
        if (v == null) {
            return null;
        } else {
            // Recursion stops at a view with no parent or whose parent is the RecyclerView, and
            // only that view's tag is read. Example: a button inside a row's LinearLayout climbs
            // to the LinearLayout and returns its tag, even if the button has its own tag.
            if (v.getParent() != null && !(v.getParent() instanceof RecyclerView)) {
                return findTagUpwards((View) v.getParent(), key);
            } else {
                return v.getTag(key);
            }
        }
    }
}
