/*
 * Shows a feed's images as a grid of clipped cells and opens a full-window preview when one is
 * tapped. The image list is read from the FeedDisplay once, at construction, and it drives the
 * item count, the cell layout and the position sent with the click. Each bind sizes a cell from
 * the screen's short edge and then loads an image with Glide. A single image gets a large square
 * and loads its full url. Four images wrap into rows of two, and any other count wraps into rows
 * of three. Taps are throttled through lastClickTime, which every cell of one adapter shares.
 */
package com.tencent.kapu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.WorksFullWndPreviewActivity;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.util.DisplayUtil;
import com.tencent.util.SystemInfo;
import com.tencent.view.ClipPathFrameLayout;

import java.util.ArrayList;

public class FeedResGridAdapter extends BaseRecyclerAdapter
{
    /**
     * Taken directly from feedDisplay.res, so the count, the layout branch and the click position
     * all index this same list.
     */
    private ArrayList<FeedRes> resList;
    private FeedDisplay feedDisplay;
    private Context context;


    private static int screenWidth = (int) SystemInfo.getScreenShortEdge();

    /**
     * One provider, built once with a 6dp value, is handed to every cell's clip layout in
     * bindItemViewHolder.
     */
    ClipPathFrameLayout.ClipPathProvider pathProvider;

    /**
     * Time of the last click that was accepted. It is shared by all cells, so a tap on any cell
     * soon after another is dropped.
     */
    protected long lastClickTime;

    public FeedResGridAdapter(Context context, FeedDisplay feedDisplay)
    {
        this.context = context;
        resList = feedDisplay.res;
        this.feedDisplay = feedDisplay;
        // Uses the application context for the dp conversion, so the size does not depend on the
        // context passed in.
        pathProvider = new ClipPathFrameLayout.ClipPathProvider(DisplayUtil.dpToPx(BaseApplication.getContext(), 6));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItemViewHolder((FeedResGridAdapter.FeedImageViewHolder) holder, position);
    }

    @Override
    protected int getDataCount()
    {
        // Throws if the FeedDisplay had a null res list, because resList is not null-checked.
        return resList.size();
    }

    protected FeedResGridAdapter.FeedImageViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        return new FeedResGridAdapter.FeedImageViewHolder(LayoutInflater.from(context).inflate(R.layout.feeds_common_item_layout, parent, false));
    }

    protected void bindItemViewHolder(final FeedResGridAdapter.FeedImageViewHolder holder, final int position)
    {
        // Reads edge and gap sizes on every bind, so a cell always matches the current short edge.
        final FeedRes feedRes = resList.get(position);

        int edgeMargin = DisplayUtil.dpToPx(BaseApplication.getContext(), 15);
        int sencondMarign = DisplayUtil.dpToPx(BaseApplication.getContext(), 6);
        // Three cells plus two gaps and two edge margins fill the short edge. For example, a
        // 1080px edge with 45px margins and 18px gaps gives (1080 - 90 - 36) / 3 = 318px.
        int imageSize = (int) ((SystemInfo.getScreenShortEdge() - 2 * edgeMargin - 2 * sencondMarign) / 3);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.clipLayout.getLayoutParams();
        // Margins are reset first because recycled holders keep the params set at an earlier
        // position.
        params.rightMargin = 0;

        params.topMargin = 0;
        if (resList.size() == 1)
        {
            // A lone image spans two cells and the gap between them. With the numbers above that
            // is 318 * 2 + 18 = 654px.
            params.width = params.height = imageSize * 2 + sencondMarign;
            holder.clipLayout.setLayoutParams(params);
            // Passes an empty thumbnail, so loadThumbnail always falls back to the full url here.
            loadThumbnail(feedRes.url, "", holder.imageView);
        }
        else
        {
            params.height = imageSize;
            params.width = imageSize;
            // With four images, positions 2 and 3 start the second row of a 2x2 grid. For other
            // counts, the second row starts at position 3.
            if (resList.size() == 4)
            {
                if (position > 1)
                {
                    params.topMargin = sencondMarign;
                }
            }
            else
            {
                if (position > 2)
                {
                    params.topMargin = sencondMarign;
                }
            }
            holder.clipLayout.setLayoutParams(params);
            loadThumbnail(feedRes.url, feedRes.thumbnail, holder.imageView);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                long currentTime = System.currentTimeMillis();
                // Drops the tap when DisplayUtil.isIntervalElapsed reports that too little time
                // has passed since lastClickTime. The instrumentation exit must still be called
                // before returning.
                if (!DisplayUtil.isIntervalElapsed(lastClickTime, currentTime))
                {
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                lastClickTime = currentTime;
                Intent intent = new Intent(context, WorksFullWndPreviewActivity.class);
                intent.putExtra("FeedDisplay", feedDisplay);
                intent.putExtra("position", position);
                RecyclerView mList = getRecyclerView();
                androidx.core.util.Pair[] participants = null;
                // Builds one transition pair per attached child. Each name is "shareImage" plus
                // the child's index among the views on screen, not its adapter position.
                if (mList != null && mList.getChildCount() > 0)
                {
                    participants = new androidx.core.util.Pair[mList.getChildCount()];
                    for (int i = 0; i < mList.getChildCount(); i++)
                    {
                        participants[i] = new androidx.core.util.Pair<View, String>(mList.getChildAt(i), "shareImage" + i);
                    }
                }
                // Without a RecyclerView or any children there is nothing to animate from, so the
                // preview opens with a plain startActivity.
                if (participants != null)
                {
                    // The context is cast to Activity because scene transitions need one.
                    androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, participants);
                    androidx.core.app.ActivityCompat.startActivity(context, intent, options.toBundle());
                }
                else
                {
                    context.startActivity(intent);
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        holder.clipLayout.setPathProvider(pathProvider);
    }

    private void loadThumbnail(String url, String thumbnail, ImageView imageView)
    {
        Logger.debug("jdoe1", 2, "thumbnail : " + thumbnail);
        // An empty or null thumbnail falls back to the original url.
        String cover = TextUtils.isEmpty(thumbnail) ? url : thumbnail;
        // The same light colour fills both the placeholder and the error state, so a failed load
        // looks the same as one still pending.
        RequestOptions options = new RequestOptions().placeholder(new ColorDrawable(Color.parseColor("#FBFBFB"))).error(new ColorDrawable(Color.parseColor("#FBFBFB"))).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(imageView.getContext())
                .load(cover)
                .apply(options).into(imageView);
    }

    /**
     * Looks up the image view and its clipping wrapper once per inflated item, so binds do not
     * search the view tree again.
     */
    class FeedImageViewHolder extends RecyclerView.ViewHolder
    {

        ImageView imageView;
        ClipPathFrameLayout clipLayout;

        public FeedImageViewHolder(View view)
        {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            clipLayout = view.findViewById(R.id.layout_clip_path);
        }
    }
}
