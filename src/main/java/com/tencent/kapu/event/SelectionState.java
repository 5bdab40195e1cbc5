/*
 * Pairs a ResourceCacheManager.ItemKey with whether it is selected; the constructor's
 * selectionState argument fills selected.
 */
package com.tencent.kapu.event;

public class SelectionState {

    public com.tencent.rscdata.ResourceCacheManager.ItemKey selection;

    public boolean selected;

    public SelectionState(com.tencent.rscdata.ResourceCacheManager.ItemKey selection, boolean selectionState) {
        this.selection = selection;
        this.selected = selectionState;
    }

}
