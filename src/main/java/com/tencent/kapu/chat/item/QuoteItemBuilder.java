/*
 * Renders a chat bubble for a text message that may quote an earlier reply, stacking the quoted
 * sender's name, the quoted text and the message's own text in one RelativeLayout.
 * createContentView builds the four views once and keeps them in fields, so bindMessageContent
 * must run after it, and it fills those same views for each message. Quote data comes from the
 * message's custom payload, which three private helpers read separately through
 * ChatUtils.getCustomPayload. The background image stretches vertically over the quote block and
 * horizontally over whichever of the three text views measures widest.
 */
package com.tencent.kapu.chat.item;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.chat.ChatMessageAdapter;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.utils.ProfileNavigator;

import proto.ChatProto.HMSMessageBuilder;

public class QuoteItemBuilder extends BubbleChatItemBuilder {

    private RelativeLayout quoteLayout;
    /**
     * Sits behind the name and quote text; its vertical extent comes from the rules set in
     * createContentView, its horizontal extent from bindMessageContent.
     */
    private ImageView quoteBackground;
    private TextView nameText;
    private TextView quoteContentText;
    private TextView contentText;

    public QuoteItemBuilder(Context context, View container, ChatMessageAdapter adapter, BaseChatPie chatPage, HMSSession.Type tye, ChatItemGestureListener listener) {
        super(context, container, adapter, chatPage, tye, listener);

    }

    @Override
    protected View createContentView(View container, ChatItemGestureListener listener) {
        quoteLayout = new RelativeLayout(context);

        quoteBackground = new ImageView(context);
        // Initial background only; bindMessageContent sets the background again for every message
        // according to session type and sender.
        quoteBackground.setBackgroundResource(R.drawable.text_item_at_bg);
        quoteBackground.setId(R.id.text_item_builder_top_layout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchoring the top to the name view and the bottom to the quote-content view makes the
        // background cover exactly the quote block; those ids are assigned further down, and
        // RelativeLayout resolves anchors at layout time.
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.text_item_builder_top_name);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.text_item_builder_top_content);
        quoteLayout.addView(quoteBackground, lp);

        nameText = new TextView(context);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setTextSize(12);
        nameText.setTextColor(0xFF5E6379);
        nameText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Capped at the inherited maxWidth; together with single line and END ellipsis, a long
        // name is cut with an ellipsis instead of wrapping.
        nameText.setMaxWidth(maxWidth);
        nameText.setId(R.id.text_item_builder_top_name);
        // 6 dp converted to pixels and shared by both quote views: the name gets top padding, the
        // quote text bottom padding, so the pair has 6 dp around it and no gap between them.
        int padding = ProfileNavigator.dpToPx(6);
        nameText.setPadding(padding, padding, padding, 0);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        quoteLayout.addView(nameText, lp);

        quoteContentText = new TextView(context);
        // The single-argument setTextSize is in sp, so the name and quote text are both 12 sp.
        quoteContentText.setTextSize(12);
        quoteContentText.setTextColor(Color.BLACK);
        quoteContentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        quoteContentText.setMaxWidth(maxWidth);
        quoteContentText.setId(R.id.text_item_builder_top_content);
        quoteContentText.setPadding(padding, 0, padding, padding);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Stacks the quoted text directly under the name, which lets the background's ALIGN_BOTTOM
        // rule reach the end of the quote.
        lp.addRule(RelativeLayout.BELOW, R.id.text_item_builder_top_name);
        quoteLayout.addView(quoteContentText, lp);

        contentText = new TextView(context);
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX rather than
        // being scaled again as sp.
        int size = context.getResources().getDimensionPixelSize(R.dimen.chat_item_text_size);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        contentText.setTextColor(Color.BLACK);
        contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentText.setMaxWidth(maxWidth);
        contentText.setId(R.id.text_item_builder_content_text);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed under the quote block; when the quote views are GONE in bindMessageContent,
        // RelativeLayout skips past them and the text moves up.
        lp.addRule(RelativeLayout.BELOW, R.id.text_item_builder_top_content);
        quoteLayout.addView(contentText, lp);
        return quoteLayout;
    }

    @Override
    protected void bindMessageContent(HMSMessage message) {
        SpannableStringBuilder spannTxt = new SpannableStringBuilder(ChatUtils.getText(message));
        contentText.setText(spannTxt);
        // Only in one-to-one chats does the sender matter: own messages get white text on the
        // default background, received ones black text on the receive background; other session
        // types use black on the default background.
        if (type == HMSSession.Type.C2C) {
            if (message.isMine()) {
                quoteBackground.setBackgroundResource(R.drawable.text_item_at_bg);
                contentText.setTextColor(Color.WHITE);
            } else {
                quoteBackground.setBackgroundResource(R.drawable.text_item_at_receive_bg);
                contentText.setTextColor(Color.BLACK);
            }
        } else {
            quoteBackground.setBackgroundResource(R.drawable.text_item_at_bg);
            contentText.setTextColor(Color.BLACK);
        }

        // Unwrapped single-line width of the message text in the content view's paint, compared
        // below against the quote widths.
        float contentWidth = contentText.getPaint().measureText(ChatUtils.getText(message));
        // Both branches set the visibility of all three quote views, so a view bound earlier to a
        // quoted message does not keep its quote when bound to a plain one.
        if (hasQuote(message)) {
            quoteContentText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            quoteBackground.setVisibility(View.VISIBLE);
            float topNameWidth = 0;
            // Returns the payload's reply name, or an empty string when the message has no custom
            // payload.
            String avatar = onAvatarClick(message);
            nameText.setText(avatar);
            // An empty name or quote keeps its width at 0, so it can never be chosen as the
            // widest.
            if (!TextUtils.isEmpty(avatar)) {
                topNameWidth = nameText.getPaint().measureText(avatar);
            }
            float topContentWidth = 0;
            String quoteContent = getQuoteContent(message);
            quoteContentText.setText(quoteContent);
            if (!TextUtils.isEmpty(quoteContent)) {
                topContentWidth = quoteContentText.getPaint().measureText(quoteContent);
            }
            // Picks the widest view as the background's horizontal anchor. Example: content 200
            // px, name 80, quote 150 takes this branch; content 100, name 120, quote 90 takes the
            // name branch. Content must be strictly widest, and when name and quote are equal the
            // quote view wins.
            if (contentWidth > topNameWidth && contentWidth > topContentWidth) {
                RelativeLayout.LayoutParams bgLP = (RelativeLayout.LayoutParams) quoteBackground.getLayoutParams();
                // addRule replaces any earlier anchor for the same verb, so binding again
                // overwrites the previous left and right alignment instead of adding to it.
                bgLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.text_item_builder_content_text);
                bgLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.text_item_builder_content_text);
                quoteBackground.setLayoutParams(bgLP);
            } else if (topNameWidth > topContentWidth) {
                RelativeLayout.LayoutParams bgLP = (RelativeLayout.LayoutParams) quoteBackground.getLayoutParams();
                bgLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.text_item_builder_top_name);
                bgLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.text_item_builder_top_name);
                quoteBackground.setLayoutParams(bgLP);
            } else {
                RelativeLayout.LayoutParams bgLP = (RelativeLayout.LayoutParams) quoteBackground.getLayoutParams();
                bgLP.addRule(RelativeLayout.ALIGN_LEFT, R.id.text_item_builder_top_content);
                bgLP.addRule(RelativeLayout.ALIGN_RIGHT, R.id.text_item_builder_top_content);
                quoteBackground.setLayoutParams(bgLP);
            }
        } else {
            quoteBackground.setVisibility(View.GONE);
            quoteContentText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {

    }

    /**
     * Reads the quoted sender's name from the payload's reply name; an empty string when there is
     * no custom payload.
     */
    private String onAvatarClick(HMSMessage hmsMessage) {
        String avatar = "";
        HMSMessageBuilder builder = ChatUtils.getCustomPayload(hmsMessage);
        if (builder != null) {
            avatar = builder.getReplyName();
        }
        return avatar;
    }

    /**
     * Reads the quoted text from the payload's reply text; an empty string when there is no custom
     * payload.
     */
    private String getQuoteContent(HMSMessage hmsMessage) {
        String result = "";
        HMSMessageBuilder builder = ChatUtils.getCustomPayload(hmsMessage);
        if (builder != null) {
            result = builder.getReplyText();
        }
        return result;
    }

    /**
     * A quote counts as present only when the payload exists and carries a non-empty reply client
     * key; a reply name or text alone does not show the quote block.
     */
    private boolean hasQuote(HMSMessage hmsMessage) {
        HMSMessageBuilder builder = ChatUtils.getCustomPayload(hmsMessage);
        return builder != null && !TextUtils.isEmpty(builder.getReplyClientKey());
    }
}
