/*
 * Two parallel tables of drawable resource ids, seven entries each: chat bubble backgrounds and
 * pressed-state chat input backgrounds, listed in the same 01 to 07 suffix order.
 */
package com.tencent.kapu.chat;

import com.tencent.kapu.R;

public interface ChatBubbleResources {
    int[] bubbleDrawableIds = new int[]{R.drawable.bubble_01a, R.drawable.bubble_02a, R.drawable.bubble_03a, R.drawable.bubble_04a, R.drawable.bubble_05a, R.drawable.bubble_06a, R.drawable.bubble_07a};
    int[] inputPressedDrawableIds = new int[]{R.drawable.chat_input_pressed_01, R.drawable.chat_input_pressed_02, R.drawable.chat_input_pressed_03, R.drawable.chat_input_pressed_04, R.drawable.chat_input_pressed_05, R.drawable.chat_input_pressed_06, R.drawable.chat_input_pressed_07};
}
