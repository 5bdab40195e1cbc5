/*
 * Feeds a RecyclerView from a ChatMessageList, with a zero-height spacer row at adapter position
 * 0, so each entry sits at its list index plus one. List callbacks become RecyclerView
 * notifications: inserts become ranged inserts shifted by one, and everything else becomes a full
 * refresh. Rows come from ChatViewHolderFactory, and binding adds a time label when neighbouring
 * entries are far enough apart. One shared listener tracks the touch point and the long-pressed
 * entry, shows a menu built by that entry's holder, and routes menu clicks back to that holder.
 * The constructor registers with EventBus and onDestroy unregisters, so both calls must happen.
 */
package com.tencent.kapu.chat;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.hms.HMSListUpdateCallback;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSMessageListLogic;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.item.ChatItemGestureListener;
import com.tencent.kapu.chat.item.ChatItemViewHolder;
import com.tencent.kapu.chat.item.ChatViewHolderFactory;
import com.tencent.kapu.chat.item.WelcomeItemBuilder;
import com.tencent.kapu.chat.list.ChatEntry;
import com.tencent.kapu.chat.list.ChatMessageList;
import com.tencent.kapu.chat.list.MessageEntry;
import com.tencent.kapu.chat.list.WelcomeEntry;
import com.tencent.kapu.chat.menu.ChatMenuItem;
import com.tencent.kapu.chat.menu.ChatMenuList;
import com.tencent.kapu.chat.menu.ChatMenuPopup;
import com.tencent.kapu.event.NamedId;
import com.tencent.kapu.utils.LiveTimeFormatter;
import com.tencent.kapu.view.BubblePopupWindow;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.DisplayUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ChatMessageList messageList;
    private ChatViewHolderFactory viewHolderFactory;
    private HMSSession.Type sessionType;
    private BaseChatPie host;
    /**
     * One listener is shared by every row, so the long-press selection and the popup survive
     * across rows and calls.
     */
    private ChatMessageAdapter.MessageItemListener itemListener;
    /**
     * Holds the spacer view most recently created for view type 1000, or the detached placeholder
     * from getHeaderView.
     */
    private View headerView;

    /**
     * The default EventBus keeps a reference to this adapter from here until onDestroy unregisters
     * it.
     */
    public ChatMessageAdapter(Context context, HMSMessageListLogic messageListLogic, HMSSession.Type sessionType, BaseChatPie host, boolean isShowWelcome) {
        this.messageList = new ChatMessageList(host, messageListLogic);
        this.viewHolderFactory = new ChatViewHolderFactory(context);
        this.sessionType = sessionType;
        this.itemListener = new ChatMessageAdapter.MessageItemListener();
        this.host = host;
        this.context = context;
        this.messageList.setWelcomeEnabled(isShowWelcome);
        this.registerListCallback();
        EventBus.getDefault().register(this);
    }

    public void setMessageListFlag(boolean isShow) {
        this.messageList.setWelcomeEnabled(isShow);
    }

    /**
     * Sets the list's update callback. Incoming positions are entry indices, so inserts are
     * shifted by one for the spacer row. While the static resetFlag is set, inserts fall back to a
     * full refresh. Removals and changes always trigger a full refresh.
     */
    private void registerListCallback() {
        this.messageList.setUpdateCallback(new HMSListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                if (ChatMessageList.resetFlag) {
                    ChatMessageAdapter.this.notifyDataSetChanged();
                } else {
                    // adapter position 0 is the header view
                    ChatMessageAdapter.this.notifyItemRangeInserted(position + 1, count);
                }

            }

            @Override
            public void onRemoved(int position, int count) {
                ChatMessageAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onChanged(int position, int count) {
                ChatMessageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Swaps the list's message logic first, then registers the update callback on the same list
     * again.
     */
    public void setMessageListLogic(HMSMessageListLogic messageLogic) {
        this.messageList.setMessageLogic(messageLogic);
        this.registerListCallback();
    }

    /**
     * Only delegates to the list's reload; no adapter state, menu or holder is reset here.
     */
    public void release() {
        messageList.reload();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1000 is the spacer at position 0, a plain View with MATCH_PARENT width and
        // zero height. Each creation overwrites headerView.
        if (viewType == 1000) {
            headerView = new View(context);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(-1, 0));
            RecyclerView.ViewHolder headerHolder = new SpacerViewHolder(headerView);
            return headerHolder;
        } else {
            return this.viewHolderFactory.createViewHolder(parent, viewType, this, this.host, this.sessionType, this.itemListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The spacer holder is not a ChatItemViewHolder and is left unbound. Adapter position p
        // maps to entry index p - 1, e.g. position 3 binds entry 2.
        if (vh instanceof ChatItemViewHolder) {
            ChatItemViewHolder holder = (ChatItemViewHolder) vh;
            int index = position - 1;
            if (vh instanceof WelcomeItemBuilder) {
                // A welcome row is bound with no message and with the adapter's total item count
                // in place of an index.
                holder.bind(null, this.getItemCount());
            } else {
                ChatEntry item = messageList.getEntries().get(index);
                // Only message entries get a time label and a message bind. Every non-welcome
                // entry is still stored on the view as the chat_item_message tag.
                if (item instanceof MessageEntry) {
                    HMSMessage message = ((MessageEntry) item).getMessage();
                    this.bindTimestamp(holder, index);
                    holder.bind(message, index);
                }
                vh.itemView.setTag(R.id.chat_item_message, item);
            }
        }
    }

    /**
     * Returns the spacer view. If no spacer row has been created yet, it creates a detached plain
     * View, which a later type-1000 creation replaces.
     */
    public View getHeaderView() {
        if (headerView == null) {
            headerView = new View(context);
        }
        return headerView;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the spacer row, so an empty list still yields a count of 1.
        return messageList.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1000;
        }
        // Every position after 0 asks the factory for the view type of entry position - 1.
        ChatEntry entry = messageList.getEntries().get(position - 1);
        return viewHolderFactory.getViewType(entry);
    }

    /**
     * Closes the shared popup only if one exists and is showing; it does nothing before the first
     * menu is shown.
     */
    public void dismissMenu() {
        if (itemListener.popupMenu != null && ((ChatMessageAdapter.MessageItemListener) itemListener).popupMenu.isShowing()) {
            ((ChatMessageAdapter.MessageItemListener) itemListener).popupMenu.dismiss();
        }

    }

    /**
     * Decides whether a row shows a time label by comparing its entry with the one at index + 1;
     * the entry at the last index always shows one. E.g. timestamps 1,000,000 and 700,000 differ
     * by 300,000 ms, which meets the threshold, while 1,000,000 and 800,000 do not.
     */
    private void bindTimestamp(ChatItemViewHolder holder, int index) {
        List<ChatEntry> entryList = messageList.getEntries();
        long ts = entryList.get(index).getTimestamp();
        boolean isShowTime;
        if (index == messageList.getCount() - 1) {
            isShowTime = true;
        } else {
            // show the time only when at least five minutes lie between neighbouring entries
            long previousTs = entryList.get(index + 1).getTimestamp();
            isShowTime = ts - previousTs >= 300000L;
        }

        if (isShowTime) {
            holder.updateStatus(true, LiveTimeFormatter.formatTime(context, ts));
        } else {
            holder.updateStatus(false, null);
        }

    }

    public void clearMessages() {
        messageList.dispose();
    }

    /**
     * Teardown runs in this order: dispose the list, release every holder the factory keeps, then
     * unregister from EventBus.
     */
    public void onDestroy() {
        this.clearMessages();
        viewHolderFactory.releaseAll();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. An event with id 1 removes the entry identified by event.name, and
     * any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatMessageEvent(NamedId event) {
        if (event.id == 1) {
            messageList.removeEntry(event.name);
        }
    }

    /**
     * Takes an entry index with no spacer offset and reports whether that entry is a welcome
     * entry. Indices at or past the entry count give false.
     */
    public boolean isTipItem(int pos) {
        if (pos >= messageList.getCount()) {
            return false;
        }
        ChatEntry entry = messageList.getEntries().get(pos);
        return entry instanceof WelcomeEntry;
    }

    /**
     * onTouch records where a press started. onLongClick uses that point to place the popup menu
     * and remembers the pressed entry. onClick applies the chosen menu item to that remembered
     * entry. Instrumentation enter/exit calls bracket every return path.
     */
    @QAPMInstrumented
    private class MessageItemListener implements View.OnClickListener, ChatItemGestureListener, BubblePopupWindow.OnDismissListener {
        /**
         * Raw screen coordinates of the latest ACTION_DOWN, read later by onLongClick.
         */
        private PointF touchPoint = new PointF();
        /**
         * Set on each long press that gets this far, even one that then shows no menu. It stays
         * set after the menu closes.
         */
        ChatEntry selectedMessage;
        /**
         * Created on the first long press that has menu items and reused afterwards. onDismiss
         * releases it but keeps the reference.
         */
        ChatMenuPopup popupMenu;

        @Override
        public boolean onLongClick(View v) {
            QAPMActionInstrumentation.onLongClickEventEnter(v, this);
            // A long press while the menu is already open is ignored. onLongClick returns false on
            // every path, including after the menu is shown.
            if (popupMenu != null && popupMenu.isShowing()) {
                QAPMActionInstrumentation.onLongClickEventExit();
                return false;
            }

            // Only message entries whose holder the factory still knows get a menu. Views without
            // data and welcome entries stop here.
            selectedMessage = ChatItemViewHolder.getItemData(v);
            if (selectedMessage == null) {
                QAPMActionInstrumentation.onLongClickEventExit();
                return false;
            } else if (!(selectedMessage instanceof MessageEntry)) {
                QAPMActionInstrumentation.onLongClickEventExit();
                return false;
            }

            ChatItemViewHolder holder = viewHolderFactory.getHolder(selectedMessage);
            if (holder == null) {
                QAPMActionInstrumentation.onLongClickEventExit();
                return false;
            }

            // The holder supplies items for this view and entry. A null or empty array leaves the
            // list empty, so no menu is shown.
            ChatMenuList menuList = new ChatMenuList();
            ChatMenuItem[] items = holder.getMenuItems(v, selectedMessage);
            if (items != null && items.length > 0) {
                for (ChatMenuItem item : items) {
                    menuList.addItem(item);
                }
            }

            if (menuList.getItemCount() < 1) {
                QAPMActionInstrumentation.onLongClickEventExit();
                return false;
            }

            // The listener registers itself for the popup's item clicks and its dismissal, so
            // onClick and onDismiss below handle both.
            if (popupMenu == null) {
                popupMenu = new ChatMenuPopup();
                popupMenu.setOnClickListener(this);
                popupMenu.setOnDismissListener(this);
            }

            int[] anchorLoc = new int[2];
            v.getLocationOnScreen(anchorLoc);
            int anchorY = anchorLoc[1];
            int touchY = (int) this.touchPoint.y;
            int touchX = (int) this.touchPoint.x;
            // when the item's top is hidden under the head bar, place the menu at the touch point
            if (anchorY < host.getHeadHeight()) {
                // E.g. head height 200 px, item top at 150 and touch at y 400: at density 2, 15 dp
                // is 30 px, so the menu is placed at 370.
                anchorY = touchY - DisplayUtil.dpToPx(context, 15.0F);
            }

            popupMenu.show(v, menuList, touchX, anchorY, ChatMenuPopup.STYLE_DEFAULT);
            QAPMActionInstrumentation.onLongClickEventExit();
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 0 is MotionEvent.ACTION_DOWN. Returning false leaves the event to the view's other
            // handlers, so the long press still fires.
            if (event.getAction() == 0) {
                touchPoint.x = event.getRawX();
                touchPoint.y = event.getRawY();
            }

            return false;
        }

        @Override
        public void onClick(View v) {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            // Menu clicks act on the entry from the last long press. onMenuItemClicked receives the
            // clicked menu view's id.
            if (selectedMessage != null) {
                ChatItemViewHolder holder = viewHolderFactory.getHolder(selectedMessage);
                if (holder != null && selectedMessage instanceof MessageEntry) {
                    Context context = v.getContext();
                    holder.onMenuItemClicked(v.getId(), context, ((MessageEntry) selectedMessage).getMessage());
                }

                // The menu closes after any click while an entry is selected, whether or not a
                // holder handled it.
                dismissMenu();
            }

            QAPMActionInstrumentation.onClickEventExit();
        }

        @Override
        public void onDismiss() {
            // Releases the popup's resources but keeps the object for the next long press.
            if (popupMenu != null) {
                popupMenu.release();
            }

        }
    }

    /**
     * Holder for the zero-height spacer row; nothing is ever bound to it.
     */
    private static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
