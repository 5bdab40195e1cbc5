/*
 * Stores an expandable-list position (group, child, flat index and whether it is a group or a
 * child) and reuses instances from a small static pool. obtain, obtainGroup and fromPacked all
 * take from the pool, which clears a reused instance's fields first. recycle returns an instance
 * to the pool; after that the caller must drop it, because it can be handed out again. All pool
 * access is synchronized on the list.
 */
package com.tencent.view;

import android.widget.ExpandableListView;

import java.util.ArrayList;

class PooledListPosition  {
	
	/**
	 * Holds at most five spare instances; recycle discards any beyond that.
	 */
	private static ArrayList<PooledListPosition> pool = new ArrayList<>(5);

    static final int CHILD = 1;
    static final int GROUP = 2;

    public int group;
    public int child;
    int flatIndex;

    public int positionType;

    private void clearFields() {
		group = 0;
        child = 0;
        flatIndex = 0;
        positionType = 0;
    }

    private PooledListPosition() {}

    /**
     * Any type other than CHILD, including 0, is packed as a group.
     */
    long toLong() {
        if (positionType == CHILD) {
            return ExpandableListView.getPackedPositionForChild(group, child);
        } else {
            return ExpandableListView.getPackedPositionForGroup(group);
        }
    }

    static PooledListPosition obtainGroup(int groupPosition) {
        return obtain(GROUP, groupPosition, 0, 0);
    }

    static PooledListPosition fromPacked(long packedPosition) {
		// 0xffffffffL is ExpandableListView's packed null value, so it yields null and no pooled
		// instance.
		if (packedPosition == 0xffffffffL) {
            return null;
        }
        PooledListPosition pos = obtainFromPool();
        pos.group = ExpandableListView.getPackedPositionGroup(packedPosition);
        // Type 1 is ExpandableListView's child type. flatIndex stays 0 for packed input.
        if (ExpandableListView.getPackedPositionType(packedPosition) == 1) {
            pos.positionType = CHILD;
            pos.child = ExpandableListView.getPackedPositionChild(packedPosition);
        } else {
            pos.positionType = GROUP;
        }
        return pos;
    }
	

    static PooledListPosition obtain(int positionType, int group, int child, int flatListPosition) {
        PooledListPosition localPositionMetadata = obtainFromPool();
        localPositionMetadata.positionType = positionType;
        localPositionMetadata.group = group;
        localPositionMetadata.child = child;
        localPositionMetadata.flatIndex = flatListPosition;
        return localPositionMetadata;
    }

    private static PooledListPosition obtainFromPool() {
        PooledListPosition pos;
        synchronized (pool) {
            if (pool.size() > 0) {
                pos = pool.remove(0);
                pos.clearFields();
            } else {
                pos = new PooledListPosition();
            }
        }
        return pos;
    }

    public void recycle() {
        synchronized (pool) {
            if (pool.size() < 5) {
                pool.add(this);
            }
        }
    }
}
