package com.tencent.kapu.live.info;

/**
 * Raw Comparable: compareTo casts, so a non-SortItem argument throws ClassCastException.
 */
public class SortItem implements Comparable {
    public int flags;
    public int heat;
    public String iconUrl;
    public String jumpUrl;
    public int sequence;
    public String title;
    public int type = 1;

    @Override
    public int compareTo(Object o) {
        return compareItems((SortItem) o);
    }

    // Type 16 sorts by ascending sequence, every other type by descending heat.
    public int compareItems(SortItem item1) {
        // Only this item's type is checked. Comparing a type 16 item with another type can give
        // opposite results depending on which side calls.
        if (this.type == 16) {
            if (this.sequence < item1.sequence) {
                return -1;
            }
            if (this.sequence > item1.sequence) {
                return 1;
            }
            return 0;
        } else if (this.heat < item1.heat) {
            return 1;
        } else {
            if (this.heat > item1.heat) {
                return -1;
            }
            return 0;
        }
    }

    @Override
    public String toString() {
        return "type:" + this.type + ",seq:" + this.sequence;
    }
}
