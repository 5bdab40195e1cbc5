/*
 * Drives a RecyclerView list with an optional user header row, one row per entry of a mixed feed
 * list, and a trailing footer row. Row positions are mapped to list indices by shifting one slot
 * when a header is set. FeedItem entries render through a programmatically built FeedCellLayout
 * and FeedDisplay entries through an inflated layout. All cell rows share one operation listener
 * that writes like changes back into the FeedItem and refreshes that row. Display rows toggle
 * likes locally, open the feed detail, topic or profile pages, and send click reports. The two
 * setters only store data, so callers must notify the adapter themselves.
 */
package com.tencent.kapu.presenter.viewImp;

import android.content.Intent;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.flexbox.FlexboxLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.adapter.FeedAdapter;
import com.tencent.kapu.adapter.FeedOperationUtils;
import com.tencent.kapu.adapter.FeedResGridAdapter;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.FeedOperationHandler;
import com.tencent.kapu.feeds.view.CircleImageView;
import com.tencent.kapu.feeds.view.FeedCellLayout;
import com.tencent.kapu.fragment.FeedDetailFragment;
import com.tencent.kapu.fragment.TopicFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.FlowerConfigManager;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ExpandableTextView;
import com.tencent.kapu.view.TextViewFixTouchConsume;
import com.tencent.util.DisplayUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.SystemInfo;
import com.tencent.view.ClipPathFrameLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The raw ArrayList holds FeedItem and FeedDisplay objects side by side; the unchecked warning
 * suppression covers that untyped use.
 */
@SuppressWarnings("unchecked")
public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type constants returned by getItemViewType and matched in onCreateViewHolder; -1 is
     * also returned for unknown or null entries.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FEED = 1;
    private static final int VIEW_TYPE_FEED_CELL = 2;
    private static final int VIEW_TYPE_FOOTER = 3;
    private static final int VIEW_TYPE_EMPTY = 4;
    /**
     * When non-null, adds a header row at adapter position 0 and shifts every feed row down by
     * one.
     */
    private UserInfoView.UserInfo2 headerInfo;
    /**
     * Elements are read by index and cast to FeedItem or FeedDisplay according to the instanceof
     * check in getItemViewType.
     */
    private ArrayList feedList = new ArrayList<>();
    /**
     * A single listener instance is handed to every FeedCellViewHolder, so praise callbacks from
     * any cell reach the same handler.
     */
    private FeedCellLayout.CellListener cellListener = new FeedCellListener();

    /**
     * Only stores the reference; no notify call is made here, so the caller must refresh the list
     * after changing the header.
     */
    public void setHeaderInfo(UserInfoView.UserInfo2 info)
    {
        this.headerInfo = info;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up at
     * the next bind.
     */
    public void setFeedList(ArrayList feeds)
    {
        this.feedList = feeds;
    }

    // optional header + feeds + footer
    @Override
    public int getItemCount()
    {
        // Starts at 1 for the footer that is always present and becomes 2 when a header exists;
        // with a header and 3 feeds the count is 2 + 3 = 5, with no header and no feeds it is 1.
        int total=1;
       if(headerInfo!=null)
       {
           total=2;
       }
        if (feedList != null && feedList.size() > 0)
        {
            return total+ feedList.size();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The header check comes before the footer check, so with a header position 0 is always
        // the header.
        if (null != this.headerInfo && position == 0)
        {
            return VIEW_TYPE_HEADER;
        }
        // The last position is always the footer; with no header and an empty list, position 0 is
        // both first and last and becomes the footer.
        if(position==getItemCount()-1) {
            return VIEW_TYPE_FOOTER;
        }

        // Adapter position p reads feedList index p - 1 when a header is set, leaving one slot for
        // it. With a header and 3 feeds, positions 1..3 map to indices 0..2 and position 4 is the footer.
        int index = (headerInfo != null) ? position - 1 : position;
        // A null slot returns -1, and so does any object that is neither a FeedItem nor a
        // FeedDisplay.
        if (feedList.size() > index )
        {
            Object obj = this.feedList.get(index);
            if (obj == null)
            {
                return -1;
            }
            else if (obj instanceof FeedItem)
            {
                return VIEW_TYPE_FEED_CELL;
            }
            else if (obj instanceof FeedDisplay)
            {
                return VIEW_TYPE_FEED;
            }
        }
        else if (feedList.size() == 0)
        {
            return VIEW_TYPE_EMPTY;
        }
        return -1;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any type not matched below, including -1 and VIEW_TYPE_EMPTY, falls through to a footer
        // holder, so every position gets a holder.
        if (viewType == VIEW_TYPE_HEADER)
        {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_user_header, parent, false));
        }
        if (VIEW_TYPE_FEED_CELL == viewType)
        {
            // The page, source and origin labels are set once at creation, because the cell is
            // reused across binds.
            FeedCellLayout cell = new FeedCellLayout(parent.getContext(), true);
            cell.setPageId("Explore");
            cell.setSource("explor_source");
            cell.setFromPage("stranger");
            return new FeedCellViewHolder(cell);
        }
        else if (VIEW_TYPE_FEED == viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_ugc_feeds_item, parent, false);

            return new FeedViewHolder(v);
        }
        else if(viewType==VIEW_TYPE_FOOTER){
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_footer_layout, parent, false));

        }
        else{
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_footer_layout, parent, false));

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Each branch calls getItemViewType again, so the holder cast always matches the type the
        // holder was created for.
        if (getItemViewType(position) == VIEW_TYPE_HEADER)
        {
            HeaderViewHolder vh = (HeaderViewHolder)holder;
            vh.bind();

        }
        else if (getItemViewType(position) == VIEW_TYPE_FEED_CELL)
        {
            FeedCellViewHolder vh = (FeedCellViewHolder)holder;
            // Compares the raw adapter position with the list size; with a header and 3 feeds,
            // positions 1 and 2 get a divider and position 3 does not, and without a header
            // position 0 never gets one.
            boolean needDivider = (position > 0 && position < this.feedList.size());
            // Uses the same header offset as getItemViewType, so the cast matches the FeedItem
            // check made there.
            vh.bind((FeedItem)this.feedList.get(headerInfo != null ? position - 1 : position), needDivider);
        }
        else if(getItemViewType(position)==VIEW_TYPE_FEED){
            FeedViewHolder vh = (FeedViewHolder)holder;
            boolean needDivider = (position > 0 && position < this.feedList.size());
            vh.bind((FeedDisplay)this.feedList.get(headerInfo != null ? position - 1 : position), needDivider);

        }
        else if (getItemViewType(position) == VIEW_TYPE_FOOTER){
            FooterViewHolder vh = (FooterViewHolder)holder;
            // The empty message is shown only when the list exists and has no entries; a null list
            // or a non-empty one hides it.
            if (feedList != null && feedList.size() > 0 || feedList == null)
            {
                vh.setEmptyVisible(false);
            }
            else
            {
                vh.setEmptyVisible(true);
            }
        }
    }

    /**
     * Reverses the header offset used in getItemViewType: with a header, list index 2 becomes
     * adapter position 3.
     */
    private int adjustPosition(int position)
    {
        return (headerInfo != null) ? position + 1 : position;
    }

    /**
     * Receives like callbacks from feed cells, finds the affected FeedItem in the adapter list by
     * indexOf, updates it and refreshes just that row.
     */
    private class FeedCellListener extends FeedOperationHandler implements FeedOperationHandler.OperationListener
    {
        public FeedCellListener()
        {
            // Fixes the uid passed to the base handler to the label used for this page.
            setUid("stranger");
        }


        @Override
        public void onStart()
        {

        }

        @Override
        protected void applyPraiseAdded(FeedCellLayout cell, FeedItem item, int position, boolean isLike)
        {
            // Returns without changes if the adapter has no list yet.
            if(ExploreAdapter.this.feedList==null)
            {
                return;
            }
            // indexOf matches by equals; an item that is no longer in the list is skipped, so no
            // row is refreshed for it.
            int index = ExploreAdapter.this.feedList.indexOf(item);
            if (index >= 0)
            {
                if(isLike) {
                    // On a like, the current account's uid and avatar are added to the item at the
                    // given position before the row is redrawn.
                    item.addZan(AccountManager.getInstance().getUid(), UserInfoManager.getInstance().getCurrentUserInfo().figureurl, position);
                    ReportUtils.reportCommEventWithCallback("findStranger", null,  "newFindStrangerPage", null, null, null, "clickLikeMood", null, null, item.mFeedId, null, null, null);
                }

                // The row is refreshed even when isLike is false, so the cell redraws from the
                // item's current state.
                ExploreAdapter.this.notifyItemChanged(ExploreAdapter.this.adjustPosition(index));
            }
        }

        @Override
        protected void applyDeleted(FeedCellLayout cell, FeedItem item, boolean directlyLike)
        {

        }


        @Override
        protected void applyPraiseRemoved(FeedCellLayout cell, FeedItem item, boolean isDelete)
        {
            // Unlike applyPraiseAdded, there is no null check on the list here before the lookup.
            int index = ExploreAdapter.this.feedList.indexOf(item);
            if (index >= 0)
            {
                // The current user's entry is removed only when isDelete is true; otherwise the
                // row is just redrawn.
                if (isDelete) item.removeZan(AccountManager.getInstance().getUid());
                ExploreAdapter.this.notifyItemChanged(((ExploreAdapter)ExploreAdapter.this).adjustPosition(index));
            }
        }


        @Override
        protected void applyRetry(FeedCellLayout cell, FeedItem item, boolean retrySucc, long ts)
        {


        }


        @Override
        public void onEnd()
        {


        }
    }

    /**
     * Shows the header profile: avatar, nickname, age, constellation, gender styling, tags, follow
     * button and level icon.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public View rootView;
        public CircleImageView avatar;
        public TextView nickName;
        public TextView age;
        public TextView constellation;
        public ImageView gender;
        public RelativeLayout baseLayout;
        public TextView followButton;
        public ImageView levelIcon;
        public FlexboxLayout tagsLayout;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            this.rootView = itemView;
            this.avatar = (CircleImageView)itemView.findViewById(R.id.user_avatar);
            // Radius and crop are set once here because they are the same for every bind.
            this.avatar.setRadius(20);
            this.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.nickName = (TextView)itemView.findViewById(R.id.user_nick);
            this.age = (TextView)itemView.findViewById(R.id.age);
            this.gender = (ImageView)itemView.findViewById(R.id.gender);
            this.baseLayout = (RelativeLayout)itemView.findViewById(R.id.base_layout);
            this.constellation = (TextView)itemView.findViewById(R.id.constellation);
            this.tagsLayout = (FlexboxLayout)itemView.findViewById(R.id.flexbox_tags);
            this.followButton = (TextView)itemView.findViewById(R.id.follow);
            this.levelIcon = (ImageView)itemView.findViewById(R.id.kapu_level);
        }

        /**
         * Reads every field from the adapter's headerInfo, so it must be called only when
         * headerInfo is non-null, which getItemViewType ensures.
         */
        public void bind()
        {
            this.avatar.loadUrl(ExploreAdapter.this.headerInfo.avatarUrl, ExploreAdapter.this.headerInfo.avatarUrl);
            this.avatar.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {


                    // Any exception while building the jump data or opening the profile is logged,
                    // so a bad uid does not crash the click.
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("jumpParmas.isNeedMainJump", false);
                        JSONObject jumpJo = new JSONObject();
                        jumpJo.put("uid", ExploreAdapter.this.headerInfo.uid);
                        JumpUtils.openHomeWithSource(5, v.getContext(), intent, jumpJo, "explore", "");
                        ReportUtils.reportCommEventWithCallback("findStranger", null,  "newFindStrangerPage", null, null, null, "clickAvatar", null, null, ExploreAdapter.this.headerInfo.uid, null, null, null);

                    }catch (Exception e){
                        Logger.error("UserFeedsAdapter", 1, "goToPersonHome err:", e);
                    }

                }
            });



            this.nickName.setText(ExploreAdapter.this.headerInfo.nickName);
            // A negative age is clamped to 0 and written back into headerInfo itself, so later
            // binds see 0 as well.
            if (ExploreAdapter.this.headerInfo.age < 0) {
                ExploreAdapter.this.headerInfo.age = 0;
            }
            this.age.setText(ExploreAdapter.this.headerInfo.age + "岁");
            if (!TextUtils.isEmpty(ExploreAdapter.this.headerInfo.constellation))
            {
                this.constellation.setText(ExploreAdapter.this.headerInfo.constellation);
                this.constellation.setVisibility(View.VISIBLE);
            }
            else
            {
                this.constellation.setVisibility(View.GONE);
            }

           // Only gender value 1 selects the boy icon and background; every other value, including
           // 0, gets the girl resources.
           if(ExploreAdapter.this.headerInfo.gender==1){
               this.gender.setImageResource(R.drawable.explore_boy);
               this.baseLayout.setBackgroundResource(R.drawable.explore_gender_boy_bg);

           }
           else{
               this.gender.setImageResource(R.drawable.explore_girl);
               this.baseLayout.setBackgroundResource(R.drawable.explore_gender_bg);

           }
            // Recycled headers may still hold tags from an earlier bind, so old tag views are
            // cleared before new ones are added.
            if (this.tagsLayout.getChildCount() > 0) {
                this.tagsLayout.removeAllViews();
            }
            if (ExploreAdapter.this.headerInfo.tags != null) {
                for (int j2 = 0; j2 < ExploreAdapter.this.headerInfo.tags.size(); j2++) {
                    String tag =(String) ExploreAdapter.this.headerInfo.tags.get(j2);
                    // Each tag gets a fresh anonymous holder that inflates its own view into
                    // tagsLayout; bindTag forwards to setTagText, which makes the view visible
                    // only for non-empty text.
                    TagHolder<String> holder = new TagHolder<String>() {
                        @Override
                        public void bindTag(String obj) {
                            bindText(obj);
                        }

                        public void bindText(String text) {
                            setTagText(text);

                        }
                    };
                    holder.attach(tagsLayout);
                    holder.bindTag(tag);

                }
            }
            // Sets the button's look from the stored follow state before the click handler is
            // attached.
            FeedOperationUtils.updateFollowView(ExploreAdapter.this.headerInfo.followState, this.followButton);
            this.followButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    // The flag is true only when followState is neither 1 nor 2; the report below
                    // sends "0" in that case and "1" otherwise.
                    FeedOperationUtils.followUser(ExploreAdapter.this.headerInfo.uid, followButton, null, System.currentTimeMillis(), (headerInfo.followState != 1 && headerInfo.followState != 2), true);
                    ReportUtils.reportCommEventWithCallback("findStranger", null,  "newFindStrangerPage", null, null, null, "clickFollow", null, null, headerInfo.uid, (headerInfo.followState != 1 && headerInfo.followState != 2) ? "0" : "1", null, null);


                }
            });
            // The level icon is loaded only for a positive sub-level whose level entry has a
            // non-empty mixed image.
            if (ExploreAdapter.this.headerInfo.kapuSubLevel > 0)
            {
                FlowerConfigManager.FlowerLevel flowerLevel = FlowerConfigManager.getInstance().getLevelBySubLevel(headerInfo.kapuSubLevel);
                if (flowerLevel != null && !TextUtils.isEmpty(flowerLevel.mMixImg)) {
                    Glide.with(this.levelIcon).load(GlideOptions.glideUrlWithCookie(flowerLevel.mMixImg)).into(this.levelIcon);
                }
            }

        }
    }

    /**
     * Binds one FeedDisplay row: description, like count, topic, comment count, a video cover or
     * an image grid, and a divider.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout userInfoLayout;
        private RelativeLayout feedsLayout;
        private TextView likeCount;
        private ExpandableTextView feedsDesc;
        private TextView assessCount;
        private TextView feedsTopic;
        private TextView publishTime;
        public FrameLayout videoLayout;
        private ImageView videoCover;
        private RecyclerView imageGrid;
        private LinearLayout rootView;

        public FeedViewHolder(View itemView){
            super(itemView);
            this.userInfoLayout=itemView.findViewById(R.id.user_info_layout);
            this.feedsLayout=itemView.findViewById(R.id.feeds_layout);
            this.likeCount=itemView.findViewById(R.id.like_count);
            this.feedsDesc=itemView.findViewById(R.id.feeds_desc);
            this.assessCount=itemView.findViewById(R.id.assess_count);
            this.feedsTopic=itemView.findViewById(R.id.feeds_topic);
            this.publishTime=itemView.findViewById(R.id.publish_time);
            this.videoLayout=itemView.findViewById(R.id.feeds_video);
            this.videoCover=itemView.findViewById(R.id.feeds_video_cover);
            this.imageGrid=itemView.findViewById(R.id.feeds_gridView);
            rootView=itemView.findViewById(R.id.root_view);
        }
         public void bind(FeedDisplay feed, boolean needDivider){
             // Tags the row view with the feed id.
             itemView.setTag(feed.id);

             // Turns a single tap on the image grid into opening the feed detail plus a report;
             // the other gestures return false so this detector does not consume them.
             final GestureDetector mGestureDetector = new GestureDetector(imageGrid.getContext(), new GestureDetector.OnGestureListener() {
                 @Override
                 public boolean onDown(MotionEvent e) {
                     return false;
                 }
                 @Override
                 public void onShowPress(MotionEvent e) {
                 }
                 @Override
                 public boolean onSingleTapUp(MotionEvent e) {
                     openFeedDetail(null, feed,FeedViewHolder.this);
                     ReportUtils.reportCommEventWithCallback("findStranger", null,  "newFindStrangerPage", null, null, null, "clickToComment", null, null, feed.id, null, null, null);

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
                 } });

             // The touch listener returns the detector's result, so only a recognised single tap
             // is reported as consumed.
             imageGrid.setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                     return mGestureDetector.onTouchEvent(event);
                 }
             });
             publishTime.setText(ProfileNavigator.formatTime(feed.pub_ts));
             assessCount.setText( FeedAdapter.getCommentLabel(feed));
             // The description is made visible first because a recycled holder may have hidden it
             // for an earlier feed.
             feedsDesc.setVisibility(View.VISIBLE);
             if(TextUtils.isEmpty(feed.description)) {
                 feedsDesc.setVisibility(View.GONE);

             }else{

                 SpannableStringBuilder ssb = new SpannableStringBuilder(feed.description);
                 feedsDesc.setText(ssb);
                 feedsDesc.setMovementMethod(TextViewFixTouchConsume.LinkClickMovementMethod.getInstance());
                 // Width available for the expandable text, the short screen edge minus 32dp; on a
                 // 1080px edge at density 3 this gives 1080 - 96 = 984px.
                 int expandViewWidth = (int)(SystemInfo.getScreenShortEdge() - DisplayUtil.dpToPx(itemView.getContext(), 32.0F));

                 feedsDesc.setExpandableText(ssb, expandViewWidth, 0);

             }
             bindLikeCount(likeCount, feed);
             // Hidden by default and shown only when the first category id resolves to a known
             // topic.
             feedsTopic.setVisibility(View.GONE);
             if(feed.category_list!=null&&feed.category_list.size()>0){
                 final TopicManager.Topic topic=TopicManager.getInstance().getTopicById(feed.category_list.get(0));
                 if(topic!=null){
                     feedsTopic.setVisibility(View.VISIBLE);
                     feedsTopic.setText(topic.mTitle);
                     feedsTopic.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             TopicFragment.launch(BaseApplication.getContext(), topic.mId);
                         }
                     });
                 }
             }
             // Needs a logged-in account, then flips is_liked between 1 and 0, adjusts like_cnt by
             // one, and sends interaction code 1 for like or 2 for unlike.
             likeCount.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (!AccountManager.getInstance().ensureLogin())
                     {
                         return;
                     }
                     // Only the value 1 counts as liked here; any other value takes the like
                     // branch.
                     if (feed.is_liked == 1)
                     {
                         feed.is_liked = 0;
                         feed.like_cnt--;
                         FeedOperationUtils.interactWithFeed(itemView.getContext(), 2, feed.id, feed.author_id, System.currentTimeMillis());

                     }
                     else
                     {
                         feed.is_liked = 1;
                         feed.like_cnt++;
                         FeedOperationUtils.interactWithFeed(itemView.getContext(), 1, feed.id, feed.author_id, System.currentTimeMillis());
                         ReportUtils.reportCommEventWithCallback("findStranger", null,  "newFindStrangerPage", null, null, null, "clickLikeContent", null, null, feed.id, null, null, null);

                     }

                     // Keeps the count from dropping below zero after an unlike, then redraws icon
                     // and label.
                     if (feed.like_cnt < 0) feed.like_cnt = 0;
                     bindLikeCount(likeCount, feed);
                 }
             });

         // Only the first resource decides between the video and the image layout.
         if(feed.res.size()>0){

             final FeedRes  res=feed.res.get(0);
             // Type 1 shows the video frame and hides the grid.
             if(res.type==1){
                 imageGrid.setVisibility(View.GONE);
                 videoLayout.setVisibility(View.VISIBLE);
                 RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)videoLayout.getLayoutParams();
                 params.width= (int) SystemInfo.getScreenShortEdge();
                 // The frame takes the full short edge as width and a 4:3 portrait height; a
                 // 1080px edge gives 1080 × 4 / 3 = 1440px.
                 params.height=params.width*4/3;
                 videoLayout.setLayoutParams(params);
                 // The cover is requested at its original size rather than scaled to the target
                 // view.
                 RequestOptions feedsImageOptions = new RequestOptions()
                         .override(Target.SIZE_ORIGINAL);
                 Glide.with(videoLayout.getContext())
                         .load(res.cover).apply(feedsImageOptions).into(videoCover);
                 videoLayout.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         openFeedDetail(res, feed,FeedViewHolder.this);

                     }
                 });
             }else {
                 imageGrid.setVisibility(View.VISIBLE);
                 videoLayout.setVisibility(View.GONE);

                 int col;
                 // One image uses 1 column, exactly four use 2 columns, and every other count uses
                 // 3.
                 if(feed.res.size()==1){
                     col=1;
                 }else if(feed.res.size()==4){
                     col=2;
                 }else{
                     col=3;
                 }
                 int marginStart = DisplayUtil.dpToPx(BaseApplication.getContext(),15.0F);
                 int imagePadding = DisplayUtil.dpToPx(BaseApplication.getContext(),6.0F);
                 // Width of one cell in a three-column grid; on a 1080px edge at density 3, margin
                 // 45 and padding 18 give (1080 - 90 - 36) / 3 = 318px.
                 int spaceWidth = (int) ((SystemInfo.getScreenShortEdge() - marginStart * 2 - imagePadding * 2) / 3);
                 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageGrid.getLayoutParams();
                 // For four images the right margin grows by one cell plus padding, 27 + 318 + 18
                 // = 363px in the example above, so the two columns take about two cells' width;
                 // otherwise it is 27px.
                 if(feed.res.size()==4){
                     lp.rightMargin =  (marginStart-imagePadding)+spaceWidth+imagePadding;
                 }else{
                     lp.rightMargin = marginStart-imagePadding;
                 }
                 imageGrid.setLayoutParams(lp);
                 // A new layout manager and grid adapter are set on every bind so the grid matches
                 // this feed's column count and resources.
                 StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(col, StaggeredGridLayoutManager.VERTICAL);
                 imageGrid.setLayoutManager(layoutManager);
                 imageGrid.setAdapter(new FeedResGridAdapter(itemView.getContext(),  feed));
             }
             // Both expanding and shrinking the description open the feed detail rather than
             // toggling in place.
             feedsDesc.setExpandListener(new ExpandableTextView.ExpandListener() {
                 @Override
                 public void onExpand(ExpandableTextView ExpandableTextView) {
                     openFeedDetail(res, feed, FeedViewHolder.this);

                 }

                 @Override
                 public void onShrink(ExpandableTextView ExpandableTextView) {
                     openFeedDetail(res, feed, FeedViewHolder.this);

                 }
             });

             // Tapping anywhere on the row root opens the detail and reports a content click.
             rootView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     openFeedDetail(res, feed,FeedViewHolder.this);
                     ReportUtils.reportCommEventWithCallback("findStranger", null,  "newFindStrangerPage", null, null, null, "clickCommentContent", null, null, feed.id, null, null, null);


                 }
             });
             assessCount.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     openFeedDetail(res, feed,FeedViewHolder.this);
                     ReportUtils.reportCommEventWithCallback("findStranger", null,  "newFindStrangerPage", null, null, null, "clickToComment", null, null, feed.id, null, null, null);


                 }
             });
         } else {
             // With no resources, both media views are hidden and the detail-opening listeners are
             // cleared so a recycled row does not keep the previous feed's clicks.
             imageGrid.setVisibility(View.GONE);
             videoLayout.setVisibility(View.GONE);
             rootView.setOnClickListener(null);
             assessCount.setOnClickListener(null);
             feedsDesc.setExpandListener(null);
         }

            // The divider is found by its id, so a row has at most one added divider.
            View divideView = this.itemView.findViewById(R.id.explore_divide);
            boolean hasDivider = (divideView != null);
            if (needDivider)
            {
                // An existing divider is kept as is, so repeated binds do not stack dividers.
                if (hasDivider) return;
                // A 15dp full-width bar is appended at the end of the row; this cast requires the
                // row view to be a LinearLayout.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, ProfileNavigator.dp2px(15.0F));
                divideView = new View(this.itemView.getContext());
                divideView.setBackgroundColor(-592136);
                divideView.setId(R.id.explore_divide);
                ((LinearLayout)this.itemView).addView(divideView, (ViewGroup.LayoutParams)lp);
            }
            else if (hasDivider)
            {
                ((LinearLayout)this.itemView).removeView(divideView);
            }
         }

        /**
         * Builds a FeedItem.Key from feed.id converted by FeedItem.toNewFormat with the "2|"
         * argument, 0L and an empty string, and opens the detail page with source "personal".
         */
        private void openFeedDetail(FeedRes res, FeedDisplay feed, FeedViewHolder feedViewHolder) {
            FeedDetailFragment.openFeedDetail(itemView.getContext(), new FeedItem.Key(FeedItem.toNewFormat(feed.id, "2|"), 0L, ""), false, "personal");

        }

        /**
         * Picks the unliked icon when is_liked is 0 and the liked icon otherwise.
         */
        public void bindLikeCount(TextView likeCount, FeedDisplay feed)
        {
            Drawable topDrawable = BaseApplication.getContext().getResources().getDrawable((feed.is_liked == 0) ? R.drawable.feeds_no_like : R.drawable.feeds_opr_liked);
            int likeIconHeight = topDrawable.getIntrinsicHeight();
            // setCompoundDrawables draws using the drawable's bounds, so they are set to the
            // intrinsic size first; the icon goes on the left side.
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), likeIconHeight);
            likeCount.setCompoundDrawables(topDrawable, null, null, null);
            likeCount.setText(FeedAdapter.getLikeLabel(feed));
        }
    }
    /**
     * Holds one tag view inside a ClipPathFrameLayout and supplies its clip path; subclasses
     * decide how a value becomes text.
     */
    private abstract class TagHolder<T> implements ClipPathFrameLayout.PathProvider {
        private ClipPathFrameLayout tagLayout;
        private TextView tagText;

        /**
         * attach must run before bindTag, since setTagText uses the views created here.
         */
        public void attach(ViewGroup parent) {
            this.tagLayout = (ClipPathFrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_tag_item, parent, false);
            this.tagText = (TextView) this.tagLayout.findViewById(R.id.text);
            this.tagLayout.setMode(1);
            this.tagLayout.setPathProvider(this);
            // Starts hidden, so a tag whose text is never set or is empty takes no space.
            this.tagLayout.setVisibility(View.GONE);
            parent.addView(this.tagLayout);
        }

        public abstract void bindTag(T t);

        /**
         * Visibility depends on the text: an empty or null tag stays hidden but its text is still
         * set.
         */
        protected void setTagText(String tag) {
            if(!TextUtils.isEmpty(tag)){
                this.tagLayout.setVisibility(View.VISIBLE);
            }else{
                this.tagLayout.setVisibility(View.GONE);
            }
            this.tagText.setText(tag);
        }

        // rounded-rect clip for the tag
        @Override
        public void buildPath(ClipPathFrameLayout view, Path path) {

            // The radius is 3dp; at density 3 this is 9px, applied to a rectangle covering the
            // whole view.
            int radius=DisplayUtil.dpToPx(view.getContext(), 3.0f);
            RectF rect = new RectF(0.0f, 0.0f, ((float) view.getWidth()), ((float) view.getHeight()));
            path.addRoundRect(rect, (float) radius, (float) radius, Path.Direction.CW);
        }
    }

    /**
     * Footer row whose empty message is shown or hidden by onBindViewHolder according to the list
     * state.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{
        public TextView emptyText;
        public FooterViewHolder(View itemView) {
            super(itemView);
            this.emptyText=(TextView)itemView.findViewById(R.id.empty_txt);
        }

        public void setEmptyVisible(boolean visible){
            if(visible){
                this.emptyText.setVisibility(View.VISIBLE);

            }else{
                this.emptyText.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Wraps a FeedCellLayout built in onCreateViewHolder; the cast in the constructor relies on
     * that.
     */
    class FeedCellViewHolder extends RecyclerView.ViewHolder {

        private FeedCellLayout feedCell;

        public FeedCellViewHolder(View v){

            super(v);
            this.feedCell = (FeedCellLayout) v;
            // Comments are hidden in this list, and every cell reports operations to the adapter's
            // shared listener.
            this.feedCell.setCommentsHidden(true);
            this.feedCell.setCellListener(ExploreAdapter.this.cellListener);
        }


        /**
         * Binds the item first, then adds, shows or removes the divider found by id inside the
         * cell.
         */
        public void bind(FeedItem item, boolean needDivider)
        {
            this.feedCell.bindData(item);
            View divideView = this.feedCell.findViewById(R.id.explore_divide);
            boolean hasDivider = (divideView != null);
           // An existing divider is made visible and kept; otherwise a new 15dp bar with the same
           // color as the display rows is added through addContentView.
           if(needDivider){
               if (hasDivider)
               {
                   divideView.setVisibility(View.VISIBLE);
                   return;
               }
               divideView = new View(this.feedCell.getContext());

               RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, ProfileNavigator.dp2px(15.0F));        divideView.setBackgroundColor(-592136);
               divideView.setId(R.id.explore_divide);
               this.feedCell.addContentView(divideView, lp);
           }else{
               // When no divider is needed, an existing one is hidden before removeView is called
               // on the cell.
               if (hasDivider)
               {
                   divideView.setVisibility(View.GONE);
                   this.feedCell.removeView(divideView);
               }
           }
        }
    }

}
