/*
 * Pairs an integer id with text, both set by the constructor.
 */
package com.tencent.kapu.event;

public class IdMessage {
    public int id;
    
    public String text;
    
    public IdMessage(int id, String text) {
        this.id = id;
        this.text = text;
    }

}
