/*
 * Base row holder for the danmaku list. It keeps the context, owning adapter and danmaku view for
 * subclasses, and each subclass turns one message into its row's views through bind.
 */
package com.tencent.kapu.live.danmaku.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.kapu.live.danmaku.DanmakuAdapter;
import com.tencent.kapu.live.danmaku.DanmakuView;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;

public abstract class DanmakuHolder extends RecyclerView.ViewHolder
{
    protected Context context;
    protected DanmakuAdapter parent;
    protected DanmakuView callback;

    public DanmakuHolder(Context context, View itemView, DanmakuAdapter parent, DanmakuView callback)
    {
        super(itemView);
        this.context = context;
        this.parent = parent;
        this.callback = callback;
    }

    /**
     * Callers must pass the message subtype a subclass expects, since GiftDanmakuHolder casts the
     * message it gets.
     */
    public abstract void bind(DanmakuMessage message, final int position);
}
