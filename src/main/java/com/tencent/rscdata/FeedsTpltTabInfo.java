/*
 * A plain holder for one picker tab, with public fields that callers set.
 */
package com.tencent.rscdata;

/**
 * A tab of the mood template picker: its category id and title.
 */
public class FeedsTpltTabInfo {
    public int mType;
    public String mWording;
}
