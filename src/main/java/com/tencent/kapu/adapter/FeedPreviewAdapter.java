/*
 * Feeds the works preview page's staggered grid: an optional header view at position 0 spanning
 * every column, then one image cell per FeedPreview. The header counts as a data item, so the base
 * class's loading or footer row follows header and previews. Changes to the end state and footer
 * are posted to the list, because the page makes them while a layout pass is running. A like on a
 * shown work updates its count and redraws only a cell that is laid out.
 */
package com.tencent.kapu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.tencent.kapu.ssomodel.create.FeedPreview;

import java.util.ArrayList;
import java.util.List;

/**
 * The works preview page's list: its header view (author, description, comments) across the whole
 * width, then the previews of other works in the staggered grid, each showing its first picture.
 */
public class FeedPreviewAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_PREVIEW = 2;

    private final Context context;
    private final List<FeedPreview> previews = new ArrayList<>();
    private View headerView;
    /** Creation time of the page that shows this list. */
    private long uiTimeStamp;

    public FeedPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setUiTimeStamp(long uiTimeStamp) {
        this.uiTimeStamp = uiTimeStamp;
    }

    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    /**
     * The page asks for this from the loading row's bind, inside a layout pass, so the list
     * changes once that pass is over.
     */
    public void setLoadEnd(final boolean loadEnd) {
        afterLayout(() -> setNoMoreData(loadEnd));
    }

    public void addFooterView(final View footerView) {
        afterLayout(() -> setFooterView(footerView));
    }

    /**
     * When the adapter is not attached to a list, there is no pass to wait for, so the change runs
     * at once.
     */
    private void afterLayout(Runnable change) {
        if (getRecyclerView() != null) {
            getRecyclerView().post(change);
        } else {
            change.run();
        }
    }

    /** A like (or its cancel) of a work shown here changes its count and redraws its cell. */
    public void updateLike(String feedId, boolean isLike, StaggeredGridLayoutManager layoutManager) {
        for (int i = 0; i < previews.size(); i++) {
            FeedPreview preview = previews.get(i);
            // Only a change of state counts, so repeated like or unlike events for the same work
            // do not count twice.
            if (preview.id.equals(feedId) && (preview.is_liked == 1) != isLike) {
                preview.is_liked = isLike ? 1 : 0;
                // The count never drops below zero: an unlike at 0 keeps 0.
                preview.like_cnt = Math.max(0, preview.like_cnt + (isLike ? 1 : -1));
                // Preview i sits one row lower when there is a header: with a header, preview 3 is
                // position 4.
                int position = i + headerCount();
                // Cells not laid out are left alone; they show the new count when they are next
                // bound.
                if (layoutManager.findViewByPosition(position) != null) {
                    notifyItemChanged(position);
                }
            }
        }
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    protected int getDataCount() {
        // A header with no previews already counts as one item, which is enough for the base class
        // to show its loading or footer row.
        return headerCount() + previews.size();
    }

    @Override
    protected int getItemType(int position) {
        return position < headerCount() ? TYPE_HEADER : TYPE_PREVIEW;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            // The single header view is reused, so it leaves any old parent first and is given
            // full-span params to cover every column.
            if (headerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            view = headerView;
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            view.setLayoutParams(params);
        } else {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With adjustViewBounds, the cell's height follows the picture's aspect ratio, which
            // gives the grid its staggered heights.
            imageView.setAdjustViewBounds(true);
            view = imageView;
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemType(position) == TYPE_HEADER) {
            return;
        }
        FeedPreview preview = previews.get(position - headerCount());
        if (preview.res != null && !preview.res.isEmpty()) {
            // Only the first resource is shown: its cover when its type is 1, otherwise its url.
            String cover = preview.res.get(0).type == 1 ? preview.res.get(0).cover : preview.res.get(0).url;
            Glide.with(context).load(cover).into((ImageView) holder.itemView);
        }
    }
}
