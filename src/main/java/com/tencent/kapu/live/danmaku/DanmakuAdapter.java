/*
 * Feeds danmaku messages to a RecyclerView from a list that only grows by appending. The factory
 * decides each position's view type and builds the holder for it, and the adapter and DanmakuView
 * are passed to each new holder. Binding hands a holder its message and position and also tags the
 * item view with that message.
 */
package com.tencent.kapu.live.danmaku;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.kapu.R;
import com.tencent.kapu.live.danmaku.holder.DanmakuHolder;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹幕的adapter
 */
public class DanmakuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * 弹幕view
     */
    private DanmakuView listener;

    private DanmakuViewHolderFactory holderFactory;
    private List<DanmakuMessage> items = new ArrayList<>();

    public DanmakuAdapter(Context context, DanmakuView listener) {
        this.context = context;
        holderFactory = new DanmakuViewHolderFactory(context);
        this.listener = listener;
    }

    /**
     * 插入聊天消息
     */
    public void addItems(List<DanmakuMessage> messages) {
        // oldSize is the index of the first inserted item, e.g. 5 existing plus 3 new gives a
        // notified range starting at 5 with count 3.
        int oldSize = items.size();
        int newSize = messages.size();
        // 直接插入到尾部
        items.addAll(messages);
        notifyItemRangeInserted(oldSize, newSize);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holderFactory.createViewHolder(parent, viewType, this, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only DanmakuHolder instances are bound; any other holder type is left as created.
        if (holder instanceof DanmakuHolder) {
            ((DanmakuHolder) holder).bind(items.get(position), position);
            // The message is stored on the item view under the danmaku_item_message key so code
            // holding only the view can recover it.
            holder.itemView.setTag(R.id.danmaku_item_message, items.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        DanmakuMessage message = items.get(position);
        return holderFactory.getViewType(message);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
