/*
 * Renders a gift message as one clickable line: the sender's nickname, a fixed phrase with the
 * gift count, then the gift name. bind builds a SpannableStringBuilder, colours the nickname and
 * the gift name with ClickableSpans, and hands the builder to the TextView. Tapping the nickname
 * runs showProfile, which reports the click and opens the sender's profile dialog.
 */
package com.tencent.kapu.live.danmaku.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.dialog.ProfileDialog;
import com.tencent.kapu.live.danmaku.DanmakuAdapter;
import com.tencent.kapu.live.danmaku.DanmakuView;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;
import com.tencent.kapu.live.danmaku.message.GiftDanmakuMessage;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class GiftDanmakuHolder extends DanmakuHolder
{
    /**
     * Returns the builder itself rather than a copy, so the spans set in bind reach the TextView.
     * The cast holds because bind passes a SpannableStringBuilder.
     */
    private Spannable.Factory spannableFactory = new Spannable.Factory()
    {
        @Override public Spannable newSpannable(CharSequence source)
        {
            return (Spannable)source;
        }
    };

    TextView textView;

    public GiftDanmakuHolder(Context context, View itemView, DanmakuAdapter parent, DanmakuView callback)
    {
        super(context, itemView, parent, callback);
        textView = (TextView)itemView.findViewById(R.id.live_danmaku_item_tv);
        textView.setSpannableFactory(spannableFactory);
    }

    @Override public void bind(final DanmakuMessage message, final int position)
    {
        final int nick = context.getResources().getColor(R.color.live_danmaku_nick);
        final int white = context.getResources().getColor(R.color.white);
        final int giftNum = context.getResources().getColor(R.color.live_danmaku_gift_color);

        // Any other message type throws ClassCastException here. nick and giftInfo must be
        // non-null.
        final GiftDanmakuMessage gift = (GiftDanmakuMessage)message;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String first = gift.nick + " " + "送出了" + gift.giftInfo.num + "个 ";
        String second = gift.giftInfo.giftName;
        stringBuilder.append(first).append(second);
        // Covers only the nickname, from 0 to nick.length(), so the space after it keeps the white
        // base colour.
        stringBuilder.setSpan(new ClickableSpan()
        {
            @Override public void onClick(View widget)
            {
                QAPMActionInstrumentation.onClickEventEnter(widget, this);
                showProfile(gift);
                QAPMActionInstrumentation.onClickEventExit();
            }

            @Override public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(nick);
            }
        }, 0, gift.nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Starts at the total length minus the gift name's length. With nick Ann, num 3 and gift
        // Rose, the first part is 10 characters long, so the span covers 10 to 14.
        stringBuilder.setSpan(new ClickableSpan()
        {
            @Override public void onClick(View widget)
            {
                QAPMActionInstrumentation.onClickEventEnter(widget, this);
                QAPMActionInstrumentation.onClickEventExit();
            }

            @Override public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(giftNum);
            }
        }, stringBuilder.length() - second.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setTextColor(white);
        textView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // Needed for taps to reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showProfile(DanmakuMessage message)
    {
        // The report carries the anchor id. The dialog gets getUserId, which falls back to the
        // zero-padded open id when uid is empty.
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "clickOtherUser", null, null, "0", null, null, String.valueOf(message.anchorId), null);
        new ProfileDialog(context, message.getUserId(), 1).show();


    }
}
