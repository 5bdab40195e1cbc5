/*
 * Immutable event payload carrying a single int position.
 */
package com.tencent.kapu.feeds.event;

public class PositionItem {
    public final int position;
    public PositionItem(int position) {
        this.position = position;
    }
}
