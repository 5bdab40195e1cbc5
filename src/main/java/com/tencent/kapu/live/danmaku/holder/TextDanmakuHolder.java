/*
 * Renders a chat message as "nick: text" in the danmaku list, with the nickname part coloured and
 * clickable. bind builds a SpannableStringBuilder with one ClickableSpan and gives it to the
 * TextView unchanged through the pass-through spannable factory. A tap runs showProfile, which
 * reports the click and opens the sender's profile dialog.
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
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;

public class TextDanmakuHolder extends DanmakuHolder
{

    /**
     * Hands back the same builder so its span survives setText. The cast relies on bind always
     * passing a SpannableStringBuilder.
     */
    private Spannable.Factory spannableFactory = new Spannable.Factory()
    {
        @Override public Spannable newSpannable(CharSequence source)
        {
            return (Spannable)source;
        }
    };

    TextView textView;

    public TextDanmakuHolder(Context context, View itemView, DanmakuAdapter parent, DanmakuView callback)
    {
        super(context, itemView, parent, callback);
        textView = (TextView)itemView.findViewById(R.id.live_danmaku_item_tv);
        textView.setSpannableFactory(spannableFactory);
    }

    @Override public void bind(final DanmakuMessage message, final int position)
    {
        final int nick = context.getResources().getColor(R.color.live_danmaku_nick);
        final int str = context.getResources().getColor(R.color.white);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // message.nick must be non-null, because its length sets the span end.
        stringBuilder.append(message.nick).append(": ").append(message.barrageInfo);

        // The span ends at nick.length() + 1, so the colon is coloured and clickable too. For nick
        // Tom and text hi, the line "Tom: hi" has the span over 0 to 4, which covers "Tom:".
        stringBuilder.setSpan(new ClickableSpan()
        {
            @Override public void onClick(View widget)
            {
                QAPMActionInstrumentation.onClickEventEnter(widget, this);
                showProfile(message);
                QAPMActionInstrumentation.onClickEventExit();
            }

            @Override public void updateDrawState(TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(nick);
            }
        }, 0, message.nick.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setTextColor(str);
        textView.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        // Needed so taps reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showProfile(DanmakuMessage message)
    {
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "clickOtherUser", null, null, "0", null, null, String.valueOf(message.anchorId), null);
        new ProfileDialog(context, message.getUserId(), 1).show();
    }
}
