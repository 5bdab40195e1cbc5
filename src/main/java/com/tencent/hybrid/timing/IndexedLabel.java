/*
 * Pairs an integer index with a string label in public, mutable fields.
 */
package com.tencent.hybrid.timing;

public class IndexedLabel {
    public int index;
    public String label;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }
}
