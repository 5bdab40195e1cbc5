/*
 * Shows a list of music entries in a RecyclerView, one row per entry with its song name and album
 * cover loaded by Glide. selectedIndex marks one row, which gets the big cover and dark text. A
 * tap on another row is debounced to one per second. It moves the selection, tells the click
 * listener, posts the music id through KapuMusicPlayer and reports the click. reportExposure and
 * click reports both send sourceType as "0" for 1 and "1" otherwise.
 */
package com.tencent.kapu.music;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.BaseRecyclerAdapter;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.util.DisplayUtil;
import com.tencent.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Owned copy filled by setMusicList; rows index straight into it.
     */
    private ArrayList<MusicInfo> musicList;
    private OnMusicItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first row is highlighted until another is selected.
     */
    private int selectedIndex;
    private int sourceType = 0;
    /**
     * Time of the last accepted tap, used for the one-second debounce.
     */
    private long lastClickTime = 0;

    public MusicListAdapter() {
        Logger.info("MusicListAdapter", 1, "[MusicListAdapter], creator.");
        musicList = new ArrayList<>();
    }

    /**
     * After this, taps still move the selection and report, but no listener is called.
     */
    public void release() {
        Logger.info("MusicListAdapter", 1, "[onDestroy]");
        itemClickListener = null;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Both values must be valid indexes. Example: first 2 and last 5 report "[2,5]". Any exception
     * is swallowed.
     */
    public void reportExposure(int first, int last) {
        try {
            if (musicList == null) {
                return;
            }
            if (first < 0 || first >= musicList.size()) {
                return;
            }
            if (last < 0 || last >= musicList.size()) {
                return;
            }
            StringBuilder sb = new StringBuilder(500);
            sb.append("[");
            sb.append(first);
            sb.append(",");
            sb.append(last);
            sb.append("]");
            if (Logger.isDebugEnabled()) {
                Logger.debug("MusicListAdapter", 2, sb.toString());
            }
            ReportUtils.reportCommEvent("music",
                    null,
                    "musicbox",
                    null,
                    "expMusicList",
                    null,
                    (sourceType == 1) ? "0" : "1",
                    sb.toString(),
                    null,
                    null,
                    null,
                    null);
        } catch (Throwable t) {
        }
    }

    public void setMusicItemClickListener(OnMusicItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * A null list is ignored; otherwise the contents are replaced by a copy.
     */
    public void setMusicList(List<? extends MusicInfo> list) {
        if (list == null || musicList == null) {
            return;
        }
        musicList.clear();
        musicList.addAll(list);
    }

    @Override
    protected int getDataCount() {
        if (musicList == null) {
            return 0;
        }
        return musicList.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_adapter_item_layout, parent, false);
        return new MusicItemViewHolder(view);
    }

    public void setItemSelected(final int index) {
        if (Logger.isDebugEnabled()) {
            Logger.log("MusicListAdapter", 2, "[setItemSelected], index", Integer.valueOf(index));
        }
        if (musicList == null) {
            return;
        }
        if (index < 0 || index >= musicList.size()) {
            return;
        }
        // Posted to the main handler because RecyclerView changes must run on the main thread; the
        // bounds were checked against the list size at call time.
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                selectedIndex = index;
                MusicListAdapter.this.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof MusicItemViewHolder) {
            MusicItemViewHolder viewHolder = (MusicItemViewHolder) holder;
            if (musicList == null) {
                return;
            }
            // The position given by the base adapter indexes musicList directly.
            final MusicInfo musicInfo = musicList.get(position);
            if (musicInfo == null) {
                Logger.error("MusicListAdapter", 1, "item is null, position:" + position);
                return;
            }
            ImageView pic = viewHolder.albumSmallPic;
            // The selected row shows the big picture and loads the cover into it; other rows hide
            // it and use the small picture.
            if (selectedIndex == position) {
                viewHolder.albumBigPic.setVisibility(View.VISIBLE);
                viewHolder.nameText.setTextColor(Color.parseColor("#03081a"));
                pic = viewHolder.albumBigPic;
            } else {
                viewHolder.albumBigPic.setVisibility(View.GONE);
                viewHolder.nameText.setTextColor(Color.parseColor("#B2B8BA"));
            }
            viewHolder.nameText.setText(musicInfo.songName);
            RequestOptions options = new RequestOptions();
            // Covers are center-cropped with 1 dp rounded corners, and the default picture shows
            // while loading and on error.
            options = options.transform(new CenterCrop(), new RoundedCorners(DisplayUtil.dpToPx(BaseApplication.getContext(), 1.0f)))
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.music_item_default_pic)
                    .placeholder(R.drawable.music_item_default_pic);

            // When albumUrl is empty no request is made, and the view shows the default picture.
            if (!TextUtils.isEmpty(musicInfo.albumUrl)) {
                Glide.with(viewHolder.itemView.getContext())
                        .load(UrlUtils.normalize(musicInfo.albumUrl))
                        .apply(options)
                        .into(pic);
            } else {
                // Clearing cancels any request left from a recycled row, so an old cover cannot
                // land on this row later.
                Glide.with(viewHolder.itemView.getContext()).clear(pic);
                pic.setImageResource(R.drawable.music_item_default_pic);
            }

            viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    // Tapping the already selected row does nothing; every exit path calls
                    // onClickEventExit to pair with the enter call.
                    if (selectedIndex == position) {
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }
                    //防止快速点击
                    if (System.currentTimeMillis() - lastClickTime < 1000) {
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    // Selection and redraw happen before the listener is told.
                    selectedIndex = position;
                    notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                    if (musicInfo != null) {
                        // Posts the same music id event that the player sends when it moves on.
                        KapuMusicPlayer.getInstance().postMusicIdEvent(musicInfo.musicId);

                        ReportUtils.reportCommEvent("music",
                                null,
                                "musicbox",
                                null,
                                "clickMusicList",
                                null,
                                (sourceType == 1) ? "0" : "1",
                                String.valueOf(position),
                                null,
                                null,
                                null,
                                null);
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Caches the row's container, both cover images and the name text.
     */
    protected class MusicItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemContainer;

        private ImageView albumSmallPic;

        private ImageView albumBigPic;

        private TextView nameText;

        public MusicItemViewHolder(View view) {
            super(view);
            albumSmallPic = view.findViewById(R.id.iv_small_album_pic);
            albumBigPic = view.findViewById(R.id.iv_big_album_pic);
            nameText = view.findViewById(R.id.iv_music_name);
            itemContainer = view.findViewById(R.id.rl_item_album_container);
        }
    }

    /**
     * Receives the position of the tapped row.
     */
    public interface OnMusicItemClickListener {
        public void onItemClick(int position);
    }
}
