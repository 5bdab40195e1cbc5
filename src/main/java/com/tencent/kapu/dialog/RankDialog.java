/*
 * Shows a live stream's ranking in a full-screen dialog. The constructor splits the incoming list
 * into the current user's own entry and the other entries, then sorts and numbers the others and
 * keeps at most RANK_MAX_PEOPLE of them. onCreate builds the view, hands the kept entries to
 * RankAdapter for the scrolling list and shows the user's own entry in a fixed bottom row. Tapping
 * the header's rules link or a row's avatar opens the rules dialog or that user's page. Both taps
 * report click stats carrying the stream's anchorId.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.image.ImageOptions;
import com.tencent.kapu.R;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.live.model.LiveInfo;
import com.tencent.kapu.live.model.LiveRankInfo;
import com.tencent.kapu.managers.UserManager;
import com.tencent.kapu.utils.StatsReporter;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@QAPMInstrumented
public class RankDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Size cap for the shown list. updateSelfRank also shows a numeric rank only when the rank is
     * below this value.
     */
    public static final int RANK_MAX_PEOPLE = 100;//排名人数上限

    private View mOutSide;
    private ImageView mCloseIv;

    private RoundedImageView mAvatarView;
    private TextView mNickTv;
    private TextView mRankActiveTv;
    private ImageView mRankNumberIv;
    private TextView mRankNumberTv;

    RecyclerView mRankRv;
    RankAdapter mRankAdapter;
    private ViewGroup mBottomView;

    /**
     * The current user's entry, set by getSortRankList in the constructor. It stays null when the
     * incoming list is null or empty, and then the bottom row is left unfilled.
     */
    private LiveRankInfo mSelfRankInfo;
    /**
     * Sorted, numbered list of at most RANK_MAX_PEOPLE entries. It excludes the user's own entry
     * when that entry came first.
     */
    private List<LiveRankInfo> mLiveRankInfos;
    /**
     * Only its anchorId is read, for the stats reports sent from header and avatar clicks.
     */
    private LiveInfo mCurrentLiveInfo;

    public RankDialog(Context context, List<LiveRankInfo> liveRankInfos, LiveInfo liveInfo) {
        super(context, R.style.TransparentDialog);
        this.mDarkFont = true;
        this.fullScrren = true;
        // Runs before onCreate, so mSelfRankInfo is already set when initViews fills the bottom
        // row.
        this.mLiveRankInfos = getSortRankList(liveRankInfos);
        this.mCurrentLiveInfo = liveInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.AssessDialog);
        // The layout must be set before initViews, because its findViewById calls rely on it.
        setContentView(R.layout.rank_layout);
        initViews();
    }

    private void initViews() {

        mOutSide = findViewById(R.id.rank_outside_area);
        mCloseIv = (ImageView) findViewById(R.id.rank_close);
        mRankRv = (RecyclerView) findViewById(R.id.rank_rv);

        mOutSide.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);

        mRankAdapter = new RankAdapter();
        // The adapter copies the entries into its own list.
        mRankAdapter.setRankList(mLiveRankInfos);
        mRankRv.setLayoutManager(new LinearLayoutManager(mContext));
        mRankRv.setAdapter(mRankAdapter);

        // init rank bottom
        mBottomView = (ViewGroup) findViewById(R.id.rank_bottom_self);

        mAvatarView = (RoundedImageView) mBottomView.findViewById(R.id.rank_item_avatar);
        mNickTv = (TextView) mBottomView.findViewById(R.id.rank_item_nick_tv);
        mRankActiveTv = (TextView) mBottomView.findViewById(R.id.rank_item_active_tv);
        mRankNumberIv = (ImageView) mBottomView.findViewById(R.id.rank_item_number_iv);
        mRankNumberTv = (TextView) mBottomView.findViewById(R.id.rank_item_number_tv);

        if (mSelfRankInfo != null) {
            updateSelfRank(mSelfRankInfo);
        }

    }

    /**
     * Fills the bottom row from one entry. Ranks 1 to 3 show a medal drawable and hide the text.
     * Any other rank hides the drawable and shows text: the number when the rank is above zero and
     * below RANK_MAX_PEOPLE, and "- -" otherwise. For example, rank 7 shows "7", while rank 0 or
     * 150 shows "- -". Its views are bound in initViews, so onCreate must have run first.
     */
    public void updateSelfRank(LiveRankInfo current) {
        Glide.with(mContext)
                .load(current.avatarUrl)
                .a(ImageOptions.getAvatarOptions())
                .into(mAvatarView);

        mNickTv.setText(current.nickname);
        mRankActiveTv.setText(String.valueOf(current.activeCount));

        if (current.rank == 1) {
            mRankNumberIv.setVisibility(View.VISIBLE);
            mRankNumberIv.setBackgroundResource(R.drawable.rank_no_1);
            mRankNumberTv.setVisibility(View.GONE);
        } else if (current.rank == 2) {
            mRankNumberIv.setVisibility(View.VISIBLE);
            mRankNumberIv.setBackgroundResource(R.drawable.rank_no_2);
            mRankNumberTv.setVisibility(View.GONE);
        } else if (current.rank == 3) {
            mRankNumberIv.setVisibility(View.VISIBLE);
            mRankNumberIv.setBackgroundResource(R.drawable.rank_no_3);
            mRankNumberTv.setVisibility(View.GONE);
        } else {
            mRankNumberIv.setVisibility(View.GONE);
            mRankNumberTv.setVisibility(View.VISIBLE);
            String number;
            if (current.rank < RANK_MAX_PEOPLE && current.rank > 0) {
                number = String.valueOf(current.rank);
            } else {
                number = "- -";
            }
            mRankNumberTv.setText(number);
        }
    }

    /**
     * Splits and ranks the incoming list, changing that list in place. If the first entry has the
     * logged-in user's uid, it becomes mSelfRankInfo and is removed. Otherwise mSelfRankInfo is a
     * new entry carrying only the user's uid, nickname and avatar. The rest are sorted by
     * LiveRankInfo's own ordering and numbered from 1. Every entry gets a rank, but only the first
     * RANK_MAX_PEOPLE are returned. For example, 150 other entries get ranks 1 to 150 and the
     * result holds 100 of them.
     */
    public List<LiveRankInfo> getSortRankList(List<LiveRankInfo> list) {
        List<LiveRankInfo> rsl = new ArrayList<>();
        if (list == null || list.size() == 0) {
            return rsl;
        }

        LiveRankInfo current = list.get(0);
        // 附带的自己的数据
        if (UserManager.getInstance().getUserInfo().uid.equals(current.uid)) {
            // The self entry keeps whatever rank it arrived with; only the other entries are
            // renumbered below.
            mSelfRankInfo = list.get(0);
            list.remove(0);
        } else {
            mSelfRankInfo = new LiveRankInfo();
            UserInfo uinfo = UserManager.getInstance().getUserInfo();
            mSelfRankInfo.uid = uinfo.uid;
            mSelfRankInfo.nickname = uinfo.nickname;
            mSelfRankInfo.avatarUrl = uinfo.figureurl;
        }

        Collections.sort(list);
        for (int i = 0; i < list.size(); i++) {
            LiveRankInfo info = list.get(i);
            info.rank = i + 1;
            if (i < RANK_MAX_PEOPLE) {
                rsl.add(info);
            }
        }

        return rsl;
    }

    /**
     * The close icon dismisses the dialog. The outside area cancels it, which in Android's Dialog
     * also notifies any cancel listener before dismissing.
     */
    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.rank_close:
                this.dismiss();
                break;
            case R.id.rank_outside_area:
                this.cancel();
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Lists a header at position 0 followed by one row per entry, so entry i sits at position i +
     * 1.
     */
    class RankAdapter extends RecyclerView.Adapter {
        private List<LiveRankInfo> rankList = new ArrayList<>();

        public RankAdapter() {
        }

        /**
         * Replaces the adapter's own copy and redraws every row; later changes to the passed list
         * are not seen here.
         */
        public void setRankList(List<LiveRankInfo> list) {
            rankList.clear();
            rankList.addAll(list);

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rank_item_header, parent, false));
            } else if (viewType == 2) {
                return new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rank_item_footer, parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rank_item_layout, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only rank rows are bound. position - 1 skips the header, so position 1 shows
            // rankList[0], the rank-1 entry. The tag is reset on every bind because rows are
            // reused, and the avatar click reads it back.
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bindRank(rankList.get(position - 1));
                holder.itemView.setTag(R.id.live_item_rank, rankList.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the header row.
            return rankList.size() + 1;
        }

        // 1: header, 2: footer, 0: rank item
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == rankList.size() + 1) {
                return 2;
            }
            return 0;
        }
    }

    /**
     * Header row whose rules link opens a RankRulesDialog. Each tap creates a new rules dialog and
     * stores it in rulesDialog.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        RankRulesDialog rulesDialog;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.rank_item_rule_ll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    rulesDialog = new RankRulesDialog(mContext);
                    // When the rules dialog is cancelled by a tap outside it, this rank dialog is
                    // dismissed too. The rules dialog's close icon does not trigger this.
                    rulesDialog.setRuleCancelCallback(new RankRulesDialog.RuleCancelCallback() {
                        @Override
                        public void onCancel() {
                            RankDialog.this.dismiss();
                        }
                    });
                    rulesDialog.show();

                    StatsReporter.report("live",
                            null,
                            "rankingListPage",
                            null,
                            "clickRule",
                            null,
                            null,
                            null,
                            null,
                            null,
                            String.valueOf(mCurrentLiveInfo.anchorId),
                            null
                    );
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One rank row. The avatar click finds its entry through the tag set in onBindViewHolder
     * rather than a held field, because holders are rebound to other entries.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatarView;
        private TextView nickTv;
        private TextView activeTv;
        private ImageView numberIv;
        private TextView numberTv;

        public ItemViewHolder(View itemView) {
            super(itemView);

            avatarView = (RoundedImageView) itemView.findViewById(R.id.rank_item_avatar);
            nickTv = (TextView) itemView.findViewById(R.id.rank_item_nick_tv);
            activeTv = (TextView) itemView.findViewById(R.id.rank_item_active_tv);
            numberIv = (ImageView) itemView.findViewById(R.id.rank_item_number_iv);
            numberTv = (TextView) itemView.findViewById(R.id.rank_item_number_tv);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    // Null when the row never received a tag; in that case the tap does nothing.
                    LiveRankInfo rankInfo = getRankInfo(view);
                    if (rankInfo != null) {
                        // This dialog closes before the user page opens for the tapped uid.
                        RankDialog.this.dismiss();
                        UserFragment.start(mContext, rankInfo.uid, 5);
                        StatsReporter.report("live",
                                null,
                                "rankingListPage",
                                null,
                                "clickOtherUser",
                                null,
                                null,
                                "0",
                                null,
                                null,
                                String.valueOf(mCurrentLiveInfo.anchorId),
                                null
                        );
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        }

        /**
         * Uses the same medal rule as updateSelfRank but has no placeholder. Any other rank is
         * shown as its number, which for list entries runs from 4 to RANK_MAX_PEOPLE.
         */
        public void bindRank(LiveRankInfo info) {
            Glide.with(mContext)
                    .load(info.avatarUrl)
                    .a(ImageOptions.getAvatarOptions())
                    .into(avatarView);

            nickTv.setText(info.nickname);
            activeTv.setText(String.valueOf(info.activeCount));

            if (info.rank == 1) {
                numberIv.setVisibility(View.VISIBLE);
                numberIv.setBackgroundResource(R.drawable.rank_no_1);
                numberTv.setVisibility(View.GONE);
            } else if (info.rank == 2) {
                numberIv.setVisibility(View.VISIBLE);
                numberIv.setBackgroundResource(R.drawable.rank_no_2);
                numberTv.setVisibility(View.GONE);
            } else if (info.rank == 3) {
                numberIv.setVisibility(View.VISIBLE);
                numberIv.setBackgroundResource(R.drawable.rank_no_3);
                numberTv.setVisibility(View.GONE);
            } else {
                numberIv.setVisibility(View.GONE);
                numberTv.setVisibility(View.VISIBLE);
                numberTv.setText(String.valueOf(info.rank));
            }
        }

        /**
         * Returns the LiveRankInfo tagged on the row that contains v, or null if no tag was set.
         */
        public LiveRankInfo getRankInfo(View v) {
            LiveRankInfo rankInfo = (LiveRankInfo) findTagInParents(v, R.id.live_item_rank);
            if (rankInfo == null) {
                return null;
            }
            return rankInfo;
        }

        // walks up to the RecyclerView's direct child and reads its tag
        private Object findTagInParents(View v, int tagKey) {
            if (v == null) return null;
            // Stops at the view whose parent is the RecyclerView, which is the row root carrying
            // the tag, or at a detached view. From the avatar it climbs one parent at a time until
            // it reaches the row root.
            if (v.getParent() == null || v.getParent() instanceof RecyclerView) {
                return v.getTag(tagKey);
            }
            return findTagInParents((View) v.getParent(), tagKey);
        }
    }
}
