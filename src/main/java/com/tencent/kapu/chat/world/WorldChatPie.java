/*
 * A chat page for the world chat room, built on BaseChatPie with session type CHAT_ROOM. On init
 * it subscribes to EventBus and asks ChatRoomManager to check the room. Room events with code 0 or
 * 6 that carry a different session id reload the page on that session. The default session id
 * comes from ChatRoomManager, and the EventBus registration is dropped in onDestroy.
 */
package com.tencent.kapu.chat.world;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSCore;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.chat.BaseChatPie;
import com.tencent.kapu.event.CodeMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The world chat room page: the chat room session that ChatRoomManager joined.
 */
public class WorldChatPie extends BaseChatPie {
    /**
     * When set, the world room lives in a tab of the home page instead of a page of its own.
     */
    public static boolean sEnabled = false;

    public WorldChatPie(FragmentActivity activity, Context context, ViewGroup rootView, HMSCore core, Bundle args) {
        super(activity, context, rootView, core, args);
        // Set after the base constructor has returned, so code run inside that constructor does
        // not yet see CHAT_ROOM.
        sessionType = HMSSession.Type.CHAT_ROOM;
    }

    @Override
    public void init() {
        super.init();
        // Registered before checkChatRoom so that an event posted as its result is not missed.
        EventBus.getDefault().register(this);
        ChatRoomManager.getInstance().checkChatRoom();
    }

    /** The room was joined (0) or joined again after a session change (6): its session opens here. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomEvent(CodeMessage event) {
        // Empty ids and the id already open are skipped, so a repeated event does not reload; e.g.
        // code 6 with "abc" while sessionId is "abc" does nothing.
        if ((event.code == 0 || event.code == 6) && !TextUtils.isEmpty(event.message) && !event.message.equals(sessionId)) {
            reloadHms(event.message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, EventBus keeps a reference to the page and goes on delivering room events
        // to it after destroy.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected String getDefaultSessionId() {
        return ChatRoomManager.getInstance().getCurrentSession();
    }

    @Override
    public String getPageName() {
        return "worldChatPage";
    }
}
