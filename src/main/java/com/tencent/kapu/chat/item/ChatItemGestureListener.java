/*
 * Combines long-click and touch callbacks into one listener type for chat item views.
 */
package com.tencent.kapu.chat.item;

import android.view.View;

public interface ChatItemGestureListener extends View.OnLongClickListener, View.OnTouchListener {
}
