/*
 * Binds a list of feed entries to list rows, each showing the author's avatar, name, publish time,
 * description, first topic, like and comment counts, one line per preview comment, a media area
 * and a follow button. The base adapter asks for the count and for holders, and each bind goes
 * through bindFeed. bindFeed resets the views of a recycled holder and attaches click listeners
 * that capture the current entry and position. Taps on the media, text, header or row lead to
 * openFeedDetail, which opens the detail screen and sends a report whose fields depend on
 * pageType. Likes are toggled in place on the same FeedDisplay object held in the list, so the
 * list passed in is changed and the row is redrawn from it.
 */
package com.tencent.kapu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.fragment.FeedDetailFragment;
import com.tencent.kapu.fragment.TopicFragment;
import com.tencent.kapu.fragment.UserFeedsFragment;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.ssomodel.assess.CmtPreview;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ExpandableTextView;
import com.tencent.kapu.view.TextViewFixTouchConsume;
import com.tencent.util.CountFormatter;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.SystemInfo;
import com.tencent.kapu.feeds.view.CircleImageView;
import com.tencent.view.ClipPathFrameLayout;

import java.util.List;

/**
 * Every row uses one layout, and viewType has no effect on which holder is built.
 */
public class FeedAdapter extends BaseRecyclerAdapter {

    private Context context;

    /**
     * Held by reference as passed in; its size gives the row count and its order decides which
     * entry each position binds.
     */
    private List<FeedDisplay> feeds;
    private Fragment fragment;
    /**
     * With 6, the avatar clicks, like reports, exposure reports and follow visibility take their
     * own branch, and fragment is cast to UserFeedsFragment; 5 adds the cancel-like and
     * cancel-follow reports.
     */
    private int pageType;
    /**
     * Stored from the uniqueId argument and passed unchanged to the like and follow calls.
     */
    private long sourceId;
    /**
     * Set only through setFromPage and null until then; it is read only by the topic-click report.
     */
    private String fromPage;

    /**
     * Short screen edge in pixels, truncated to int when the adapter is created.
     */
    private int screenWidth = (int) (SystemInfo.getScreenShortEdge());
    float ratioSquare = 1.0f;
    float ratioFourThree = 4.0f / 3.0f;
    float ratioSixteenNine = 16.0f / 9.0f;
    float ratioThreeFour = 3.0f / 4.0f;
    float[] ratios = new float[]{ratioSquare, ratioFourThree, ratioSixteenNine, ratioThreeFour};

    ClipPathFrameLayout.ClipPathProvider avatarClipper;
    private boolean enabled = true;

    /**
     * Sent as a string in like reports; it is the constructor argument, not the row position.
     */
    private int listPosition;

    /**
     * Public so callers can read which row last opened a video; it is written only when the tapped
     * resource is a video, so image or text taps keep the previous value.
     */
    public int clickedPosition;

    public FeedAdapter(Context context,
                       Fragment fragment,
                       List<FeedDisplay> feeds,
                       int pageType,
                       long uniqueId, int listPosition
    ) {
        this.context = context;
        this.fragment = fragment;
        this.feeds = feeds;
        this.pageType = pageType;
        this.sourceId = uniqueId;
        // Clip radius is 6dp converted to pixels through the application context.
        avatarClipper = new ClipPathFrameLayout.ClipPathProvider(
                DisplayUtil.dpToPx(BaseApplication.getContext(), 6)
        );
        this.listPosition = listPosition;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    @Override
    protected int getDataCount() {
        // feeds must not be null, since its size is read here with no check.
        return feeds.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder,
                                        int position) {
        // The cast holds because every holder comes from inflateHolder.
        bindFeed((ViewHolder) holder, position);
    }

    protected ViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself when it lays it out.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ugc_fragment_feeds_item, parent, false);
        ViewHolder holder = new ViewHolder(root);

        return holder;
    }

    protected void bindFeed(final ViewHolder holder, final int position) {
        // The listeners below capture this entry and position; they are set again on every bind so
        // a recycled row acts on the entry it now shows.
        final FeedDisplay display = feeds.get(position);
        // Read once per bind; the avatar listener and the like report compare against this
        // captured value, so a login change is seen only after the row is bound again.
        final String uid = AccountManager.getInstance().getUid();
        holder.itemView.setTag(display.id);

        Glide.with(context).load(display.author_avatar)
                .apply(GlideOptions.defaultAvatarOptions())
                .into(holder.avatarView);
        // Only a completed single tap on the image grid does anything; scrolls, flings and long
        // presses return false so the grid keeps its own handling. The tap opens detail with a
        // null resource, so clickedPosition is left unchanged.
        final GestureDetector gesture = new GestureDetector(holder.gridView.getContext(),
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        openFeedDetail(null, display, holder, position);
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        return false;
                    }
                });
        //点击图片九宫格进入详情页面
        holder.gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Every event is passed to the detector and its result returned, so the up event
                // of a single tap is the one reported as consumed.
                return gesture.onTouchEvent(event);
            }
        });
        // Shared by avatar, nickname and publish time. With pageType 6 a tap on one's own entry
        // opens main tab 6 instead of a profile; other page types open the user page without that
        // check and send a report.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageType == 6) {
                    if (uid != null && uid.equals(display.author_id)) {
                        JumpUtils.openMainTab(6, context, null, "room", null);
                    } else {
                        ProfileNavigator.openProfile(context,
                                display.author_id, "Discover");
                    }
                } else { //从话题进动态页面
                    UserFragment.start(context, display.author_id, 2);
                    ReportUtils.reportCommEvent("Discover", null, "HashtagPage",
                            "CreatorImg", "clkImg", null, null, null, null, null, display.id, display.author_id);
                }
            }
        };
        holder.avatarView.setOnClickListener(listener);
        holder.nickView.setText(display.author_name);
        holder.nickView.setOnClickListener(listener);

        holder.publishTimeView.setText(display.pub_time);
        holder.publishTimeView.setOnClickListener(listener);

        holder.assessCountView.setText(getCommentLabel(display));

        // Reset to visible first because a recycled holder may have been hidden for an entry with
        // no text.
        holder.descView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(display.description)) {
            holder.descView.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(display.description);
            holder.descView.setText(stringBuilder);
            holder.descView.setMovementMethod(TextViewFixTouchConsume.LinkClickMovementMethod.getInstance());
            // Wrap width is the short screen edge minus 32dp, e.g. a 1080 px edge at density 3
            // gives 1080 - 96 = 984 px.
            int width = (int) (SystemInfo.getScreenShortEdge() - DisplayUtil.dpToPx(context, 32));
            holder.descView.setExpandableText(stringBuilder, width, 0);
        }

        updateLikeView(holder.likeCountView, display);

        // Hidden by default and shown only when the first category id resolves to a known topic;
        // later ids are ignored.
        holder.topicView.setVisibility(View.GONE);
        if (display.category_list != null && display.category_list.size() > 0) {
            final TopicManager.Topic topic = TopicManager.getInstance().getTopicById(display.category_list.get(0));
            if (topic != null) {
                holder.topicView.setVisibility(View.VISIBLE);
                holder.topicView.setText(topic.mTitle);
                holder.topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicFragment.launch(BaseApplication.getContext(), topic.mId);
                        if (pageType == 6) {//动态页tab点击话题
                            ReportUtils.reportCommEvent("ugc", null, fromPage, null, null, null,
                                    "clickTopic", null, null, null, null, null, null, null);
                        }
                    }
                });
            }
        }

        // The like is applied locally first: the flag and count change, the request is sent and
        // the view is redrawn from the entry without waiting for any result.
        holder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when ensureLogin returns false.
                if (!AccountManager.getInstance().ensureLogin()) {
                    return;
                }
                if (display.is_liked == 1) { //取消点赞
                    display.is_liked = 0;
                    display.like_cnt--;
                    // Operation code 2 is sent for an unlike and 1 for a like, together with the
                    // feed id, author id and sourceId.
                    FeedOperationUtils.interactWithFeed(context, 2, display.id, display.author_id, sourceId);
                    if (pageType == 5) {
                        ReportUtils.reportCommEvent("ugc", null, "HashtagPage",
                                null, null, null, "cancellike", null, null, null, null, null, null, null);
                    }
                } else { //点赞
                    display.is_liked = 1;
                    display.like_cnt++;
                    FeedOperationUtils.interactWithFeed(context, 1, display.id, display.author_id, sourceId);
                    if (pageType == 6) {
                        // fragment must be a UserFeedsFragment here, since the cast throws
                        // otherwise.
                        ReportUtils.reportCommEvent("ugc", null, "ugcPage",
                                "shequLikeBtn", null, ((UserFeedsFragment) fragment).getFeedTypeParam(),
                                "clkLike", uid != null && uid.equals(display.author_id) ? "1" : "0", null, uid, null, null, display.id, null);
                    } else {
                        ReportUtils.reportCommEvent("Discover", null, "HashtagPage",
                                "LikeBtn", "clkLike", null, null, String.valueOf(listPosition), null, null, display.id, null);
                    }
                }
                // Keeps the count from going negative, e.g. an unlike on an entry that arrived
                // with like_cnt 0 gives -1, which is reset to 0 so getLikeLabel shows the fixed
                // label.
                if (display.like_cnt < 0) {
                    display.like_cnt = 0;
                }

                updateLikeView(holder.likeCountView, display);

            }
        });

        // Cleared first because a recycled holder keeps the previous entry's preview views; one
        // TextView is then built per preview comment, so top_cmt must not be null.
        holder.previewLayout.removeAllViews();
        for (int i = 0; i < display.top_cmt.size(); i++) {
            Logger.log("feed_debug", 2, "feedDisplay.top_cmt.size() : " + display.top_cmt.size());
            CmtPreview preview = display.top_cmt.get(i);
            // author_name must not be null, since its length sets the span bounds. For name "Amy"
            // and content "hi" the text is "Amy: hi", the first span covers 0 to 4 ("Amy:") and
            // the second 4 to 7.
            String text = preview.author_name + ": " + preview.content;
            SpannableString spannableString = new SpannableString(text);
            // Both spans only change colour and remove the underline; their onClick bodies are
            // empty.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#FFB2B8BA"));
                }
            }, 0, preview.author_name.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(@NonNull View widget) {

                                        }

                                        @Override
                                        public void updateDrawState(@NonNull TextPaint ds) {
                                            super.updateDrawState(ds);
                                            ds.setUnderlineText(false);
                                            ds.setColor(Color.parseColor("#FF03081A"));
                                        }
                                    },
                    preview.author_name.length() + 1,
                    text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            TextView textView = new TextView(context);
            textView.setText(spannableString);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // LinkMovementMethod is what passes touches on the text to the ClickableSpans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = DisplayUtil.dpToPx(context, 2);
            textView.setLayoutParams(layoutParams);
            holder.previewLayout.addView(textView);
        }
        // The preview block is visible only when at least one preview exists.
        if (display.top_cmt.size() > 0) {
            holder.previewLayout.setVisibility(View.VISIBLE);
        } else {
            holder.previewLayout.setVisibility(View.GONE);
        }
        // Only the first resource picks the media mode: type 1 shows the video cover, any other
        // type shows the image grid. res must not be null.
        if (display.res.size() > 0) {
            final FeedRes res = display.res.get(0);
            int columns = 3;
            if (res.type == 1) {
                holder.gridView.setVisibility(View.GONE);
                holder.videoContainer.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.videoContainer.getLayoutParams();
                params.width = (int) SystemInfo.getScreenShortEdge();
                // The video box spans the short screen edge at a 3:4 width-to-height ratio, e.g.
                // 1080 px wide gives 1080 * 4 / 3 = 1440 px high.
                params.height = params.width * 4 / 3;
                holder.videoContainer.setLayoutParams(params);

                // SIZE_ORIGINAL makes Glide load the cover at its own pixel size instead of the
                // view's size.
                RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL);
                Glide.with(holder.videoContainer.getContext())
                        .load(res.cover)
                        .apply(requestOptions)
                        .into(holder.videoCover);

                holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFeedDetail(res, display, holder, position);
                    }
                });
            } else {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.videoContainer.setVisibility(View.GONE);
                // One image gives 1 column and four images give a 2 by 2 grid; any other count
                // keeps 3 columns.
                if (display.res.size() == 1) {
                    columns = 1;
                } else if (display.res.size() == 4) {
                    columns = 2;
                }
                int globalMargin = DisplayUtil.dpToPx(BaseApplication.getContext(), 15);
                int intervalMargin = DisplayUtil.dpToPx(BaseApplication.getContext(), 6);
                // Width of one cell in the three-column layout; at density 1 on a 360 px edge,
                // (360 - 30 - 12) / 3 = 106 px.
                int itemWidth = (int) ((SystemInfo.getScreenShortEdge() - globalMargin * 2 - intervalMargin * 2) / 3);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
                // For four images the right margin grows by one cell plus one gap, so two columns
                // take the width of two cells; with the numbers above it is 15 - 6 + 106 + 6 = 121
                // px, otherwise 9 px.
                if (display.res.size() == 4) {
                    params.rightMargin = globalMargin - intervalMargin + itemWidth + intervalMargin;
                } else {
                    params.rightMargin = globalMargin - intervalMargin;
                }
                holder.gridView.setLayoutParams(params);
                StaggeredGridLayoutManager manager
                        = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);

                holder.gridView.setLayoutManager(manager);

                // A new grid adapter is built on each bind for this entry.
                final FeedResGridAdapter adapter = new FeedResGridAdapter(context, display);
                holder.gridView.setAdapter(adapter);
            }

            // The entry points here pass the first resource, so tapping a video entry through them
            // records clickedPosition.
            holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeedDetail(res, display, holder, position);
                }
            });
            holder.descView.setExpandListener(new ExpandableTextView.ExpandListener() {
                @Override
                public void onExpand(@NonNull ExpandableTextView view) {
                    openFeedDetail(res, display, holder, position);
                }

                @Override
                public void onShrink(@NonNull ExpandableTextView view) {
                    openFeedDetail(res, display, holder, position);
                }
            });

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeedDetail(res, display, holder, position);
                }
            });
        } else {
            // Entries with no media hide both media views, and every entry point opens detail with
            // a null resource.
            holder.gridView.setVisibility(View.GONE);
            holder.videoContainer.setVisibility(View.GONE);
            View.OnClickListener detailListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFeedDetail(null, display, holder, position);
                }
            };
            holder.userInfoLayout.setOnClickListener(detailListener);
            holder.rootView.setOnClickListener(detailListener);
            holder.descView.setExpandListener(new ExpandableTextView.ExpandListener() {
                @Override
                public void onExpand(@NonNull ExpandableTextView view) {
                    openFeedDetail(null, display, holder, position);
                }

                @Override
                public void onShrink(@NonNull ExpandableTextView view) {
                    openFeedDetail(null, display, holder, position);
                }
            });
        }
        // Follow is hidden on the user's own entries and always with pageType 6; otherwise its
        // look is set from is_follow.
        if ((display.author_id != null && display.author_id.equals(AccountManager.getInstance().getUid())) || pageType == 6) {
            holder.followLayout.setVisibility(View.GONE);
        } else {
            FeedOperationUtils.updateFollowViewByState(display.is_follow == 1, holder.followLayout);
            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isActivated is read when followUser is called and read again for the cancel
                    // report, so that report depends on the state followUser leaves on the view.
                    FeedOperationUtils.followUser(display.author_id, holder.followLayout, display, sourceId, v.isActivated());
                    ReportUtils.reportCommEvent("Discover", null, "HashtagPage",
                            "FollowBtn", "clkFollow", null, null, null, null, null, display.id, display.author_id);
                    if (!v.isActivated() && pageType == 5) {
                        ReportUtils.reportCommEvent("Discover", null, "HashtagPage",
                                null, "cancelFollow", null, null, null, null, null, null, null);
                    }
                }
            });
        }
        // An exposure report is sent on every bind, so a row scrolled out and back is reported
        // again.
        if (pageType == 6) {
            ReportUtils.reportCommEvent("ugc", null, "ugcPage",
                    "shequContent", null,
                    ((UserFeedsFragment) fragment).getFeedTypeParam(),
                    "showContent", uid != null && uid.equals(display.author_id) ? "1" : "0", null, uid, null, null, display.id, null);
        } else {
            ReportUtils.reportCommEvent("Discover", null, "HashtagPage",
                    "tagContent", "showContent", null, getMediaType(display), display.id, null, null, null, null);
        }
    }

    /**
     * res only decides whether the position is recorded; the detail screen is opened from
     * display.id alone.
     */
    private void openFeedDetail(FeedRes res, FeedDisplay display, ViewHolder holder, int position) {
        if (res != null && res.type == 1) {
            clickedPosition = position;
        }
        // The detail key is built from the feed id converted with the "2|" prefix, plus the fixed
        // values 0 and an empty string.
        FeedDetailFragment.openFeedDetail(fragment.getActivity(),
                new FeedItem.Key(FeedItem.toNewFormat(display.id, "2|"), 0, ""),
                false, "stranger");
        if (pageType == 6) {
            String uid = AccountManager.getInstance().getUid();
            ReportUtils.reportCommEvent("ugc", null, "ugcPage",
                    "shequContent", null,
                    ((UserFeedsFragment) fragment).getFeedTypeParam(), "readContent",
                    uid != null && uid.equals(display.author_id) ? "1" : "0", null, uid, null, null, display.id, null);
        } else {
            ReportUtils.reportCommEvent("Discover", null, "HashtagPage",
                    "tagContent", "clkContent", null, getMediaType(display), display.id, null, null, null, null);
        }
    }

    public void updateLikeView(TextView likeCountView, FeedDisplay feedDisplay) {
        // The icon depends only on whether is_liked is 0; any other value shows the liked icon.
        Drawable icon = BaseApplication.getContext().getResources().getDrawable(feedDisplay.is_liked == 0 ? R.drawable.feeds_no_like : R.drawable.feeds_opr_liked);
        int icon_lenght = icon.getIntrinsicHeight();
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
        // its intrinsic size first.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon_lenght);
        likeCountView.setCompoundDrawables(icon, null, null, null);
        likeCountView.setText(getLikeLabel(feedDisplay));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Returns null for a null entry or one with no resources; otherwise only the first resource
     * decides the value.
     */
    private static String getMediaType(FeedDisplay feed) {
        if (feed == null || feed.res == null || feed.res.size() <= 0) {
            return null;
        }
        //0 : 图片 ,1 : 视频
        return feed.res.get(0).type == 1 ? "1" : "0";
    }

    /**
     * Empty for null, a fixed label for zero or negative counts, otherwise the count formatted by
     * CountFormatter.
     */
    public static String getCommentLabel(FeedDisplay feedDisplay) {
        if (feedDisplay == null)
            return "";
        if (feedDisplay.cmt_cnt <= 0)
            return "评论";
        return CountFormatter.format(feedDisplay.cmt_cnt);
    }

    /**
     * Same rule as getCommentLabel applied to like_cnt, so an entry with no likes shows the fixed
     * label instead of 0.
     */
    public static String getLikeLabel(FeedDisplay feedDisplay) {
        if (feedDisplay == null)
            return "";
        if (feedDisplay.like_cnt <= 0)
            return "赞";
        return CountFormatter.format(feedDisplay.like_cnt);
    }

    /**
     * An inner class rather than a static one, so each holder keeps a reference to its adapter;
     * views are looked up once here and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatarView;                             // 头像
        private TextView nickView;                                         // 昵称
        private ConstraintLayout userInfoLayout;                         //用户信息
        private RelativeLayout feedsLayout;                             // 动态
        private TextView likeCountView;                                    // 点赞数
        private ExpandableTextView descView;                                // 正文描述
        public FrameLayout videoContainer;                               // 视频容器

        private ImageView videoCover;

        private RecyclerView gridView;                                   // 多个图片
        private TextView publishTimeView;                              // 发布时间
        private TextView topicView;                                       // 话题
        private TextView assessCountView;                             // 评论数
        private LinearLayout previewLayout;                       // 评论预览
        private LinearLayout followLayout;                           // 关注
        private LinearLayout rootView;

        /**
         * Every id must exist in the row layout, since bindFeed uses these fields without null
         * checks.
         */
        public ViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.user_head);
            nickView = view.findViewById(R.id.user_nick);
            userInfoLayout = view.findViewById(R.id.user_info_layout);
            feedsLayout = view.findViewById(R.id.feeds_layout);
            likeCountView = view.findViewById(R.id.like_count);
            descView = view.findViewById(R.id.feeds_desc);
            assessCountView = view.findViewById(R.id.assess_count);
            topicView = view.findViewById(R.id.feeds_topic);
            previewLayout = view.findViewById(R.id.preview_assess);
            publishTimeView = view.findViewById(R.id.publish_time);
            videoContainer = view.findViewById(R.id.feeds_video);
            videoCover = view.findViewById(R.id.feeds_video_cover);

            gridView = view.findViewById(R.id.feeds_gridView);
            followLayout = view.findViewById(R.id.follow_layout);
            rootView = view.findViewById(R.id.root_view);
        }
    }
}
