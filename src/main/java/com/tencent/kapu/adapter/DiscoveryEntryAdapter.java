/*
 * Shows discovery entries as fixed-size cards in a RecyclerView. The card size and spacing are set
 * once, when the adapter is built, from dp defaults or from ratios of the screen short edge.
 * Binding fills the title, subtitle and icon and adds extra outer margin to the first and last
 * cards. For tabId 17 it also asks LiveDataManager whether the anchor is live and posts the badge
 * visibility to the main thread. A click opens the entry's jumpUrl, either as a live page (tabId
 * 17) or as an ACTION_VIEW intent limited to this app, and sends a report event for certain tab
 * ids.
 */
package com.tencent.kapu.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.HybridActivity;
import com.tencent.kapu.live.info.LiveDataManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.rscdata.DiscoverySubTabInfo;
import com.tencent.util.AppEnvironment;
import com.tencent.util.CompatHelper;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.SystemInfo;

import java.util.List;

import org.json.JSONObject;

public class DiscoveryEntryAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * These ratios are fractions of the screen short edge. They are used only when the scaled
     * width is larger than the 128dp default.
     */
    private final float widthRatio = 0.352f;
    private final float marginRatio = 0.012f;
    private final float edgeRatio = 0.04f;

    private int edgeMargin;
    private int itemMargin;

    private int itemWidth;
    private int itemHeight;

    /**
     * Starts from dp sizes and switches to screen ratios only for wide screens. At 1080 px and
     * density 3, 0.352 × 1080 = 380 px, which is under 128dp (384 px), so the defaults stay. At
     * 1440 px and density 3.5, 506 px beats 448 px, giving edge 57, item margin 17 and width 506.
     * Height is never scaled.
     */
    public DiscoveryEntryAdapter() {
        edgeMargin = DisplayUtil.dpToPx(BaseApplication.getContext(), 15); // 15dp
        itemMargin = DisplayUtil.dpToPx(BaseApplication.getContext(), 4.5f); // 4.5dp
        itemWidth = DisplayUtil.dpToPx(BaseApplication.getContext(), 128);
        itemHeight = DisplayUtil.dpToPx(BaseApplication.getContext(), 142);
        // 根据屏幕短边分辨率计算出View
        float shortEdge = SystemInfo.getScreenMinSize();
        int newWidth = (int) (shortEdge * widthRatio);
        if (newWidth > itemWidth) {
            edgeMargin = (int) (shortEdge * edgeRatio);
            itemMargin = (int) (shortEdge * marginRatio);
            itemWidth = newWidth;
        }
    }

    private List<DiscoverySubTabInfo> entries;

    /**
     * Stores the reference only. Nothing here requests a redraw.
     */
    public void setEntries(List<DiscoverySubTabInfo> entries) {
        this.entries = entries;
    }

    /**
     * Read only in onCreateItemViewHolder, so it affects holders created after this call, not ones
     * that already exist.
     */
    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    @Override
    protected int getDataCount() {
        if (this.entries == null) {
            return 0;
        }
        return this.entries.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Width and height are forced here, once per created holder, so recycled cards keep the
        // size they were made with.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_sub_entry_layout, parent, false);
        ViewGroup.LayoutParams rlp = view.getLayoutParams();
        rlp.height = itemHeight;
        rlp.width = itemWidth;
        view.setLayoutParams(rlp);
        return new DiscoveryEntryViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof DiscoveryEntryViewHolder)) {
            return;
        }
        final DiscoveryEntryViewHolder entryViewHolder = (DiscoveryEntryViewHolder) holder;
        if (entries == null) {
            return;
        }
        final DiscoverySubTabInfo entry = entries.get(position);
        if (entry == null) {
            return;
        }

        // fill layout
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) entryViewHolder.container.getLayoutParams();
        // Only the first card gets the extra left margin and only the last gets the extra right
        // margin. A single card gets both. With the defaults this is 15dp − 4.5dp, or 10.5
        // dp-worth of pixels.
        layoutParams.leftMargin = position == 0 ? (edgeMargin - itemMargin) : 0;
        layoutParams.rightMargin = position == getDataCount() - 1 ? (edgeMargin - itemMargin) : 0;
        entryViewHolder.container.setLayoutParams(layoutParams);


        entryViewHolder.title.setText(entry.title);
        entryViewHolder.subTitle.setText(entry.content);

        // The icon URL comes from the entry's subTitle field, passed through CompatHelper.echo and
        // wrapped with cookies. Without it, the no_photo image is shown.
        if (!TextUtils.isEmpty(entry.subTitle)) {
            Glide.with(holder.itemView.getContext())
                    .load(GlideOptions.glideUrlWithCookie(CompatHelper.echo(entry.subTitle)))
                    .apply(GlideOptions.noPhotoOptions())
                    .into(entryViewHolder.icon);
        } else {
            entryViewHolder.icon.setImageResource(R.drawable.no_photo);
        }

        // For tabId 17 with a liveAnchorId of 0, the badge is left as the recycled holder last set
        // it.
        if (entry.tabId == 17) {
            if (entry.liveAnchorId != 0) {
                // The result arrives through a callback. Failure is treated as not live, so the
                // badge is hidden.
                LiveDataManager.getInstance().queryAnchorInfo(entry.liveAnchorId, new LiveDataManager.AnchorInfoCallback() {
                    @Override
                    public void onResult(boolean success, boolean isLiveAnchorOpen, JSONObject responseJson) {
                        Logger.log("SubTab_DiscoverySubTabAdatper", 1, "onBindView onAnchorInfoQueryFinish success:" + success + " open:" + isLiveAnchorOpen);
                        if (success) {
                            setBadgeVisibility(entryViewHolder, isLiveAnchorOpen);
                        } else {
                            setBadgeVisibility(entryViewHolder, false);
                        }
                    }
                });
            }
        } else {
            entryViewHolder.leftTabIcon.setVisibility(View.GONE);
        }

        entryViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The exit call is needed here to pair with the enter call, because this path
                // returns early.
                if (entry == null || TextUtils.isEmpty(entry.jumpUrl)) {
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }

                if(entry.tabId == 17){
                    // tabId 17 opens the live URL through HybridActivity instead of an intent, and
                    // reports "clickLive" with "0". tabId 18 reports the same event with "1".
                    HybridActivity.launchLiveUrl(v.getContext(),null, entry.jumpUrl);
                    ReportUtils.reportCommEvent("find", null, "findPage", null,"clickLive", null, "0", null,null, null, null, null);
                }else {
                    final Uri uri = Uri.parse(entry.jumpUrl);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Limiting the intent to this app's package keeps the jumpUrl from resolving
                    // to another app.
                    intent.setPackage(AppEnvironment.getInstance().getPackageName());
                    BaseApplication.getContext().startActivity(intent);
                    if(entry.tabId == 10){
                        ReportUtils.reportCommEvent("find", null, "findPage", null, "clickgroupchat", null,null, null, null,null,null, null);
                    }else if(entry.tabId == 11){
                        ReportUtils.reportCommEvent("find", null, "findPage", null, "clickCommunity", null, null,null,null,null, null,null);
                    }else if(entry.tabId == 14){
                        ReportUtils.reportCommEvent("find", null, "findPage", null, "clickhomeRecomIcon",  null,null, null,null,null,null,null);
                    }else if(entry.tabId == 18){
                        ReportUtils.reportCommEvent("find", null, "findPage", null, "clickLive",  null,"1", null,null, null, null, null);
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Posts the change to the main handler so the view is updated on the main thread, whatever
     * thread the anchor-info callback runs on.
     */
    private void setBadgeVisibility(final DiscoveryEntryViewHolder holder, final boolean visible) {
        if(holder==null||holder.leftTabIcon==null){return;}
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                holder.leftTabIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    protected class DiscoveryEntryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private ImageView icon;
        private TextView title;
        private TextView subTitle;
        private ImageView leftTabIcon;

        public DiscoveryEntryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.rl_entry_container);
            icon = itemView.findViewById(R.id.image_icon);
            title = itemView.findViewById(R.id.text_title);
            subTitle = itemView.findViewById(R.id.text_sub_title);
            leftTabIcon = itemView.findViewById(R.id.iv_entry_left_tab_icon);
        }
    }

}
