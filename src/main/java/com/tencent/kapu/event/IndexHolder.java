/*
 * Wraps one mutable int index, set through the constructor.
 */
package com.tencent.kapu.event;

public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }

}
