/*
 * Shows one page of a live-room ranking: a list of ranked entries ending in a footer row, and a
 * bottom bar for the current viewer's own entry, or an empty-state layout in their place. initData
 * passes the raw list through processRankList, which takes out or builds the viewer's entry into
 * selfRankInfo, sorts the rest, numbers them into flags and keeps the first 100. initData then
 * fills the bottom bar through bindSelfRank and hands the list to RankAdapter. Button and avatar
 * taps report back through LiveRankPageCallback. rankType decides which callback the bottom button
 * fires, how heat is labelled and whether the diamond icon shows.
 */
package com.tencent.kapu.live.rank;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.live.info.SortItem;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.util.BitmapUtil;
import com.tencent.util.BitmapUtils;
import com.tencent.util.GlideOptions;
import com.tencent.kapu.feeds.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveRankPageView extends FrameLayout {
    private Context context;
    private ViewGroup contentView;

    /**
     * The hosting pager passes its page position as the rank type, so page 0 is the gift ranking
     * because TYPE_GIFT is 0.
     */
    public static int TYPE_ACTIVE = 1;
    public static int TYPE_GIFT = 0;

    private ViewGroup selfLayout;
    private CircleImageView selfAvatar;
    private TextView selfNickTv;
    private TextView selfActiveTv;
    private ImageView selfNumberIv;
    private TextView selfNumberTv;
    private Button selfActionBtn;
    private ImageView selfDiamondIv;


    private RelativeLayout emptyLayout;
    private Button emptyBtn;
    RecyclerView rankRecycler;
    RankAdapter rankAdapter;
    /**
     * List the adapter shows: sorted, numbered through flags, capped at 100 entries, and without
     * the viewer's own entry.
     */
    private List<SortItem> rankList;
    /**
     * Set as a side effect of processRankList and shown only in the bottom bar, never in the list.
     */
    private SortItem selfRankInfo;
    private LiveRoom liveInfo;
    private LiveRankPageCallback callback;
    private int rankType;

    public LiveRankPageView(Context context, ViewGroup parent) {
        super(context);
        // Inflated with a null root and attached to this FrameLayout in initViews, which also
        // stores the context used for Glide and resources.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_page_layout, null);
        initViews(context, (ViewGroup) rootView);
    }

    private void initViews(Context context, ViewGroup rootView) {
        this.context = context;
        contentView = rootView;

        addView(contentView);

        rankRecycler = (RecyclerView) contentView.findViewById(R.id.rank_rv);

        selfLayout = (ViewGroup) contentView.findViewById(R.id.rank_bottom_self);
        selfAvatar = (CircleImageView) selfLayout.findViewById(R.id.rank_bottom_avatar);
        selfNickTv = (TextView) selfLayout.findViewById(R.id.rank_bottom_nick_tv);
        selfActiveTv = (TextView) selfLayout.findViewById(R.id.rank_bottom_active_tv);
        selfNumberIv = (ImageView) selfLayout.findViewById(R.id.rank_bottom_number_iv);
        selfNumberTv = (TextView) selfLayout.findViewById(R.id.rank_bottom_number_tv);
        selfActionBtn = (Button) selfLayout.findViewById(R.id.rank_bottom_action);
        selfDiamondIv = (ImageView) selfLayout.findViewById(R.id.rank_bottom_active_diamond);

        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.rank_gift_empty_rl);
        emptyBtn = (Button) contentView.findViewById(R.id.rank_gift_empty_btn);
        // The empty-state button asks for gift sending whatever the rank type is.
        emptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (callback != null) {
                    callback.onSendGift();
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        selfActionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // The bottom button sends a gift on the gift ranking and opens danmaku input on
                // any other type.
                if (rankType == TYPE_GIFT) {
                    if (callback != null) {
                        callback.onSendGift();
                    }
                } else {
                    if (callback != null) {
                        callback.onSendDanmaku();
                    }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        rankAdapter = new RankAdapter();
        rankRecycler.setLayoutManager(new LinearLayoutManager(context));
        rankRecycler.setAdapter(rankAdapter);
    }

    /**
     * processRankList must run before the self bar is bound, because it is what sets selfRankInfo;
     * the list is handed to the adapter in both branches, so an empty gift ranking still gets its
     * footer row.
     */
    public void initData(int rankType, LiveRoom liveInfo, List<SortItem> rankList, LiveRankPageCallback callback) {
        this.liveInfo = liveInfo;
        this.rankList = processRankList(rankList);
        this.callback = callback;
        this.rankType = rankType;
        // The parameter is the same list processRankList just shortened, so a list holding only
        // the viewer's own entry also counts as empty here.
        if (rankType == TYPE_GIFT && (rankList == null || rankList.size() == 0)) {
            setContentVisible(false);
        } else {
            setContentVisible(true);
            if (selfRankInfo != null) {
                bindSelfRank(selfRankInfo);
            }
        }

        rankAdapter.setItems(this.rankList);
        Logger.log("liveR_LiveRankPageView", 1, "initData rankType:", rankType, ",mSelfRankInfo:", selfRankInfo);
    }

    /**
     * True shows the list and self bar and hides the empty layout; false does the reverse.
     */
    public void setContentVisible(boolean value) {
        if (value) {
            selfLayout.setVisibility(VISIBLE);
            rankRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            selfLayout.setVisibility(View.GONE);
            rankRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The avatar loads asynchronously and is scaled to 30% of the decoded bitmap before being set;
     * the text fields below are filled at once.
     */
    public void bindSelfRank(final SortItem item) {
        Glide.with(context)
                .asBitmap()
                .load(item.iconUrl)
                .apply(GlideOptions.noPhotoOptions())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        resource = BitmapUtils.scaleBitmap(resource, (float) 0.3, false);
                        selfAvatar.setImageBitmap(resource);
                    }
                });
        // jumpUrl carries the nickname here: processRankList copies the user's nickname into it
        // when it builds the self entry.
        selfNickTv.setText(item.jumpUrl);

        if (rankType == TYPE_GIFT) {
            selfActionBtn.setText(context.getResources().getString(R.string.live_rank_gift));
            selfDiamondIv.setVisibility(View.VISIBLE);
        } else {
            selfActionBtn.setText(context.getResources().getString(R.string.live_rank_user));
            selfDiamondIv.setVisibility(View.GONE);
        }

        // The gift ranking shows the bare heat number beside the diamond icon, while the activity
        // ranking prefixes it with an "activity value" label.
        if (rankType == TYPE_GIFT) {
            selfActiveTv.setText(String.valueOf(item.heat));
        } else {
            selfActiveTv.setText("活跃值 " + item.heat);
        }


        // flags holds the rank; ranks 1 to 3 get a medal image and hide the number text.
        if (item.flags == 1) {
            selfNumberIv.setVisibility(View.VISIBLE);
            selfNumberIv.setBackgroundResource(R.drawable.rank_no_1);
            selfNumberTv.setVisibility(View.GONE);
        } else if (item.flags == 2) {
            selfNumberIv.setVisibility(View.VISIBLE);
            selfNumberIv.setBackgroundResource(R.drawable.rank_no_2);
            selfNumberTv.setVisibility(View.GONE);
        } else if (item.flags == 3) {
            selfNumberIv.setVisibility(View.VISIBLE);
            selfNumberIv.setBackgroundResource(R.drawable.rank_no_3);
            selfNumberTv.setVisibility(View.GONE);
        } else {
            selfNumberIv.setVisibility(View.GONE);
            selfNumberTv.setVisibility(View.VISIBLE);
            String rankText;
            // Ranks 4 to 99 show as plain numbers; anything else, such as 100, 0 or a negative
            // value, shows the two-line "not yet ranked" text instead.
            if (item.flags < 100 && item.flags > 0) {
                rankText = String.valueOf(item.flags);
            } else {
                rankText = "暂未\n上榜";
            }
            selfNumberTv.setText(rankText);
        }

    }

    /**
     * Changes originList in place as well as returning a new list, and sets selfRankInfo. Example:
     * four entries whose first title equals the current uid leave three entries, which are sorted
     * and given flags 1, 2, 3. A null or empty input returns an empty list and leaves selfRankInfo
     * unchanged.
     */
    public List<SortItem> processRankList(List<SortItem> originList) {
        if (originList == null || originList.size() == 0) {
            return new ArrayList<>();
        }
        SortItem selfRank = originList.get(0);
        // Only element 0 is checked against the current uid; a match is taken as the viewer's own
        // entry and moved out of the ranked list.
        if (UserInfoManager.getInstance().getCurrentUserInfo().uid.equals(selfRank.title)) {
            selfRankInfo = originList.get(0);
            originList.remove(0);
        } else {
            // Otherwise the bottom bar shows an entry built from the logged-in profile, with no
            // flags assigned here, so its rank display depends on SortItem's default.
            selfRankInfo = new SortItem();
            UserInfo self = UserInfoManager.getInstance().getCurrentUserInfo();
            selfRankInfo.title = self.uid;
            selfRankInfo.jumpUrl = self.nickname;
            selfRankInfo.iconUrl = self.figureurl;
            selfRankInfo.type = rankType;
        }
        // Entries follow SortItem's natural ordering, and each one's rank is its sorted position
        // plus one.
        Collections.sort(originList);
        List<SortItem> result = new ArrayList<>();
        for (int i = 0; i < originList.size(); i++) {
            SortItem temp = originList.get(i);
            temp.flags = i + 1;
            // Every entry is numbered but only the first 100 are kept; with 150 entries, ranks 1
            // to 100 are returned and ranks 101 to 150 are dropped.
            if (i < 100) {
                result.add(temp);
            }
        }
        return result;
    }

    /**
     * Implemented by the host so the page can close it, open the gift panel or open danmaku input.
     */
    public interface LiveRankPageCallback {
        void onClose();

        void onSendGift();

        void onSendDanmaku();
    }

    class RankAdapter extends RecyclerView.Adapter {
        private List<SortItem> items = new ArrayList<>();

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not reach
         * the RecyclerView until setItems is called again.
         */
        public void setItems(List<SortItem> rankList) {
            items.clear();
            items.addAll(rankList);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 2 is the footer that getItemViewType gives to the last position.
            if (viewType == 2) {
                //footer
                return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.rank_item_footer, parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.rank_item_layout, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bindItem(items.get(position));
                // The row's root view is tagged with its entry so the avatar click listener can
                // find it again by climbing the view tree.
                holder.itemView.setTag(R.id.live_item_rank, items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the footer, so an empty list still shows a single footer row.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == items.size()) {
                return 2;
            }
            return 0;
        }

        public RankAdapter() {

        }
    }


    /**
     * Holds one ranked row; its avatar opens that user's profile page.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarIv;
        private TextView nickTv;
        private TextView activeTv;
        private ImageView numberIv;
        private TextView numberTv;
        private ImageView activeDiamond;
        /**
         * Handle to the last avatar load, kept so a recycled holder can cancel it.
         */
        private SimpleTarget<Bitmap> avatarTarget;

        public ItemViewHolder(View root) {
            super(root);
            avatarIv = (CircleImageView) root.findViewById(R.id.rank_item_avatar);
            nickTv = (TextView) root.findViewById(R.id.rank_item_nick_tv);
            activeTv = (TextView) root.findViewById(R.id.rank_item_active_tv);
            numberIv = (ImageView) root.findViewById(R.id.rank_item_number_iv);
            numberTv = (TextView) root.findViewById(R.id.rank_item_number_tv);
            activeDiamond = (ImageView) root.findViewById(R.id.rank_item_active_diamond);

            avatarIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    // Reads the tag set in onBindViewHolder, so a tap before binding finds no
                    // entry and does nothing.
                    SortItem item = getRankInfo(v);
                    if (item != null) {
                        if (callback != null) {
                            callback.onClose();
                        }
                        // Closes the hosting dialog first, then opens the profile for the entry's
                        // title, which holds the uid, and reports the click with the room's anchor
                        // id.
                        UserFragment.start(context, item.title, 5);
                        ReportUtils.reportCommEvent("live", null,
                                "rankingListPage", null,
                                "clickOtherUser", null, null,
                                "0", null, null,
                                String.valueOf(liveInfo.anchorId), null);
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }

        public void bindItem(SortItem item) {
            // Cancels the previous load so a slow image from an earlier binding cannot land on
            // this recycled row.
            if (avatarTarget != null) {
                Glide.with(context).clear(avatarTarget);
            }
            avatarTarget = Glide.with(context)
                    .asBitmap()
                    .load(item.iconUrl)
                    .apply(GlideOptions.noPhotoOptions())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            resource = BitmapUtils.scaleBitmap(resource, (float) 0.3, false);
                            avatarIv.setImageBitmap(resource);
                        }
                    });
            nickTv.setText(item.jumpUrl);

            if (rankType == TYPE_GIFT) {
                activeDiamond.setVisibility(View.VISIBLE);
            } else {
                activeDiamond.setVisibility(View.GONE);
            }
            // Rows show bare heat on both rankings, unlike the bottom bar, which labels it on the
            // activity ranking.
            activeTv.setText(String.valueOf(item.heat));

            if (item.flags == 1) {
                numberIv.setVisibility(View.VISIBLE);
                numberIv.setBackgroundResource(R.drawable.rank_no_1);
                numberTv.setVisibility(View.GONE);
            } else if (item.flags == 2) {
                numberIv.setVisibility(View.VISIBLE);
                numberIv.setBackgroundResource(R.drawable.rank_no_2);
                numberTv.setVisibility(View.GONE);
            } else if (item.flags == 3) {
                numberIv.setVisibility(View.VISIBLE);
                numberIv.setBackgroundResource(R.drawable.rank_no_3);
                numberTv.setVisibility(View.GONE);
            } else {
                numberIv.setVisibility(View.GONE);
                numberTv.setVisibility(View.VISIBLE);
                // List entries always get flags from 1 to 100, so rows need no "not yet ranked"
                // text.
                numberTv.setText(String.valueOf(item.flags));
            }
        }

        public SortItem getRankInfo(View itemView) {
            Object value = findTaggedValue(itemView, R.id.live_item_rank);
            if (value == null) {
                return null;
            }
            return (SortItem) value;
        }

        /**
         * Climbs parents until it reaches the view whose parent is the RecyclerView, the row root,
         * and reads the tag there. If the chain ends before any RecyclerView, the tag of the
         * topmost view is read instead.
         */
        private Object findTaggedValue(View itemView, int id) {
            if (itemView == null) {
                return null;
            }
            if (itemView.getParent() != null && !(itemView.getParent() instanceof RecyclerView)) {
                return findTaggedValue((View) itemView.getParent(), id);
            } else {
                return itemView.getTag(id);
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View root) {
            super(root);
        }
    }
}
