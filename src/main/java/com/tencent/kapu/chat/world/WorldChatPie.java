package com.tencent.kapu.chat.world;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSCore;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.chat.BaseChatPie;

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
        sessionType = HMSSession.Type.CHAT_ROOM;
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
