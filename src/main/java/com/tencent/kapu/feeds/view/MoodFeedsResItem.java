/*
 * Shows one feed media item as a centre-cropped cover image loaded with Glide. For type 2 it also
 * shows a play button and a duration label, and null clears the views.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.util.ArrayFormatter;

public class MoodFeedsResItem extends FrameLayout {
    private ImageView coverView;
    private ImageView playButton;
    private TextView durationView;
    private FeedItem.FeedRes feedRes;

    public MoodFeedsResItem(Context context) {
        super(context);
        initViews();
    }

    public MoodFeedsResItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout is inflated straight into this FrameLayout, so the ids are found on its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.mood_feeds_res_item, this);
        coverView = findViewById(R.id.feeds_res_src);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playButton = findViewById(R.id.feeds_res_play_btn);
        durationView = findViewById(R.id.feeds_res_duration);
    }

    public void setFeedRes(FeedItem.FeedRes res) {
        feedRes = res;
        // A null resource hides the overlays and clears the image, and a null is stored as the
        // current resource.
        if (res == null) {
            playButton.setVisibility(GONE);
            durationView.setVisibility(GONE);
            coverView.setImageDrawable(null);
        } else {
            // Both original and transformed images are kept in Glide's disk cache.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            String url;
            // Type 2 shows the play button and duration label. The duration is multiplied by 1000
            // before formatting, so 65 is passed as 65000.
            if (res.type == 2) {
                playButton.setVisibility(VISIBLE);
                durationView.setText(ArrayFormatter.formatDuration(res.duration * 1000));
                durationView.setVisibility(VISIBLE);
                // The cover is preferred for type 2, and the raw URL is used when the cover is
                // empty.
                if (!TextUtils.isEmpty(res.cover)) {
                    url = res.cover;
                } else {
                    url = res.url;
                }
            } else {
                playButton.setVisibility(GONE);
                durationView.setVisibility(GONE);
                // For other types the thumbnail is preferred, with the raw URL as fallback. The
                // overlays are hidden so a reused item does not keep them from a previous type 2
                // resource.
                if (!TextUtils.isEmpty(res.thumb)) {
                    url = res.thumb;
                } else {
                    url = res.url;
                }
            }
            Glide.with(getContext()).load(url).apply(options).into(coverView);
        }
    }

    public FeedItem.FeedRes getFeedRes() {
        return feedRes;
    }
}
