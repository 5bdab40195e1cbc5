/*
 * Shows the sticker picker of the feed publishing page: a horizontal list of stickers and a large
 * avatar preview for the chosen one. A FeedsAvatarCreator builds avatar images per sticker type
 * and calls back through onAvatarUpdated. refreshAvatar then redraws the list and reloads the
 * preview file on the main thread. Picking an item stores it as selSticker, loads its generated
 * avatar into the big view and sends a report. release drops the adapter, the creator and the
 * sticker data.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.FeedsPublishAvatarAdapter;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.feeds.publish.FeedsAvatarCreator;
import com.tencent.kapu.feeds.view.FeedCommentAvatarView;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.rscdata.FeedsTpltTabInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.SystemInfo;

import java.io.File;
import java.util.ArrayList;

public class FeedsPublishAvatarView extends RelativeLayout implements FeedsPublishAvatarAdapter.OnItemSelectedListener, FeedsAvatarCreator.AvatarUpdateListener{

    public static String TAG = "FeedsPublishAvatarView";
    /**
     * Seven colors; initViews passes the one at selIndex to the adapter as the selected color.
     */
    private static final String[] bkgColors = {"#D4DEFF", "#DCD5FF", "#EDD4FF", "#F5D9ED", "#FFE0D1", "#FFEACD", "#FFF5CD"};
    public static final int[] avatarBkgIds = new int[] {R.drawable.feed_avatar_bkg_d4deff,  R.drawable.feed_avatar_bkg_dcd5ff,R.drawable.feed_avatar_bkg_edd4ff,
            R.drawable.feed_avatar_bkg_f5d9ed,  R.drawable.feed_avatar_bkg_ffe0d1, R.drawable.feed_avatar_bkg_ffeacd, R.drawable.feed_avatar_bkg_fff5cd};
    private int selIndex = 0;
    private long startTime;
    private FeedsPublishAvatarAdapter adapter;
    private ImageView bkgView;
    private RecyclerView smallAvatarList;
    private FeedCommentAvatarView bigAvatar;

    /**
     * One target is reused for every preview load, and each decoded bitmap is drawn into
     * bigAvatar.
     */
    private Target<Bitmap> avatarTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            bigAvatar.setBitmap(bitmap);
        }
    };

    private FeedsEmojiInfo selSticker;
    private FrameLayout bigAvatarContainer;
    private ArrayList<FeedsEmojiInfo> stickers;
    private FeedsAvatarCreator publishManager;

    public FeedsPublishAvatarView(Context context) {
        super(context);
    }

    public FeedsPublishAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release(){
        if(adapter != null){
            adapter.release();
            adapter = null;
        }
        if(publishManager != null){
            publishManager.onDestroy();
            publishManager = null;
        }
        selSticker = null;
        stickers = null;
    }



    public FeedsEmojiInfo getSelSticker(){
        return selSticker;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * The work runs on the main handler. The list is always refreshed, and the preview is reloaded
     * when id matches the typeId of a sticker in the list.
     */
    public void refreshAvatar(final int id){
        Logger.info(TAG, 1, "[notifyAvatarUpdate], id:" + id);
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                if(stickers == null || stickers.size() == 0){
                    return;
                }
                for(FeedsEmojiInfo name : stickers){
                    if(name != null){
                        if(name.typeId == id){
                            loadBkgImage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads selSticker's generated avatar only if its file exists; with no selection or no file,
     * the preview keeps its current bitmap. Both caches are skipped, so a file rewritten at the
     * same path is read fresh.
     */
    private void loadBkgImage(){
        if(selSticker == null){
            return;
        }
        final String path = FeedsAvatarCreator.getAvatarPath(selSticker.typeId);
        File file = new File(path);
        if(file.exists()){
            String url = "file://" + path;
            RequestOptions options = new RequestOptions();
            options.skipMemoryCache(true);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this.bigAvatar.getContext()).asBitmap().load(url).apply(options).into(avatarTarget);
        }
    }

    /**
     * Uses the shared sticker list from ResourceCacheManager directly. When that list is missing
     * or empty, a single placeholder sticker with typeId 0 is shown instead. Needs adapter to be
     * set, so it runs after initViews builds it.
     */
    public void loadStickers(){
        stickers = ResourceCacheManager.getInstance().stickerList;
        if(stickers == null || stickers.size() == 0){
            stickers = new ArrayList<>();
            FeedsEmojiInfo emojiInfo = new FeedsEmojiInfo();
            emojiInfo.typeId = 0;
            emojiInfo.wording = "微笑";
            stickers.add(emojiInfo);
        }
        adapter.setItems(stickers);
        adapter.notifyDataSetChanged();
    }


    /**
     * Asks the creator to build avatars for the cached sticker list; does nothing after release.
     */
    public void refreshPublishList(){
        if(publishManager != null) {
            publishManager.prepareAvatars(ResourceCacheManager.getInstance().stickerList);
        }
    }

    /**
     * The creator is registered before the adapter exists, which refreshAvatar tolerates by
     * checking adapter for null.
     */
    private void initViews() {
        publishManager = new FeedsAvatarCreator(1);
        publishManager.registerObserver(this);
      if(hasTemplateData()) {
        refreshPublishList();
      }
        bigAvatarContainer = (FrameLayout) findViewById(R.id.rl_big_avatar);
        // measure(0, 0) passes UNSPECIFIED specs, giving the container's natural width before
        // layout.
        bigAvatarContainer.measure(0, 0);
        int containerWidth = bigAvatarContainer.getMeasuredWidth();
        // For example, a 1080 px short edge and a 360 px container give (1080 - 360) / 4.5 = 160
        // px per list item.
        int width = (int)((SystemInfo.getScreenShortEdge() - containerWidth)/4.5f);

        startTime = System.currentTimeMillis();
        selIndex = 1;
        if(selIndex >= avatarBkgIds.length){
            selIndex = 0;
        }

        smallAvatarList = (RecyclerView) findViewById(R.id.rcycv_small_avatar);
        bkgView = (ImageView) findViewById(R.id.iv_bkg);
        bigAvatar = (FeedCommentAvatarView) findViewById(R.id.iv_big_avatar);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        smallAvatarList.setLayoutManager(mLayoutManager);
        smallAvatarList.setItemAnimator(null);
        adapter = new FeedsPublishAvatarAdapter(this);
        adapter.setItemSize(width, 0);
        adapter.setRefreshTime(startTime);
        adapter.setSelectedColor(bkgColors[selIndex]);
        loadStickers();
        smallAvatarList.setAdapter(adapter);
        UserInfo userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
        try{
            Bitmap bitmap;
            // Users with sex 2 get the girl default; everyone else, including a missing user, gets
            // the boy default. A drawable that isn't a BitmapDrawable is logged instead of
            // crashing.
            if(userInfo != null && userInfo.sex == 2){
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.feeds_publish_default_avatar_girl)).getBitmap();
            }else{
                bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.feeds_publish_default_avatar_boy)).getBitmap();
            }
            bigAvatar.setBitmap(bitmap);
        }catch(Throwable t){
            Logger.error(TAG, 1, "load default avatar failed!", t);
        }
        if(Logger.isDebugEnabled()) {
            Logger.debug(TAG, 1, "[init] complete.");
        }
    }

    /**
     * True only when template tabs, templates and stickers are all present and non-empty in the
     * cache.
     */
    private boolean hasTemplateData() {
        ArrayList<FeedsTpltTabInfo> tabs = ResourceCacheManager.getInstance().feedsTabs;
        final SparseArray<ArrayList<FeedsTemplateInfo>> feedsTemplates = ResourceCacheManager.getInstance().feedsTemplates;
        final ArrayList<FeedsEmojiInfo> stickers = ResourceCacheManager.getInstance().stickerList;
        return !(tabs == null || tabs.size() == 0 || feedsTemplates == null || feedsTemplates.size() == 0 ||
          stickers == null || stickers.size() == 0);
    }

    private ReportUtils.ExtraParams reporter = new ReportUtils.ExtraParams();
    @Override
    public void onItemSelected(FeedsEmojiInfo info) {
        selSticker = info;
        loadBkgImage();

        // The reporter is reused, so it is cleared before key 1 is set to the chosen sticker's
        // typeId.
        reporter.clear();
        ReportUtils.reportAsync("mood", "writeFeedPage", null, null, null, null, null
                , reporter.putExtra(1, Integer.valueOf(info.typeId)));
    }

    /**
     * Forwards to refreshAvatar, which moves the work to the main handler.
     */
    @Override
    public void onAvatarUpdated(int typeId) {
        refreshAvatar(typeId);
    }
}
