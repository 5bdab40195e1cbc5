/*
 * Immutable pair of a name and a count, fixed at construction.
 */
package com.tencent.kapu.event;

public class NameCount {
    public final String name;
    public final int count;

    public NameCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
