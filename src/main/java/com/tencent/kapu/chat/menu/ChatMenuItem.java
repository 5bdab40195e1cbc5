/*
 * Plain holder for one long-press menu entry: an id that ChatMenuPopup sets as the button's view
 * id, and the title shown on that button.
 */
package com.tencent.kapu.chat.menu;

/**
 * One entry of a long-press menu: the id its click reports, and its title.
 */
public class ChatMenuItem {
    private int id;
    private String title;

    /**
     * Leaves id 0 and title null until the setters run.
     */
    public ChatMenuItem() {
    }

    public ChatMenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
