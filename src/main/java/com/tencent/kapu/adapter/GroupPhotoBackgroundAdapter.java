/*
 * Backs a background picker whose grid puts two fixed cells, an album entry and an empty entry,
 * ahead of a list of downloadable backgrounds. Adapter positions from 2 up map to photos[position
 * - 2]. The selection is held in selectedPosition. The check marks are switched directly on the
 * views on screen rather than through notify calls. The position tag set during bind lets
 * onViewAttachedToWindow hide stale marks. The owning fragment receives every change through
 * onBackgroundChanged and supplies the RecyclerView that clearSelection walks. findPositionById
 * turns a background id back into an adapter position.
 */
package com.tencent.kapu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.common.BaseApplication;
import com.tencent.kapu.R;
import com.tencent.kapu.fragment.GroupPhotoFragment;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.rscdata.KapuBackgroundItem;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;

import java.util.ArrayList;
import java.util.List;

public class GroupPhotoBackgroundAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    /**
     * Number of fixed cells before the first photo: the album entry at 0 and the empty entry at 1.
     */
    private final int headerCount = 2;
    private List<KapuBackgroundItem> photos = new ArrayList<>();
    private GroupPhotoFragment fragment;
    /**
     * The selected adapter position, or -1 for none. Position 0 is never stored here because a tap
     * on it returns first.
     */
    private int selectedPosition = -1;
    private final int placeholderType = 1;
    private long lastClickedId = 0;

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {

        private ImageView backgroundImage;
        private ImageView selectedFlag;

        public BackgroundViewHolder(View view) {
            super(view);
            backgroundImage = view.findViewById(R.id.image_background);
            selectedFlag = view.findViewById(R.id.image_selected_flag);
        }
    }

    public GroupPhotoBackgroundAdapter(GroupPhotoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling it twice adds the items
     * twice. No notify call is made.
     */
    public void setPhotos(List<? extends KapuBackgroundItem> list) {
        if (null == list) {
            return ;
        }

        photos.addAll(list);
    }

    @Override
    protected int getDataCount() {
        if (null == photos) {
            return headerCount;
        }

        // For example, 5 photos give 7 items.
        return photos.size() + headerCount;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.activity_group_photo_background_item, parent, false);
        return new BackgroundViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (null != holder) {
            // The tag is the Integer position stored in onBindItemViewHolder. A reattached view
            // whose mark is still showing is hidden unless it is the current selection. This
            // method only hides marks and never shows them.
            Integer tag = (Integer) holder.itemView.getTag();
            View selectFlag = holder.itemView.findViewById(R.id.image_selected_flag);
            if (selectFlag.getVisibility() == View.VISIBLE) {
                if (tag.intValue() != selectedPosition) {
                    selectFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BackgroundViewHolder) {
            BackgroundViewHolder holder1 = (BackgroundViewHolder) holder;

            holder1.itemView.setTag(position);
            // Cleared first because a reused holder may still show the mark from its earlier
            // position.
            holder1.selectedFlag.setVisibility(View.INVISIBLE);

            if (position == 0) {
               // Both fixed cells load bundled drawables with disk caching turned off.
               Glide.with(holder1.itemView.getContext()).
                        load(Integer.valueOf(R.drawable.group_photo_background_album)).
                        apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder1.backgroundImage);
            } else if (position == 1) {
               Glide.with(holder1.itemView.getContext()).
                        load(Integer.valueOf(R.drawable.group_photo_background_empty)).
                        apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).into(holder1.backgroundImage);
            } else if ((position >= headerCount) && photos.size() > 0) {
                int photoPos = position - headerCount;
                // Guards against a position past the end of photos, which leaves the image
                // unchanged.
                if (photoPos <= (photos.size() - 1)) {
                    KapuBackgroundItem item = photos.get(photoPos);

                    RequestOptions options = new RequestOptions();
                    options.transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(DisplayUtil.dpToPx(BaseApplication.getContext(), 12))});
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);

                    Glide.with(holder1.itemView.getContext()).
                            load(GlideOptions.glideUrlWithCookie(item.miniPicUrl)).
                            apply(options).into(holder1.backgroundImage);
                }
            }

            // Requiring a value above 0 skips the "none" value of -1, so only a real selection
            // shows its mark here.
            if (selectedPosition > 0) {
                if (position == selectedPosition) {
                    holder1.selectedFlag.setVisibility(View.VISIBLE);
                }
            }

            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    // The album entry reports the change with index 0 and no item, and it never
                    // takes or clears the selection.
                    if (position == 0) {
                        fragment.onBackgroundChanged(0, null);
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }

                    // A repeat tap on the selected cell is ignored, so the fragment is not told
                    // twice.
                    if (position == selectedPosition) {
                        QAPMActionInstrumentation.onClickEventExit();
                        return ;
                    }

                    // clearSelection sets selectedPosition to -1 as it works. The new position
                    // must therefore be stored after that call, or it would be wiped.
                    clearSelection();
                    view.findViewById(R.id.image_selected_flag).setVisibility(View.VISIBLE);
                    selectedPosition = position;

                    // The empty entry reports a null item. Photo cells pass the item at position -
                    // 2.
                    if (position == 1) {
                        fragment.onBackgroundChanged(position, null);
                    } else {
                        fragment.onBackgroundChanged(position, photos.get(position - headerCount));
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same layout, so a single view type is returned.
        return placeholderType;
    }


    // clear the last selected item
    public void clearSelection() {
        // Nothing is selected, so there are no marks to hide.
        if (selectedPosition < 0) {
            return ;
        }

        selectedPosition = -1;

        RecyclerView recyclerView = fragment.getRecyclerView();
        // Only hides marks on the attached children. Views that have been scrolled off are reset
        // by the next bind or by onViewAttachedToWindow.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            if (null == view) {
                continue;
            }

            View selectItem = view.findViewById(R.id.image_selected_flag);
            if (selectItem.getVisibility() == View.VISIBLE) {
                selectItem.setVisibility(View.INVISIBLE);
            }
        }
    }

    public int findPositionById(int id) {
        // Ids of 0 or below are never matched and give -1. Otherwise the first matching photo
        // wins. For example, backgroundId 7 at list index 3 returns position 5.
        if (id > 0) {
            for (int i = 0; i < photos.size(); i++) {
                KapuBackgroundItem item = photos.get(i);

                if (item.backgroundId == id) {
                    return i + headerCount;
                }
            }
        }
        return -1;
    }
}
