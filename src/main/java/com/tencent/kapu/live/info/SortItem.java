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
        // Both types are checked. Type 16 items come before items of any other type.
        if (this.type == 16 || item1.type == 16) {
            if (this.type != item1.type) {
                return this.type == 16 ? -1 : 1;
            }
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
