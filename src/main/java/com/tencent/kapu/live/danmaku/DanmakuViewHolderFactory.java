/*
 * Maps danmaku messages to view types and builds the holder for each type. A gift message that
 * carries gift info gets type 1, and everything else gets type 0. Every holder inflates the same
 * item layout and is given the adapter and the danmaku view. textHolder and altHolder keep the
 * most recent holder of each kind, and the set keeps a reference to every holder created.
 */
package com.tencent.kapu.live.danmaku;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.tencent.kapu.R;
import com.tencent.kapu.live.danmaku.holder.DanmakuHolder;
import com.tencent.kapu.live.danmaku.holder.GiftDanmakuHolder;
import com.tencent.kapu.live.danmaku.holder.TextDanmakuHolder;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;
import com.tencent.kapu.live.danmaku.message.GiftDanmakuMessage;

import java.util.HashSet;
import java.util.Set;

public class DanmakuViewHolderFactory
{
    private Context context;

    /**
     * Each created holder is added here, so the set keeps a reference to every holder this factory
     * has built.
     */
    private Set<DanmakuHolder> holders;

    /**
     * Overwritten on every text-type creation, so it points at the most recently built text
     * holder.
     */
    private DanmakuHolder textHolder;
    private GiftDanmakuHolder altHolder;

    public DanmakuViewHolderFactory(Context context)
    {
        this.context = context;
        this.holders = new HashSet<>();
    }

    public DanmakuHolder createViewHolder(ViewGroup viewGroup, int viewType, DanmakuAdapter adapter,
                                          DanmakuView listener)
    {
        DanmakuHolder holder;
        switch (viewType)
        {
            // Both view types inflate live_danmaku_item without attaching it; the holder class
            // alone decides how the item looks.
            case 0:
                textHolder = new TextDanmakuHolder(context,
                        LayoutInflater.from(context)
                                .inflate(R.layout.live_danmaku_item, viewGroup, false), adapter,
                        listener);
                holder = textHolder;
                break;

            case 1:
                altHolder = new GiftDanmakuHolder(context,
                        LayoutInflater.from(context)
                                .inflate(R.layout.live_danmaku_item, viewGroup, false), adapter,
                        listener);
                holder = altHolder;
                break;
            // Unknown view types fall back to a text holder, the same as type 0.
            default:
                textHolder = new TextDanmakuHolder(context,
                        LayoutInflater.from(context)
                                .inflate(R.layout.live_danmaku_item, viewGroup, false), adapter,
                        listener);
                holder = textHolder;
                break;
        }
        holders.add(holder);
        return holder;
    }

    public int getViewType(DanmakuMessage message)
    {
        // A GiftDanmakuMessage whose giftInfo is null is shown as plain text, type 0.
        if (message instanceof GiftDanmakuMessage
                && ( (GiftDanmakuMessage) message).giftInfo != null)
        {
            // 礼物样式
            return 1;
        }
        // 文本样式
        return 0;
    }
}
