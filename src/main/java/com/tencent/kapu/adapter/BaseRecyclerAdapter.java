/*
 * Lays out the subclass's items, plus one extra row after them: a loading row while more data may
 * come, or a footer row once setNoMoreData(true) has been called. Binding the loading row means
 * the list has reached its end, so the load-more listener is called, posted after that pass. The
 * extra rows reuse the single views given in setLoadingView and setFooterView. Subclasses supply
 * counts, types, holders and binding through the protected hooks, and every item row gets the
 * click listener.
 */
package com.tencent.kapu.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter with a loading view after its items: when that view is bound (the list has
 * scrolled to its end) and more data may follow, the OnLoadMoreListener is asked for it.
 * Subclasses give the item count, holders and binding (getDataCount, onCreateItemViewHolder,
 * onBindItemViewHolder).
 */
public class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types near Integer.MIN_VALUE, so that they do not clash with the small types that
     * subclasses return from getItemType.
     */
    public static final int TYPE_LOADING = Integer.MIN_VALUE + 1;
    public static final int TYPE_FOOTER = Integer.MIN_VALUE + 2;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface LikeListener {
        void onLikeClick(int position);
    }

    public interface FaceListener {
        void onFaceClick(int position);
    }

    private View loadingView;
    private View footerView;
    private OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean noMoreData;

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        notifyDataSetChanged();
    }

    /** Shown after the items once there is no more data. */
    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /** With true, the loading view is hidden and no more data is asked for. */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }

    private boolean hasLoadingView() {
        // Both extra rows need at least one data item, and noMoreData picks between them, so at
        // most one of them is ever shown.
        return loadingView != null && !noMoreData && getDataCount() > 0;
    }

    private boolean hasFooterView() {
        return footerView != null && noMoreData && getDataCount() > 0;
    }

    protected int getDataCount() {
        return 0;
    }

    protected int getItemType(int position) {
        return 0;
    }

    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException(getClass().getName() + " creates no item holders");
    }

    protected void onBindItemViewHolder(VH holder, int position) {
    }

    @Override
    public int getItemCount() {
        // With 10 data items, a loading view and noMoreData false, there are 11 rows and position
        // 10 is TYPE_LOADING; with 0 items there is no extra row.
        return getDataCount() + (hasLoadingView() || hasFooterView() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasLoadingView() && position == getDataCount()) {
            return TYPE_LOADING;
        }
        if (hasFooterView() && position == getDataCount()) {
            return TYPE_FOOTER;
        }
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING || viewType == TYPE_FOOTER) {
            // The same View object is used for every holder of its type, so it is removed from any
            // parent it still has before a new holder takes it, since a view cannot be added under
            // two parents.
            View view = viewType == TYPE_LOADING ? loadingView : footerView;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LOADING) {
            // Asked after this layout pass: the listener may change the adapter's data.
            if (onLoadMoreListener != null) {
                final OnLoadMoreListener listener = onLoadMoreListener;
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadMore();
                    }
                });
            }
            return;
        }
        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
        // The listener field is read when the click happens, and getAdapterPosition gives the
        // row's position at that time, not the one it was bound at.
        if (onItemClickListener != null) {
            final RecyclerView.ViewHolder clicked = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(clicked, clicked.getAdapterPosition());
                }
            });
        }
        // The cast is unchecked: the holder is whatever onCreateItemViewHolder made for this type.
        onBindItemViewHolder((VH) holder, position);
    }
}
