/*
 * Wraps one text string in a private field set at construction.
 */
package com.tencent.kapu.event;

public class TextHolder {
    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

}
