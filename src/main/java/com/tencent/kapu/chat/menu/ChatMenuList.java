/*
 * Ordered list of menu entries that ChatMenuPopup turns into buttons from left to right. Entries
 * are kept exactly as added, duplicates included.
 */
package com.tencent.kapu.chat.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a long-press menu, in order.
 */
public class ChatMenuList {
    private final List<ChatMenuItem> items = new ArrayList<>();

    public void addItem(ChatMenuItem item) {
        items.add(item);
    }

    public void add(int id, String title) {
        items.add(new ChatMenuItem(id, title));
    }

    public int getItemCount() {
        return items.size();
    }

    public ChatMenuItem getItem(int index) {
        // An index outside 0..getItemCount()-1 throws IndexOutOfBoundsException.
        return items.get(index);
    }

    public ChatMenuItem[] toArray() {
        return items.toArray(new ChatMenuItem[0]);
    }
}
