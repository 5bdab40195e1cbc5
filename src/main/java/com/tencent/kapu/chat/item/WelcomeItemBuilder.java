/*
 * Shows a welcome guide line whose wording depends on the session type, and rewrites it when an
 * IndexHolder event arrives. The constructor sets the text and registers the holder on the default
 * EventBus, so release must be called to unregister it. bind and updateStatus do nothing, so the
 * text never depends on the bound message.
 */
package com.tencent.kapu.chat.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.chat.ChatMessageAdapter;
import com.tencent.kapu.chat.world.WorldChatPie;
import com.tencent.kapu.event.IndexHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeItemBuilder extends ChatItemViewHolder {

    private TextView welcomeText;

    public WelcomeItemBuilder(Context context, View container, ChatMessageAdapter adapter, BaseChatPie chatPage, HMSSession.Type tye, ChatItemGestureListener listener) {
        super(context, container, adapter, chatPage, tye, listener);
        welcomeText = container.findViewById(R.id.chat_item_welcome_tv);
        // Chat rooms get the world guide filled with the session name, or an empty string when the
        // page has no session yet; C2C gets the friends guide; any other type keeps the layout's
        // text.
        if (type == HMSSession.Type.CHAT_ROOM) {
            welcomeText.setText(String.format(context.getResources().getString(R.string.chat_item_world_first_guide), (chatPage.session == null ? "" : chatPage.session.getName())));
        } else if (type == HMSSession.Type.C2C) {
            welcomeText.setText(context.getResources().getString(R.string.chat_item_friends_first_guide));
        }

        // Same first-page world chat styling as the tip items: tab background and white text.
        if (chatPage instanceof WorldChatPie && !chatPage.isSecondPage()) {
            welcomeText.setBackgroundResource(R.drawable.chat_tip_tab_bg);
            welcomeText.setTextColor(context.getResources().getColor(R.color.white));
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onMenuItemClicked(int position, Context context, HMSMessage message) {

    }

    @Override
    public void bind(HMSMessage message, int position) {

    }

    @Override
    public void updateStatus(boolean isShowTimestamp, CharSequence timestamp) {

    }


    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; only index 1 rewrites the text, with the world guide and the
     * current session name whatever the session type, and other indexes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomEvent(IndexHolder indexHolder) {
        if (indexHolder.index == 1) {
            String text = String.format(context.getResources().getString(R.string.chat_item_world_first_guide),
                    (this.chatPage.session == null ? "" : this.chatPage.session.getName()));
            welcomeText.setText(text);
        }
    }
}
