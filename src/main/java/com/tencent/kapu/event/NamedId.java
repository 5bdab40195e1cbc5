/*
 * Mutable pair of an int id and a name, set by the constructor.
 */
package com.tencent.kapu.event;

public class NamedId {
    public int id;

    public String name;

    public NamedId(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
