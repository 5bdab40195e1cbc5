package com.tencent.kapu.live.danmaku.message;

import com.tencent.kapu.live.info.GiftOrder;

public class GiftDanmakuMessage extends DanmakuMessage implements Comparable
{
    public GiftOrder giftInfo;

    @Override public int compareTo(Object another)
    {
        // Throws ClassCastException unless another is also a GiftDanmakuMessage.
        return compareByPriority((GiftDanmakuMessage)another);
    }

    // Combo gifts sort after plain ones; otherwise the dearer gift comes first
    public int compareByPriority(GiftDanmakuMessage other)
    {
        // A negative batter counts as neither combo nor plain here, so it falls through to the
        // price comparison.
        if ((giftInfo.batter > 0 && other.giftInfo.batter == 0))
        {
            return 1;
        } else if (giftInfo.batter == 0 && other.giftInfo.batter > 0)
        {
            return -1;
        } else if (giftInfo.price < other.giftInfo.price)
        {
            return 1;
        } else if (giftInfo.price > other.giftInfo.price)
        {
            return -1;
        } else
        {
            return 0;
        }
    }
}
