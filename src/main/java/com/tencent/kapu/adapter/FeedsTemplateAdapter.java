/*
 * Lists feed templates as tiles that show an image, a title and default wording, with a mark on
 * the selected tile, and reports taps to a listener. The tile image comes from a locally preloaded
 * file if one exists, otherwise from the remote url sent with a cookie, otherwise from a bundled
 * default. A tap always notifies the listener, but the selection moves only to templates with a
 * non-zero id. After that the whole list is redrawn. release clears the listener and the list.
 * From then on setTemplates is ignored and the adapter reports zero items.
 */
package com.tencent.kapu.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.publish.FeedsTemplatePreloader;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.SystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedsTemplateAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Nulled by release. Clicks check it before calling, so taps after release do nothing.
     */
    private OnTemplateSelectedListener listener;
    /**
     * The adapter position whose selected mark is shown, or -1 for none. The constructor's
     * selectedId is stored here directly as a position.
     */
    private int selectedPosition = -1;
    private int sourceType = 0;
    /**
     * Set to null by release, which getDataCount, setTemplates and onBindItemViewHolder all check
     * for.
     */
    private ArrayList<FeedsTemplateInfo> templates = new ArrayList<>();

    public interface OnTemplateSelectedListener {
        void onTemplateSelected(FeedsTemplateAdapter adapter, FeedsTemplateInfo template, int position, int sourceType);
    }

    public FeedsTemplateAdapter(OnTemplateSelectedListener listener, int selectedId, int sourceType) {
        this.listener = listener;
        selectedPosition = selectedId;
        this.sourceType = sourceType;
    }

    public void release() {
        Logger.debug("FeedsTemplateAdapter", 1, "[onDestroy]");
        listener = null;
        templates = null;
    }

    /**
     * Replaces the whole contents with the given list. No notify call is made here, so the display
     * changes only after one is made elsewhere.
     */
    public void setTemplates(List<? extends FeedsTemplateInfo> list) {
        // A null list leaves the current templates in place. A released adapter ignores new data.
        if (null == list || null == templates) {
            return ;
        }
        templates.clear();
        templates.addAll(list);
    }

    @Override
    protected int getDataCount() {
        if (null == templates) {
            return 0;
        }
        return templates.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feeds_template_adapter_item, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TemplateViewHolder) {
            TemplateViewHolder holder1 = (TemplateViewHolder) holder;
            if (null == templates) {
                return ;
            }

            final FeedsTemplateInfo template = templates.get(position);
            if (null == template) {
                Logger.warn("FeedsTemplateAdapter", 1, "item is null, position:" + position);
                return ;
            }

            // Center crop runs before the 5dp rounded corners, so the corners are cut on the final
            // cropped shape.
            RequestOptions options = new RequestOptions();
            options.transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(DisplayUtil.dpToPx(BaseApplication.getContext(), 5))});
            options.skipMemoryCache(false);
            options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            options.placeholder(R.drawable.feed_template_bg).error(R.drawable.feed_template_bg);

            // 优先检查本地有没有下载好的模板
            String templatePath = FeedsTemplatePreloader.resolveTemplatePath(template.miniPicName);
            // Whether the preloaded local file exists is checked on each bind, so a template
            // downloaded later switches to its local copy at the next rebind.
            if ((new File(templatePath)).exists()) {
                String pathStr = "file://" + templatePath;
                Glide.with(holder1.itemView.getContext())
                        .load(pathStr).apply(options)
                        .into(holder1.backgroundImage);
            }
            // 本地没有，则加载云端的
            else if (!TextUtils.isEmpty(template.miniPicUrl)) {
                Glide.with(holder1.itemView.getContext())
                        .load(GlideOptions.glideUrlWithCookie(template.miniPicUrl)).apply(options)
                        .into(holder1.backgroundImage);
            }
            else {
                Glide.with(holder1.itemView.getContext())
                        .load(Integer.valueOf(R.drawable.feeds_default_template_bkg)).apply(options)
                        .into(holder1.backgroundImage);
            }

            //标题
            holder1.titleView.setText(template.title);

            //默认文案
            holder1.wordingView.setText(template.word);

            int playingPosition;

            // Copies the current selection. A value of -1 matches no position, so every mark is
            // hidden.
            playingPosition = selectedPosition;

            if (playingPosition == position) {
                holder1.selectedFlag.setVisibility(View.VISIBLE);
            }
            else {
                holder1.selectedFlag.setVisibility(View.GONE);
            }
            holder1.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    if (null != listener) {
                        // The listener is told about every tap, including taps on templates with
                        // id 0 that do not change the selection.
                        listener.onTemplateSelected(FeedsTemplateAdapter.this, template, position, sourceType);
                    }

                    if (template.id != 0) {
                        selectedPosition = position;
                        // Redraws all items so the old tile loses its mark and the new one shows
                        // it.
                        notifyDataSetChanged();
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }



    /**
     * Sets the tile container's size once, when the holder is created. Two tiles fit across the
     * screen width after 21dp is taken off.
     */
    protected static class TemplateViewHolder extends RecyclerView.ViewHolder {

        private ImageView backgroundImage;
        private TextView wordingView;
        private TextView titleView;
        private ImageView selectedFlag;
        private FrameLayout container;

        public TemplateViewHolder(View view) {
            super(view);
            backgroundImage = view.findViewById(R.id.iv_template_bkg);
            wordingView = view.findViewById(R.id.tv_def_wording);
            titleView = view.findViewById(R.id.tv_template_title);
            selectedFlag = view.findViewById(R.id.iv_item_selected);
            container = view.findViewById(R.id.fl_container);

            ViewGroup.LayoutParams layoutParams = null;
            int criticalValue = DisplayUtil.dpToPx(BaseApplication.getContext(), 21);
            int screenWidth = (int)SystemInfo.getScreenWidth();
            layoutParams = container.getLayoutParams();
            // For example, a 1080px width with 63px taken off gives (1080 - 63) / 2 = 508px wide
            // and (int)(508 * 0.68) = 345px tall.
            layoutParams.width = (screenWidth - criticalValue) / 2;
            layoutParams.height = (int)(layoutParams.width * 0.68);
        }
    }
}
