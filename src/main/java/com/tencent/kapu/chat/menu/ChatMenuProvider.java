/*
 * Contract for a chat row's long-press menu: getMenuItems gives the entries for a view and its
 * entry, and onMenuItemClicked receives the picked id with the message to act on.
 */
package com.tencent.kapu.chat.menu;

import android.content.Context;
import android.view.View;

import com.tencent.hms.message.HMSMessage;
import com.tencent.kapu.chat.list.ChatEntry;

/**
 * A chat row that offers a long-press menu and acts on the entry picked from it.
 */
public interface ChatMenuProvider {
    ChatMenuItem[] getMenuItems(View view, ChatEntry message);

    void onMenuItemClicked(int id, Context context, HMSMessage message);
}
