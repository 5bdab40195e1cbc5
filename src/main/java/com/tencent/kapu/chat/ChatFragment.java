/*
 * Inflates the chat layout and hands it to a chat page chosen by the argument's session_type:
 * WorldChatPie for the world room, PrivateChatPage for anything else. The page is built and
 * init()-ed in onCreateView, then receives the fragment's resume, pause and destroy calls.
 * onCreateView must therefore run before onResume.
 */
package com.tencent.kapu.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.hms.HmsManager;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.world.WorldChatPie;
import com.tencent.kapu.fragment.BaseFragment;

/**
 * Hosts a chat page: the private chat of the argument's session, or the world chat room
 * (session_type 2), as ChatUtils.createArgs describes them.
 */
public class ChatFragment extends BaseFragment {
    public static final int TYPE_PRIVATE = 0;
    public static final int TYPE_WORLD = 2;

    private BaseChatPie chatPie;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_chat, container, false);
        // Missing arguments become an empty Bundle, whose session_type reads 0, so the page falls
        // back to a private chat.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getInt("session_type") == TYPE_WORLD) {
            chatPie = new WorldChatPie(getActivity(), getContext(), root, HmsManager.getInstance().getHmsCore(), args);
        } else {
            chatPie = new PrivateChatPage(getActivity(), getContext(), root, HmsManager.getInstance().getHmsCore(), args);
        }
        chatPie.init();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        chatPie.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        chatPie.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page only exists once onCreateView has run, so destroy checks for null.
        if (chatPie != null) {
            chatPie.onDestroy();
        }
    }
}
