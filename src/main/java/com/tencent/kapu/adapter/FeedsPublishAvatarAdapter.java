/*
 * Adapter for picking one emoji avatar item from a list of FeedsEmojiInfo when publishing a post.
 * Each row shows a default avatar chosen by the current user's sex, which is replaced by a bitmap
 * Glide loads from the file FeedsAvatarCreator names for the item's typeId, plus the item's
 * wording. A single selectedPosition, starting at 0, decides which row gets the bordered drawable
 * and bold text. Binding that row reports its item to the OnItemSelectedListener, and a tap
 * changes the selection and rebinds the old and new rows. setItemSize must be called before
 * holders are created, and after release, binds and setItems return early.
 */
package com.tencent.kapu.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.feeds.publish.FeedsAvatarCreator;
import com.tencent.kapu.feeds.view.FeedCommentAvatarView;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.rscdata.FeedsEmojiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态贴子投稿选择表情适配器
 */
public class FeedsPublishAvatarAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Index of the selected row: 0 selects the first item by default, and a negative value means
     * no row is drawn as selected.
     */
    private int selectedPosition = 0;
    /**
     * Both drawables are shared by every row and recoloured together by setSelectedColor.
     */
    private GradientDrawable normalDrawable;
    private GradientDrawable selectedDrawable;

    private OnItemSelectedListener selectListener;
    private ArrayList<FeedsEmojiInfo> items;
    private long refreshTime;
    private UserInfo userInfo;
    /**
     * Applied to each new holder's container when non-zero; 0 keeps the layout's own size.
     */
    private int itemWidth;
    private int itemHeight;
    private String colorHex;

    public FeedsPublishAvatarAdapter(OnItemSelectedListener selectListener) {
        Logger.info("FeedsPublishAvatarAdapter", 1, "[FeedsPublishAvatarAdapter], creator.");
        this.userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
        this.items = new ArrayList<FeedsEmojiInfo>();
        this.selectListener = selectListener;
        selectedDrawable = (GradientDrawable) BaseApplication.getContext().getResources().getDrawable(R.drawable.feeds_publish_circle_filled_with_border);
        normalDrawable = (GradientDrawable) BaseApplication.getContext().getResources().getDrawable(R.drawable.feeds_publish_circle_filled_without_border);
    }

    /**
     * After release, getDataCount returns 0, and setItems and onBindItemViewHolder return early
     * because items is null.
     */
    public void release() {
        Logger.info("FeedsPublishAvatarAdapter", 1, "[onDestroy]");
        this.normalDrawable = null;
        this.selectedDrawable = null;
        this.items = null;
        this.selectListener = null;
        this.userInfo = null;
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
        if (Logger.isDebugEnabled()) {
            Logger.info("FeedsPublishAvatarAdapter", 2, "itemWidth:", width);
        }
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * Replaces the content by copying into the adapter's own list. Null input or a released
     * adapter leaves it unchanged. No notify call is made, so the caller has to refresh the view.
     */
    public void setItems(List<? extends FeedsEmojiInfo> items) {
        if (items == null) {
            return;
        }
        if (this.items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Both states get the same fill colour; Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse.
     */
    public void setSelectedColor(String colorHex) {
        this.colorHex = colorHex;
        if (selectedDrawable != null) {
            selectedDrawable.setColor(Color.parseColor(this.colorHex));
        }
        if (normalDrawable != null) {
            normalDrawable.setColor(Color.parseColor(this.colorHex));
        }
    }

    @Override
    protected int getDataCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutId(), viewGroup, false);
        AvatarViewHolder viewHolder = new AvatarViewHolder(itemView);
        Bitmap bitmap = null;

        // The girl image is used when sex is 2, and the boy image otherwise, including when there
        // is no user info. If loading or the BitmapDrawable cast fails, the bitmap stays null and
        // the holder starts without an avatar.
        try {
            if (this.userInfo != null && this.userInfo.sex == 2) {
                BitmapDrawable defaultFaceWoman = (BitmapDrawable) BaseApplication.getContext().getResources().getDrawable(R.drawable.feeds_publish_default_avatar_girl);
                bitmap = defaultFaceWoman.getBitmap();
            } else {
                BitmapDrawable defaultFaceManBitmap = (BitmapDrawable) BaseApplication.getContext().getResources().getDrawable(R.drawable.feeds_publish_default_avatar_boy);
                bitmap = defaultFaceManBitmap.getBitmap();
            }
        } catch (Throwable throwable) {
            Logger.log("FeedsPublishAvatarAdapter", 1, "load default avatar failed!", throwable);
        }

        viewHolder.avatarView.setBitmap(bitmap);
        viewHolder.defaultBitmap = bitmap;
        return viewHolder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int index) {
        if (!(viewHolder instanceof FeedsPublishAvatarAdapter.AvatarViewHolder)) {
            return;
        }
        final AvatarViewHolder holder = (AvatarViewHolder) viewHolder;
        if (items == null) {
            return;
        }
        final FeedsEmojiInfo item = items.get(index);
        if (item == null) {
            Logger.log("FeedsPublishAvatarAdapter", 1, "item is null, position:" + index);
            return;
        }
        String avatarPath = FeedsAvatarCreator.getAvatarPath(item.typeId);
        File avatarFile = new File(avatarPath);
        // A recycled holder is reset to its default and its previous Glide target is cleared, so a
        // late load for the old item cannot overwrite this row.
        holder.avatarView.setBitmap(holder.defaultBitmap);
        if (holder.avatarTarget != null) {
            Glide.with(holder.itemView.getContext()).clear(holder.avatarTarget);
            holder.avatarTarget = null;
        }
        if (avatarFile.exists()) {
            String avatarUrl = "file://" + avatarPath;
            RequestOptions requestOptions = new RequestOptions();
            // Memory and disk caching are off, so each bind decodes the file as it is now; if the
            // file is missing, the default avatar stays.
            requestOptions.skipMemoryCache(true);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            holder.avatarTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
                    holder.avatarView.setBitmap(bitmap);
                }
            };
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(avatarUrl)
                    .apply(requestOptions)
                    .into(holder.avatarTarget);
        }
        // Binding the selected row calls the listener, so it fires on the first display of row 0
        // and again whenever that row rebinds, not only on taps.
        if (selectedPosition == index) {
            holder.circleView.setBackground(selectedDrawable);
            holder.emojiText.setTextColor(Color.parseColor("#5541E6"));
            holder.emojiText.setTextSize(13);
            holder.emojiText.getPaint().setFakeBoldText(true);
            if (selectListener != null) {
                selectListener.onItemSelected(this.items.get(selectedPosition));
            }
        } else {
            holder.circleView.setBackground(normalDrawable);
            holder.emojiText.setTextColor(Color.parseColor("#000000"));
            holder.emojiText.setTextSize(12);
            holder.emojiText.getPaint().setFakeBoldText(false);
        }
        holder.emojiText.setText(item.wording);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the position captured at bind time.
                setSelectedPosition(index);
            }
        });
    }

    /**
     * Repeating the current position does nothing. Otherwise the old and new rows are rebound, and
     * the new row's bind reports the selection.
     */
    public void setSelectedPosition(int pos) {
        if (selectedPosition != pos) {
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = pos;
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
        }
    }

    protected int getLayoutId() {
        return R.layout.feeds_publish_avatar_adapter_item;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(FeedsEmojiInfo info);
    }

    protected class AvatarViewHolder extends RecyclerView.ViewHolder {

        private ImageView circleView;
        private FeedCommentAvatarView avatarView;
        private TextView emojiText;
        private RelativeLayout container;
        private Bitmap defaultBitmap;
        private SimpleTarget<Bitmap> avatarTarget;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            this.circleView = (ImageView)itemView.findViewById(R.id.iv_circle);
            this.avatarView = (FeedCommentAvatarView)itemView.findViewById(R.id.iv_small_avatar);
            this.emojiText = (TextView)itemView.findViewById(R.id.tv_emoji_wording);
            this.container = (RelativeLayout)itemView.findViewById(R.id.rl_container);
            // The cast holds only while rl_container is the item layout's root, because inflate
            // with the RecyclerView as parent gives the root RecyclerView.LayoutParams. itemWidth
            // and itemHeight are read from the adapter when the holder is constructed.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)container.getLayoutParams();
            if (itemWidth != 0) {
                layoutParams.width = itemWidth;
            }
            if (itemHeight != 0) {
                layoutParams.height = itemHeight;
            }
        }
    }
}
