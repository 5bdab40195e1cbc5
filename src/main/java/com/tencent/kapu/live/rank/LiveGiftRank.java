/*
 * Shows up to ten gift-ranking avatars in a horizontal strip and animates them when the ranking
 * changes. updateRank may drop the current user's entry, sorts the list, keeps the first ten and
 * stores each entry's 1-based rank in flags. On the first update it creates one avatar per entry,
 * placed at index times itemWidth. Later updates compare the old and new lists by title in
 * computeMoves: views of entries that stay are reused, newcomers get faded-out views added at the
 * end, and leavers are marked. buildAnimatorSet then turns each move into a slide or fade whose
 * end writes the final position into leftMargin. avatarViews must line up with items by index
 * between updates; the posted runnable rebuilds it in the new order to keep that true.
 */
package com.tencent.kapu.live.rank;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.ProfileDialog;
import com.tencent.kapu.live.LiveRoomController;
import com.tencent.kapu.live.info.SortItem;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.BitmapUtil;
import com.tencent.util.BitmapUtils;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.kapu.feeds.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveGiftRank {
    private static final String TAG = "liveR_GiftRank";
    public LiveRoomController liveRoom;
    private HorizontalScrollView scrollView;
    /**
     * Between updates, index i is the view for items[i]. While computeMoves runs, newcomer views
     * are appended after the old ones, so the indices briefly refer to the old order.
     */
    private List<GiftRankAvatarView> avatarViews = new ArrayList<>();
    private Context context;
    private RelativeLayout rankContainer;
    /**
     * Starts as the item-width dimension; on later updates it is replaced by the measured width of
     * the first avatar.
     */
    private int itemWidth;
    /**
     * The last ranked list; stays null until the first non-empty update.
     */
    private List<RankItem> items;
    /**
     * Used as the exit distance and raised to the strip's right edge whenever the strip is wider
     * than the screen.
     */
    private int screenWidth;

    public LiveGiftRank(LiveRoomController liveRoom, ViewGroup liveMainLayout) {
        this.liveRoom = liveRoom;
        this.context = liveMainLayout.getContext();
        itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.live_gift_rank_item_width);
        screenWidth = com.tencent.util.DisplayUtil.getScreenWidth(context);
        initViews(liveMainLayout);
    }

    public void initViews(ViewGroup liveMainLayout) {
        scrollView = (HorizontalScrollView) liveMainLayout.findViewById(R.id.live_gift_rank_scroll);
        rankContainer = (RelativeLayout) liveMainLayout.findViewById(R.id.live_gift_rank_ll);
    }

    public void updateRank(final List<SortItem> listRank) {
        // A null or empty list is ignored and leaves the current strip as it is.
        if (listRank == null || listRank.size() == 0) {
            return;
        }
        if (scrollView.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(View.VISIBLE);
        }
        // Only the entry at index 0 of the list as received is checked against the current uid,
        // and it is removed from the caller's own list before sorting.
        if (AccountManager.getInstance().getUid().equals(listRank.get(0).title)) {
            listRank.remove(0);     // 自己不上榜
        }
        Collections.sort(listRank);
        List<RankItem> listNew = new ArrayList<>();

        int count = 0;
        int len = listRank.size();
        // Keeps at most ten entries. flags becomes the 1-based rank, e.g. the third entry gets 3,
        // which bind turns into the third-place badge.
        while (count < len && count != 10) {
            SortItem data = listRank.get(count);
            count++;
            data.flags = count;
            RankItem item = new RankItem();
            item.data = data;
            listNew.add(item);
        }

        // First fill: each view is placed directly at its index with no fade or animation.
        if (items == null || items.size() == 0) {
            items = listNew;
            for (int i = 0; i < listNew.size(); i++) {
                RankItem item = listNew.get(i);
                SortItem data = item.data;
                GiftRankAvatarView avatarView = addAvatarView(data, false, i);
                avatarViews.add(avatarView);
            }
            items = listNew;
        } else {
            // Uses the laid-out width of a real avatar so that targets and newcomer offsets match
            // the views on screen.
            itemWidth = avatarViews.get(0).getRight() - avatarViews.get(0).getLeft();
            // Must run before items is replaced, because it compares against the old list and uses
            // old indices into avatarViews.
            final List<RankItem> moves = computeMoves(items, listNew);
            items = listNew;
            // The animations and the avatarViews rebuild run later on the main thread; by then
            // items already holds the new list.
            TaskExecutor.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (moves != null && moves.size() > 0) {
                        // The last view may be a newcomer just added at the end, so its right edge
                        // can be past the screen; screenWidth grows to cover it.
                        final int containerWidthOnScreen = avatarViews.get(avatarViews.size() - 1).getRight();
                        screenWidth = containerWidthOnScreen <= screenWidth ? screenWidth : containerWidthOnScreen;

                        List<AnimatorSet> sets = new ArrayList();
                        for (int i = 0; i < moves.size(); i++) {
                            RankItem item = moves.get(i);
                            AnimatorSet animatorSet = buildAnimatorSet(item);
                            if (animatorSet != null) {
                                sets.add(animatorSet);
                            }
                        }
                        // Every set is built first and then all are started in one pass, so every
                        // move runs at the same time.
                        for (int i = 0; i < sets.size(); i++) {
                            sets.get(i).start();
                        }
                    }
                    // Rebuilt in new rank order so index i matches items[i] on the next update.
                    // Views of entries that left are dropped from this list and removed from
                    // rankContainer when their fade ends.
                    avatarViews.clear();
                    for (int i = 0; i < items.size(); i++) {
                        avatarViews.add(items.get(i).view);
                    }
                }
            });
        }
    }

    /**
     * Example: old [A,B,C], new [B,A,D]. A is found at index 1, giving move 0→1, and
     * avatarViews[0] is rebound to A's new data. B gives move 1→0. C is not found, giving move
     * 2→-1 (it leaves). D is unmatched, so a new view is appended at index 3, giving move 3→2 with
     * a fade-in. Returns null when either list is null or the new list is empty.
     */
    private List<RankItem> computeMoves(List<RankItem> listOld, List<RankItem> listNew) {
        if (listOld == null || listNew == null || listNew.size() == 0) {
            return null;
        }
        List<RankItem> moves = new ArrayList<>();
        // 对旧的列表来说，压榜和位置变化的需要放到moves
        for (int i = 0; i < listOld.size(); i++) {
            boolean found = false;
            for (int j = 0; j < listNew.size(); j++) {
                if (listNew.get(j).data.title.equals(listOld.get(i).data.title)) {
                    // Because flags equals index+1, an entry whose index stays the same keeps its
                    // badge and is not rebound.
                    if (i != j) {
                        RankItem item = new RankItem();
                        item.data = listNew.get(j).data;
                        item.fromPosition = i;
                        item.toPosition = j;
                        moves.add(item);
                        avatarViews.get(i).bind(listNew.get(j).data);
                    }
                    listNew.get(j).matched = true;
                    // The old view passes to the new entry, which lets the posted runnable rebuild
                    // avatarViews in the new order.
                    listNew.get(j).view = avatarViews.get(i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                RankItem item = new RankItem();
                item.fromPosition = i;
                item.toPosition = -1;
                moves.add(item);
            }
        }
        // 对新榜单，新上榜的需要放到moves
        for (int j = 0; j < listNew.size(); j++) {
            RankItem item = listNew.get(j);
            if (!item.matched) {
                RankItem rankItem = new RankItem();
                rankItem.data = item.data;
                // Points at the view appended just below, which is the current last index once it
                // is added.
                rankItem.fromPosition = avatarViews.size();
                rankItem.toPosition = j;
                moves.add(rankItem);
                GiftRankAvatarView avatarView = addAvatarView(rankItem.data, true, -1);
                avatarViews.add(avatarView);
                item.view = avatarView;
            }
        }

        return moves;
    }

    /**
     * Takes the view at fromPosition and measures the distance to the left edge of the view now at
     * toPosition, then animates translationX over that distance. Example: with itemWidth 100, a
     * move from 0 to 2 slides by 200, and at the end leftMargin becomes left plus 200.
     */
    public AnimatorSet buildAnimatorSet(RankItem rankItem) {
        final GiftRankAvatarView avatar = avatarViews.get(rankItem.fromPosition);
        float toPositionValue;
        ObjectAnimator alphaAnimator = null;
        float avatarLeft = avatar.getLeft();
        // A leaver only fades from 1 to 0. screenWidth is used just to set leftMargin at the end,
        // right before the view is removed.
        if (rankItem.toPosition < 0) {
            // 出榜：渐隐，结束后移出屏幕
            toPositionValue = screenWidth;
            alphaAnimator = ObjectAnimator.ofFloat(avatar, "alpha", 1f, 0f);
        } else {
            // 移动到目标头像的位置
            toPositionValue = avatarViews.get(rankItem.toPosition).getLeft() - avatarLeft;
        }
        // Newcomers start at alpha 0 from addAvatarView, so this replaces any alpha animator with
        // a fade-in.
        if (avatar.getAlpha() < 1) {
            // 渐入效果
            alphaAnimator = ObjectAnimator.ofFloat(avatar, "alpha", 0f, 1f);
        }

        ObjectAnimator translationXAnimator = null;
        if (rankItem.toPosition >= 0 && rankItem.fromPosition >= 0) {
            // 出榜的不需要滑动动画
            translationXAnimator = ObjectAnimator.ofFloat(avatar, "translationX", 0, toPositionValue);
        }

        if (Logger.isDebugEnabled()) {
            Logger.warn(TAG, 2, "buildAnimatorSet from:", rankItem.fromPosition,
                    ",toPosition:", rankItem.toPosition, ",toPositionValue:", toPositionValue);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Three cases: slide only for reordered entries; fade only for leavers; for newcomers, a
        // zero-duration slide started at once so the view jumps into its slot, after which it
        // fades in.
        if (alphaAnimator == null && translationXAnimator != null) {
            animatorSet.play(translationXAnimator);
        } else if (alphaAnimator != null && translationXAnimator == null) {
            animatorSet.play(alphaAnimator);
        } else if (avatar.getAlpha() < 1 && translationXAnimator != null) {
            // 移动动画设置0时长，先移到位，再渐入
            AnimatorSet translationAnimatorSet = new AnimatorSet();
            translationAnimatorSet.play(translationXAnimator);
            translationAnimatorSet.setDuration(0);
            translationAnimatorSet.start();
            animatorSet.play(alphaAnimator);
        } else {
            animatorSet.playTogether(alphaAnimator, translationXAnimator);
        }
        // The one-second duration applies to the returned set only; the zero-duration slide has
        // already been started on its own.
        animatorSet.setDuration(1000);
        final float capturedValue = toPositionValue;
        final int capturedToPosition = rankItem.toPosition;
        final int capturedFromPosition = rankItem.fromPosition;
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Writes the animated offset into leftMargin and resets translationX to 0, so on
                // the next update getLeft gives the real slot. Views that left are then taken out
                // of the container.
                int newLeft = (int) (avatar.getLeft() + capturedValue);
                Logger.warn(TAG, 2, "buildAnimatorSet change avatar from:", capturedFromPosition,
                        ",to:", capturedToPosition, ",left:", newLeft);
                avatar.setTranslationX(0);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
                lp.leftMargin = newLeft;
                avatar.requestLayout();
                if (capturedToPosition < 0) {
                    rankContainer.removeView(avatar);
                }
            }
        });
        return animatorSet;
    }

    /**
     * A negative position means append after the current views. The offset is position times
     * itemWidth, e.g. position 3 with itemWidth 100 gives leftMargin 300. The view's own size
     * comes from the dimension resources, not from itemWidth.
     */
    public GiftRankAvatarView addAvatarView(SortItem data, boolean isNew, int position) {
        if (position < 0) {
            position = avatarViews.size();
        }
        int offset = position * itemWidth;
        GiftRankAvatarView avatarView = new GiftRankAvatarView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                context.getResources().getDimensionPixelOffset(R.dimen.live_gift_rank_item_width),
                context.getResources().getDimensionPixelOffset(R.dimen.live_gift_rank_item_height));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.leftMargin = offset;
        rankContainer.addView(avatarView, lp);
        avatarView.bind(data);
        // alpha 0 is the mark that buildAnimatorSet reads to choose a fade-in.
        if (isNew) {
            // 渐变进入
            avatarView.setAlpha(0f);
        }
        return avatarView;
    }

    public void setVisible(boolean isVisibility) {
        if (isVisibility) {
            scrollView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
        }
    }

    public boolean isVisible() {
        return scrollView.getVisibility() == View.VISIBLE;
    }

    @QAPMInstrumented
    public class GiftRankAvatarView extends RelativeLayout implements View.OnClickListener {
        private int avatarHeight = DisplayUtil.dpToPx(context, 50);
        private int avatarWidth = DisplayUtil.dpToPx(context, 50);
        private CircleImageView avatar;
        private ImageView rankBadge;
        private SortItem item;

        public GiftRankAvatarView(Context context) {
            super(context);
            CircleImageView avatarBg = new CircleImageView(LiveGiftRank.this.context);
            avatarBg.setRadius(avatarWidth / 2);
            avatarBg.setBackgroundResource(R.drawable.live_gift_rank_avatar_bg);
            LayoutParams avatarBgLp = new LayoutParams(avatarWidth, avatarHeight);
            avatarBgLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(avatarBg, avatarBgLp);

            avatar = new CircleImageView(LiveGiftRank.this.context);
            // This id is the anchor for the badge's ALIGN_TOP and ALIGN_START rules below.
            avatar.setId(R.id.live_rank_gift_avatar);
            avatar.setRadius(avatarWidth / 2);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams avatarLp = new LayoutParams(avatarWidth, avatarHeight);
            avatarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(avatar, avatarLp);

            rankBadge = new ImageView(LiveGiftRank.this.context);
            LayoutParams badgeLp = new LayoutParams(DisplayUtil.dpToPx(LiveGiftRank.this.context, 18), DisplayUtil.dpToPx(LiveGiftRank.this.context, 18));
            badgeLp.addRule(RelativeLayout.ALIGN_TOP, R.id.live_rank_gift_avatar);
            badgeLp.addRule(RelativeLayout.ALIGN_START, R.id.live_rank_gift_avatar);
            badgeLp.topMargin = DisplayUtil.dpToPx(LiveGiftRank.this.context, -6);
            badgeLp.leftMargin = DisplayUtil.dpToPx(LiveGiftRank.this.context, -6);
            addView(rankBadge, badgeLp);

            setOnClickListener(this);
        }

        /**
         * The image loads asynchronously with a default placeholder and is scaled to 0.3 before it
         * is shown. Only ranks 1 to 3 show a badge; every other flags value hides it.
         */
        public void bind(SortItem data) {
            this.item = data;

            // 异步加载头像
            Glide.with(LiveGiftRank.this.context)
                    .asBitmap()
                    .load(data.iconUrl)
                    .apply(GlideOptions.sizedCacheOptions(R.drawable.avatar_default, R.drawable.avatar_default))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            bitmap = BitmapUtils.scaleBitmap(bitmap, 0.3f, false);
                            avatar.setImageBitmap(bitmap);
                        }
                    });

            if (data.flags == 1) {
                rankBadge.setVisibility(VISIBLE);
                rankBadge.setBackgroundResource(R.drawable.live_gift_rank_1);
            } else if (data.flags == 2) {
                rankBadge.setVisibility(VISIBLE);
                rankBadge.setBackgroundResource(R.drawable.live_gift_rank_2);
            } else if (data.flags == 3) {
                rankBadge.setVisibility(VISIBLE);
                rankBadge.setBackgroundResource(R.drawable.live_gift_rank_3);
            } else {
                rankBadge.setVisibility(GONE);
            }
        }

        @Override
        public void onClick(View v) {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            if (item != null) {
                ProfileDialog profileDialog = new ProfileDialog(context, item.title, 1);
                profileDialog.show();
            } else {
                ToastHelper.makeText(context, 1, "进入资料卡失败", 1).showToast();
            }
            QAPMActionInstrumentation.onClickEventExit();
        }

    }

    /**
     * Used both as a list entry (data, view, matched) and as a move record (from and to).
     * fromPosition indexes avatarViews, and a toPosition of -1 means the entry leaves the ranking.
     */
    public class RankItem {
        SortItem data;
        int fromPosition = -1;      // 默认为-1
        int toPosition;
        GiftRankAvatarView view;    // 对应的头像View
        public boolean matched;
    }
}
