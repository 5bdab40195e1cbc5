/*
 * Shows a grid of static avatar images, each row sized from the screen width and drawn from a
 * local file path kept in the item's JSON data. Clicks go to an AvatarActionListener, and long
 * clicks only for items of sub-type 2. updateImage records a new file for an id and, if that
 * item's view is attached, reloads it at once. Rows are found again through a view tag set to the
 * item id at bind time.
 */
package com.tencent.kapu.adapter;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.util.DisplayUtil;
import com.tencent.util.SystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StaticAvatarAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    private AvatarActionListener listener;
    private List<KapuRscItem> items = new ArrayList<>();
    /**
     * The single view type, returned for every position.
     */
    private final int viewType = 1;

    /**
     * Appends to the data; a null list is ignored, and no change is notified here, so the caller
     * must refresh the view.
     */
    public void addItems(List<? extends KapuRscItem> rscItems) {
        if (rscItems == null) {
            return;
        }
        items.addAll(rscItems);
    }

    public interface AvatarActionListener {
        void onAvatarClick(int position, KapuRscItem rscItem);

        void onAvatarLongClick(int position, KapuRscItem rscItem);
    }

    public StaticAvatarAdapter(AvatarActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The height is set to half of the screen width minus 21dp. For example, a 1080px screen
        // at 3x density gives (1080 - 63) / 2 = 508px.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_select_avatar_static_item, parent, false);
        //调整显示大小
        int spacing = DisplayUtil.dpToPx(BaseApplication.getContext(), 21.0F);
        //屏幕宽度
        int screenWidth = (int) SystemInfo.getScreenWidth();
        //布局参数
        ViewGroup.LayoutParams params = view.getLayoutParams();
        //设置控件高度
        params.height = (screenWidth - spacing) / 2;

        view.setLayoutParams(params);
        return new AvatarViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AvatarViewHolder) {
            AvatarViewHolder avatarHolder = (AvatarViewHolder) holder;
            KapuRscItem item = items.get(position);
            Logger.log("StaticAvatarAdapter", 2, "onBindView id:" + item.mId + " position:" + position);
            // The boxed id is the tag, so updateImage can find this row with findViewWithTag(id).
            avatarHolder.itemView.setTag(item.mId);
            // 展示imageview
            avatarHolder.avatarImage.setImageDrawable(null);
            // Items without a localImagePath in mData load nothing, so the view stays empty after
            // the drawable is cleared.
            String imagePath = null;
            if (item.mData != null && item.mData.has("localImagePath")) {
                imagePath = "file://" + item.mData.optString("localImagePath");
            }
            if (imagePath != null) {
                // Center-crop comes before the 12dp rounded corners. Caching is off and the
                // signature includes the current time, so each load reads the file again even if
                // the path is unchanged.
                RequestOptions options = new RequestOptions()
                        .transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(DisplayUtil.dpToPx(BaseApplication.getContext(), 12.0F))})
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .signature(new ObjectKey("avatar_image_" + imagePath.hashCode() + "_" + System.currentTimeMillis()));
                Glide.with(avatarHolder.itemView.getContext()).load(imagePath).apply(options).into(avatarHolder.avatarImage);
            }

            avatarHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    if (listener != null) {
                        // Uses the position and item captured at bind time.
                        listener.onAvatarClick(position, item);
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }

            });

            if (item.mResSubType == 2) {
                avatarHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        QAPMActionInstrumentation.onLongClickEventEnter(view, this);
                        if (listener != null) {
                            listener.onAvatarLongClick(position, item);
                        }
                        QAPMActionInstrumentation.onLongClickEventExit();
                        return true;
                    }
                });
            } else {
                // recycled views must not keep a long-click listener bound to another item
                avatarHolder.itemView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Does nothing unless imagePath is non-null and the file exists.
     */
    public void updateImage(int id, String imagePath) {
        if (imagePath == null) {
            return;
        }
        // 判断文件是否存在
        File file = new File(imagePath);
        boolean exit = file.exists();
        Logger.log("StaticAvatarAdapter", 2, "updateImage id:" + id + " imagePath:" + imagePath + " exists:" + exit);
        if (exit) {
            // Every item with a matching id gets the absolute path, because the loop does not stop
            // at the first match.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).mId == id) {
                    if (items.get(i).mData == null) {
                        items.get(i).mData = new JSONObject();
                    }
                    try {
                        items.get(i).mData.put("localImagePath", file.getAbsolutePath());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
            View v = getRecyclerView().findViewWithTag(id);
            // When the row is not attached, only the data is updated, and the stored path is
            // loaded at the next bind.
            if (v == null) {
                Logger.log("StaticAvatarAdapter", 2, "updateImage id:" + id + " view is null");
                return;
            }
            String path = "file://" + file.getAbsolutePath();
            ImageView imageView = (ImageView) v.findViewById(R.id.image_view);
            RequestOptions options = new RequestOptions()
                    .transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(DisplayUtil.dpToPx(BaseApplication.getContext(), 12.0F))})
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new ObjectKey("avatar_image_" + path.hashCode() + "_" + System.currentTimeMillis()));
            Glide.with(v.getContext()).load(path)
                    .apply(options).into(imageView);
        }
    }

    @Override
    public int getItemType(int position) {
            return viewType;
    }

    protected static class AvatarViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarImage;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            // Caches the image view so binding does not look it up each time.
            avatarImage = (ImageView) itemView.findViewById(R.id.image_view);
        }
    }
}
