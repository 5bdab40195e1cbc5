/*
 * An adapter observer swaps visibility between this list and the empty view on every change,
 * insert and remove notification, and also when the adapter or the empty view is replaced.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view instead of itself while its adapter has no items.
 */
public class ERecyclerView extends RecyclerView{


    private View emptyView;


    /**
     * Range-changed and moved notifications are not overridden and do not alter the item count.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }

    };

    public ERecyclerView(Context context) {
        super(context);
    }

    public ERecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ERecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Does nothing unless both the empty view and an adapter are set. A count of 0 shows the empty
     * view and hides the list; otherwise the reverse. The empty view is raised within its parent
     * each time.
     */
    private void updateEmptyState() {
        if(emptyView != null && getAdapter() != null){
            boolean emptyVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyVisible ? VISIBLE : GONE);
            emptyView.bringToFront();
            setVisibility(emptyVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter old = getAdapter();
        if (old != null){
            // Detaching from the old adapter stops its later changes from toggling visibility. It
            // also allows setting the same adapter again, since registering an observer that is
            // already registered throws.
            old.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null){
            adapter.registerAdapterDataObserver(dataObserver);
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView){
        this.emptyView = emptyView;
        // Applies the current state immediately. Passing null leaves both views' visibility as it
        // was.
        updateEmptyState();
    }
}
