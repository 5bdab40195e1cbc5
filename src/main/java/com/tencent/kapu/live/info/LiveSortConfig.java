/*
 * Two lists of sort items, primary and secondary, with no behavior.
 */
package com.tencent.kapu.live.info;

import java.util.List;

public class LiveSortConfig {
    public List<SortItem> primaryItems;
    public List<SortItem> secondaryItems;
}
