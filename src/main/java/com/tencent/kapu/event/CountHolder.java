/*
 * Wraps a single mutable int count set by the constructor.
 */
package com.tencent.kapu.event;

public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }

}
