/*
 * Collects a post made of selected images or a single video, a description and up to three topic
 * chips, and hands it to WorksUploadManager. Media arrive in the launching intent and come back
 * from the picker and preview screens through onActivityResult, keyed by request code: 1 topic
 * picker, 2 video cover editor, 3 media picker, 4 preview with deletions. For codes 3 and 4,
 * selectedMedia is updated first and then the thumbnail grid is rebuilt by clearWorkViews followed
 * by refreshWorkViews. The grid is a FlexboxLayout whose last child is the add button, so
 * thumbnails are inserted in front of it. Publishing turns selectedMedia and the topic chips into
 * a LocalWorksInfo, commits it, registers a listener that reports the upload outcome, and finishes
 * the activity.
 */
package com.tencent.kapu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.flexbox.FlexboxLayout;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.ActivityTransition;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.activity.photo.PhotoPreviewActivity;
import com.tencent.kapu.camera.util.CameraAvailability;
import com.tencent.kapu.data.db.LocalWorksInfo;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.managers.WorksUploadManager;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.TagEditText;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.ArrayFormatter;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.view.ClipPathFrameLayout;
import com.tencent.view.SoftKeyboardScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发表作品页
 */
@QAPMInstrumented
public class CreateWorksActivity extends BaseTitleBarActivity implements View.OnClickListener {
    protected final String tag = CreateWorksActivity.class.getSimpleName();

    /**
     * Static, so the list outlives any one instance. coverHandler marks entries as loaded as their
     * frames arrive, and recycleCoverFrames empties the list and recycles each bitmap.
     */
    public static ArrayList<VideoCoverActivity.FrameInfo> coverFrames = new ArrayList<VideoCoverActivity.FrameInfo>();
    /**
     * Broadcast action that coverHandler sends once every entry in coverFrames holds a loaded
     * frame.
     */
    public static String actionKeyFrames = "action_key_frames";

    /**
     * Caps both the thumbnails drawn and the media packed into a publish. generateWorksInfo,
     * refreshWorkViews and the cover-update loop stop at this index even if selectedMedia holds
     * more items.
     */
    final int maxWorksCount = 9;
    ArrayList<LocalMediaInfo> selectedMedia = new ArrayList<LocalMediaInfo>();

    /**
     * Value returned by commitWorks. When it is -1, publishWorks registers no outcome listener.
     * The outcome listener compares incoming task ids against this field.
     */
    protected int publishTaskId;  // 发布任务 id

    /**
     * Light translucent black that Glide shows in a cell while its thumbnail is still loading.
     */
    ColorDrawable placeholderDrawable = new ColorDrawable(0x22000000);

    final int stateVideo = 1;
    final int stateImage = 2;
    final int stateMixed = 3;

    final int stateOther = 4;

    protected final int sourceLocal = 1;
    protected final int sourceRemote = 2;


    protected MediaMetadataRetriever retriever;
    /**
     * Eight-thread pool that onDestroy shuts down if it is not shut down already.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(8);
    protected final int thumbnailSize = 200;

    protected TagEditText descriptionEdit;
    protected TextView remainingCountView;

    /**
     * Set and cleared by the SoftKeyboardScrollView listener installed in initViews.
     */
    protected boolean keyboardShown = false;

    /**
     * Side length in pixels of each square grid cell. readIntentExtras computes it before
     * initViews sizes the add button with it and addWorkView sizes every thumbnail with it.
     */
    protected int worksSize = 0;

    protected FlexboxLayout worksLayout;

    protected View addWorksButton;

    /**
     * 9dp spacing between cells. It is applied as margins in addWorkView and also subtracted from
     * the screen width when worksSize is derived.
     */
    protected int horizontalGap = 0, verticalGap = 0;

    SharedPreferences prefs;
    protected boolean isTopicPicking;
    /**
     * Enforces the description limit on every edit, then restyles the publish button once the edit
     * has settled.
     */
    protected TextWatcher descriptionWatcher = new TextWatcher() {
        String previousText;

        @Override
        public void onTextChanged(CharSequence arg0, int start, int before, int count) {
            // start and count describe the span just inserted; checkDescriptionLength hands them
            // to deleteRange when the text has grown past 1000 characters.
            checkDescriptionLength(start, count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = descriptionEdit.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshPublishButton();
        }
    };

    /**
     * Receives decoded cover frames as what == 1 messages, each carrying a FrameInfo in obj.
     * Because the handler is created with the activity, its messages run on that thread and can
     * touch coverFrames without locking.
     */
    protected Handler coverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                VideoCoverActivity.FrameInfo info = (VideoCoverActivity.FrameInfo) msg.obj;

                // complete stays true only if, after this message is applied, every entry is
                // loaded. Example: with frames at times 0, 1000 and 2000, the messages for 0 and
                // 1000 leave complete false, and the message for 2000 turns it true and triggers
                // the broadcast.
                boolean complete = true;
                for (int i = 0; i < coverFrames.size(); i++) {
                    VideoCoverActivity.FrameInfo frameInfo = coverFrames.get(i);
                    // Entries are matched by time, so every entry with an equal time receives the
                    // same bitmap.
                    if (frameInfo.time == info.time) {
                        frameInfo.loaded = true;
                        frameInfo.frame = info.frame;
                    }
                    if (!frameInfo.loaded) {
                        complete = false;
                    }

                }

                // The size test stops a broadcast for an empty list, where the loop never runs and
                // complete would stay true.
                if (coverFrames.size() > 0 && complete) {

                    Intent intent = new Intent();
                    intent.setAction(actionKeyFrames);

                    sendBroadcast(intent);

                }
            }
        }
    };
    private FlexboxLayout topicsLayout;
    private TextView topicCountView;
    private View addTopicButton;
    private View topicFullView;
    private View topicNormalView;
    /**
     * Topic ids mapped to topics, used only to reject duplicates in addTopicFromIntent. The chips
     * in topicsLayout, not this map, are what publishWorks sends.
     */
    private SparseArray<TopicManager.Topic> selectedTopics = new SparseArray<TopicManager.Topic>();
    /**
     * In the publish listener this maps to a report code: "Discover" gives 1, "HashtagPage" gives
     * 2, "shareVideo" gives 3, and anything else, including null, gives -1.
     */
    private String source;  // 新建作品的来源
    /**
     * Set near the end of onCreate; reportStayTime subtracts it when the activity is destroyed.
     */
    private long startTime;
    /**
     * One instance is shared by every thumbnail cell so that each is clipped to the same rounded
     * rectangle.
     */
    private RoundRectPathProvider pathProvider;

    /**
     * Logs state changes for the current publishTaskId and ignores every other task.
     */
    private WorksUploadManager.WorksStateListener publishListener = new WorksUploadManager.WorksStateListener() {

        @Override
        public void onStateChanged(int taskId, int state, int process, String feedId) {
            if (publishTaskId == taskId) {
                Logger.log(tag, 1, "onPublishStateChanged mState:" + state + " process:" + process +
                        " feedId:" + feedId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_works);
        readIntentExtras();
        initViews();
        addTopicFromIntent(getIntent(), false);
        ReportUtils.reportCommEvent("Discover", null, "EditPage", null,
                "PageView", null, null, null,
                null, null, null, null);
        startTime = System.currentTimeMillis();
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    // 读取已选媒体和来源，并按屏幕宽度计算每个作品格子的边长
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Media chosen before this screen opened; each item is copied into selectedMedia, and
            // a missing extra leaves the list empty.
            ArrayList<LocalMediaInfo> paths = intent.getParcelableArrayListExtra("PhotoConst.SELECTED_PATHS");
            if (paths != null) {
                for (int i = 0; i < paths.size(); i++)
                    selectedMedia.add(paths.get(i));
            }

            source = intent.getStringExtra("PhotoConst.SOURCE");
        }

        prefs = getSharedPreferences("createworks", MODE_PRIVATE);
        // 当是视频新建作品页面时，稍微做些特殊处理（类型 1 为视频）
        if (selectedMedia.size() > 0 && ActivityTransition.getMediaType(selectedMedia.get(0)) == 1) {
            // A hook that does nothing in this class; it runs before any view exists.
            onVideoSelected(selectedMedia.get(0));
        }

        horizontalGap = DisplayUtil.dpToPx(this, 9);
        verticalGap = DisplayUtil.dpToPx(this, 9);
        Point point = new Point();
        CameraAvailability.readDisplaySize(CreateWorksActivity.this, point);
        // min of the display sides gives the same cell size in either orientation. Example: a
        // 1080x1920 display at 3x density gives 1080 - 45*2 - 27*2 - 2 = 934, and integer division
        // by 3 makes worksSize 311 px.
        int newWidth = Math.min(point.x, point.y) - DisplayUtil.dpToPx(this, 15) * 2 - horizontalGap * 2 - 1 - 1;
        worksSize = newWidth / 3;
    }

    protected void initViews() {

        // The close icon goes through onBackPressed, so leaving from the title bar also asks for
        // confirmation.
        titleBar.setLeftImage(R.drawable.common_black_close);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        titleBar.setRightText(R.string.create_works_title_right_btn);

        // Reshapes the right title text into a 60x30dp button. The 15dp right margin is applied
        // only when the parent's params support margins.
        TextView rightTextview = titleBar.getRightText();
        ViewGroup.LayoutParams lp = rightTextview.getLayoutParams();

        rightTextview.setTextSize(14);
        rightTextview.setPadding(0, 0, 0, 0);
        lp.width = DisplayUtil.dpToPx(this, 60);
        lp.height = DisplayUtil.dpToPx(this, 30);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = DisplayUtil.dpToPx(this, 15);
        }

        titleBar.setOnRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                publishWorks();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        descriptionEdit = (TagEditText) findViewById(R.id.edit_description);
        // Called before any media-driven refresh so the button starts in the correct enabled or
        // grey style.
        refreshPublishButton();
        remainingCountView = (TextView) findViewById(R.id.remaining_words);

        SoftKeyboardScrollView softKeyboardScrollView = (SoftKeyboardScrollView) findViewById(R.id.softKeyboardScrollView);
        softKeyboardScrollView.setSoftKeyboardChangedListener(new SoftKeyboardScrollView.SoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {
                keyboardShown = true;
            }

            @Override
            public void onSoftKeyboardHidden() {
                keyboardShown = false;
            }
        });

        worksLayout = (FlexboxLayout) findViewById(R.id.layout_works);

        topicsLayout = (FlexboxLayout) findViewById(R.id.layout_topics);
        topicCountView = (TextView) findViewById(R.id.topic_counts);

        // add new works button.
        addWorksButton = worksLayout.findViewById(R.id.btn_add_works);
        // The add button is sized to one grid cell and shares this activity's onClick dispatcher.
        if (addWorksButton != null) {
            FlexboxLayout.LayoutParams plp = (FlexboxLayout.LayoutParams) addWorksButton.getLayoutParams();
            plp.width = worksSize;
            plp.height = worksSize;
            addWorksButton.setLayoutParams(plp);
            addWorksButton.setOnClickListener(this);
        }
        pathProvider = new RoundRectPathProvider(this);

        addTopicButton = findViewById(R.id.btn_add_topic);
        addTopicButton.setOnClickListener(this);
        topicFullView = findViewById(R.id.topic_full);
        topicNormalView = findViewById(R.id.topic_normal);

        // Draws the media received in the intent. The watcher is attached afterwards, once
        // remainingCountView and the title bar it updates are in place.
        refreshWorkViews();
        descriptionEdit.addTextChangedListener(descriptionWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but accepts no new ones.
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
        // Dropping queued messages before recycleCoverFrames means no late frame message is
        // handled after the list has been emptied and its bitmaps recycled.
        coverHandler.removeCallbacksAndMessages(null);

        recycleCoverFrames();

        // 页面停留时长
        reportStayTime();

        // Any failure while releasing the retriever is caught and logged at debug level, so it
        // cannot escape onDestroy.
        try {
            if (retriever != null) {
                retriever.release();
                retriever = null;
            }
        } catch (Throwable e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(tag, 2, "onDestroy mmr error1:" + e.getMessage());
            }
        }
    }

    private void reportStayTime() {
        long endTime = System.currentTimeMillis();
        // Milliseconds from the end of onCreate to destruction; the value is sent as a string in
        // the staytime report.
        long stayTime = endTime - startTime;
        if (Logger.isDebugEnabled()) {
            Logger.log(tag, 2, "stayTime:", stayTime);
        }
        // 页面停留时长
        ReportUtils.reportCommEvent("Discover", null, "EditPage", null,
                null, null, "staytime", null,
                null, null, null, null, String.valueOf(stayTime), null);
    }

    private boolean hasSingleVideo() {
        // True when the first selected item is a video (media type 1). Callers turn it into "1" or
        // "0" in reports.
        return selectedMedia.size() > 0 && ActivityTransition.getMediaType(selectedMedia.get(0)) == 1;
    }

    protected LocalWorksInfo generateWorksInfo() {
        LocalWorksInfo workInfo = new LocalWorksInfo();
        // Uses getMixTagsText rather than the plain editable text, so the description is whatever
        // form that method produces for the tags in the editor.
        workInfo.description = descriptionEdit.getMixTagsText();
        workInfo.mFeeds = new ArrayList<FeedRes>();
        if (Logger.isVerboseEnabled()) {
            Logger.log(tag, 3, "generateWorksInfo description:" + workInfo.description);
        }

        // At most maxWorksCount feeds are built; each is a video (type 1) or an image (type 2) in
        // selection order.
        for (int i = 0; i < selectedMedia.size() && i < maxWorksCount; i++) {

            LocalMediaInfo localMediaInfo = selectedMedia.get(i);
            if (Logger.isDebugEnabled()) {
                Logger.log(tag, 2, "publishWork i:" + i + " localMediaInfo:" + localMediaInfo);
            }
            int type = ActivityTransition.getMediaType(localMediaInfo);
            if (type == 1) {
                // 视频
                FeedRes feedRes = new FeedRes();
                feedRes.resFilePath = localMediaInfo.path;
                feedRes.coverFilePath = "";
                // coverFilePath stays empty unless a cover path is set and that file still exists
                // on disk.
                if (!TextUtils.isEmpty(localMediaInfo.videoCoverPath) && FileUtils.fileExists(localMediaInfo.videoCoverPath)) {
                    feedRes.coverFilePath = localMediaInfo.videoCoverPath;
                }
                feedRes.type = 1;
                // Milliseconds rounded up to whole seconds. Example: 12001 ms gives 12 + 1 = 13,
                // 12000 ms gives 12, and 0 gives 0.
                feedRes.duration = (int) (localMediaInfo.mDuration / 1000 + (localMediaInfo.mDuration % 1000 > 0 ? 1 : 0));
                feedRes.width = localMediaInfo.mediaWidth;
                feedRes.height = localMediaInfo.mediaHeight;
                // Dimensions are swapped for quarter-turn rotations. Example: a 1920x1080 clip
                // with rotation 90 is sent as width 1080 and height 1920.
                if (localMediaInfo.rotation == 90 || localMediaInfo.rotation == 270) {
                    feedRes.width = localMediaInfo.mediaHeight;
                    feedRes.height = localMediaInfo.mediaWidth;
                }
                workInfo.mFeeds.add(feedRes);

                // Any recorded video turns compression off for the whole work; nothing here sets
                // it back on.
                if (localMediaInfo.isRecord) {
                    if (Logger.isDebugEnabled()) {
                        Logger.log(tag, 2, "publishWork i:" + i + " localMediaInfo:isRecord true");
                    }
                    workInfo.isNeedCompressVideo = false;
                }
            } else {
                // 图片
                FeedRes feedRes = new FeedRes();
                feedRes.resFilePath = localMediaInfo.path;
                feedRes.type = 2;

                feedRes.width = localMediaInfo.mediaWidth;
                feedRes.height = localMediaInfo.mediaHeight;

                // Images use orientation rather than rotation for the same quarter-turn swap.
                if (localMediaInfo.orientation == 90 || localMediaInfo.orientation == 270) {
                    feedRes.width = localMediaInfo.mediaHeight;
                    feedRes.height = localMediaInfo.mediaWidth;
                }
                workInfo.mFeeds.add(feedRes);
                if (Logger.isDebugEnabled()) {
                    Logger.log(tag, 2, "i:" + i + " type:" + feedRes.type + " width:" + feedRes.width + " height:" + feedRes.height);
                }
            }

        }

        return workInfo;
    }

    // 发布作品，把作品以及编辑好的描述交给上传管理器
    protected void publishWorks() {
        // Guards publishing itself; the grey button style from refreshPublishButton does not block
        // the click.
        if (selectedMedia.size() <= 0) {
            ToastHelper.makeInfoTextResource(CreateWorksActivity.this, R.string.create_works_empty, Toast.LENGTH_SHORT).showToast();
            return;
        }

        if (Logger.isDebugEnabled()) {
            Logger.log(tag, 2, "publishWork go");
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            hideProgressDailog();
        }

        // Chips are the children of topicsLayout, each tagged with its Topic by
        // addTopicFromIntent.
        final int count = topicsLayout.getChildCount();
        if (count > 3) {
            ToastHelper.makeInfoTextResource(CreateWorksActivity.this, R.string.create_works_max_topic, Toast.LENGTH_SHORT).showToast();
            return;
        }

        LocalWorksInfo workInfo = generateWorksInfo();

        // Cleared first so only the chips currently shown are sent, with their ids in on-screen
        // order.
        workInfo.mTopicList.clear();
        for (int i = 0; i < count; i++) {
            View v = topicsLayout.getChildAt(i);
            TopicManager.Topic topic = (TopicManager.Topic) v.getTag();
            workInfo.mTopicList.add(topic.mId);
        }
        if (Logger.isVerboseEnabled()) {
            Logger.log(tag, 3, "publishWork mTopicList:" + workInfo.mTopicList + "mSource:" + source);
        }

        publishTaskId = WorksUploadManager.getInstance().commitWorks(workInfo);

        if (publishTaskId != -1) {
            // Registered with the upload manager, so it can still report after finish below. It
            // acts only on this task's state 2 or 3, reporting "0" for 2 and "1" for 3, and then
            // unregisters itself.
            WorksUploadManager.getInstance().addListener(new WorksUploadManager.WorksStateListener() {

                @Override
                public void onStateChanged(int taskId, int state, int process, String feedId) {
                    if (taskId == publishTaskId) {
                        if ((state == 2) || (state == 3)) {
                            int sourceType = -1;
                            if ("Discover".equals(source)) {
                                sourceType = 1;
                            } else if ("HashtagPage".equals(source)) {
                                sourceType = 2;
                            } else if ("shareVideo".equals(source)) {
                                sourceType = 3;
                            }

                            ReportUtils.reportCommEventWithCallback("Discover", null, "EditPage", "EditContent", null, String.valueOf(sourceType), "clkPost", null,
                                    hasSingleVideo() ? "1" : "0", null, null,
                                    state == 2 ? "0" : "1", null);
                            WorksUploadManager.getInstance().removeListener(this);
                        }
                    }
                }
            });
        }

        // The page closes whether or not commitWorks accepted the work.
        finish();
    }


    void recycleCoverFrames() {
        // Walks backwards so that removing index i does not shift the entries still to be visited.
        // Each frame is detached before the bitmap is recycled, and bitmaps already recycled are
        // skipped.
        for (int i = coverFrames.size() - 1; i >= 0; i--) {

            Bitmap bmp = coverFrames.get(i).frame;
            coverFrames.get(i).frame = null;
            coverFrames.remove(i);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        coverFrames.clear();
    }


    @Override
    public void onBackPressed() {

        // Cancel does nothing, leaving the user on the page with the content intact.
        DialogInterface.OnClickListener onCancelCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        };

        DialogInterface.OnClickListener onOkCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Calls the superclass directly; calling onBackPressed here would reopen this
                // dialog instead of leaving.
                CreateWorksActivity.super.onBackPressed();
            }
        };

        CustomDialogUtils.showDialog(this, "确认要离开？", "离开后本页面内容将无法恢复",
                getString(R.string.button_cancel), getString(R.string.button_ok), onOkCallback, onCancelCallback);
    }

    /**
     * Appends cells after whatever is already in the grid, which is why callers run clearWorkViews
     * first. Example: 9 images hide the add button because i reaches 9; 4 images show it; 1 video
     * hides it.
     */
    protected void refreshWorkViews() {
        if (selectedMedia == null) {
            return;
        }
        refreshPublishButton();
        int i = 0;
        for (i = 0; i < selectedMedia.size() && i < maxWorksCount; i++) {
            addWorkView(i, selectedMedia.get(i));
        }
        if (i >= maxWorksCount) { // 数量达到最大值
            addWorksButton.setVisibility(View.GONE);
        } else {
            boolean hasVideo = (selectedMedia.size() > 0 && ActivityTransition.getMediaType(selectedMedia.get(0)) == 1);
            addWorksButton.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds one square cell for a media item and inserts it just before the add button.
     */
    protected void addWorkView(int index, LocalMediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;

        }

        int type = ActivityTransition.getMediaType(mediaInfo);
        if (type == 1) {
            Logger.log(tag, 3, " addWorks video ");
            addWorksButton.setVisibility(View.GONE);
            // A video stands alone: every child except the last one, the add button, is removed
            // before the video cell is added.
            for (int i = worksLayout.getChildCount() - 2; i >= 0; i--) {
                worksLayout.removeViewAt(i);
            }
        }
        if (Logger.isDebugEnabled()) {
            Logger.log(tag, 2, "addWorks index:" + index + " mediaInfo:" + mediaInfo);
        }

        // Inflated without a parent, so the cell's size comes from the params set at the end of
        // this method.
        ClipPathFrameLayout frameContainer = (ClipPathFrameLayout) getLayoutInflater().inflate(R.layout.activity_create_works_item, null);
        // 圆角
        frameContainer.setPathProvider(pathProvider);
        // 设置 tag
        frameContainer.setTag(mediaInfo.path);
        // 设置图片
        ImageView imageView = (ImageView) frameContainer.findViewById(R.id.image_work);
        // Stored under the R.id.layout_works key; onClick reads it back to open the preview at
        // this item.
        imageView.setTag(R.id.layout_works, mediaInfo.path);
        imageView.setOnClickListener(this);

        String url = ActivityTransition.getMediaUrl(mediaInfo);
        Logger.log(tag, 2, "url:" + url);
        int durationmillseconds = 0;
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(worksSize, worksSize);

        if (type == 1) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String strWidth = "", strHeight = "", strDuration = "";
            try {
                // Reads the video's size and duration. If any step throws, the strings keep
                // whatever was read before the failure and the retriever is still released.
                mmr.setDataSource(mediaInfo.path);//视频文件路径
                strWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//获取宽
                strHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//获取高
                strDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//获取时长毫秒
            } catch (Throwable e) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(tag, 2, "addWorks mmr error:" + e.getMessage());
                }
            } finally {
                try {
                    mmr.release();
                } catch (Throwable e) {
                    if (Logger.isDebugEnabled()) {
                        Logger.log(tag, 2, "addWorks mmr error1:" + e.getMessage());
                    }
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.log(tag, 2, "addWorks strWidth:" + strWidth + " strHeight:" + strHeight);
            }

            // Duration is parsed only when the width, height and duration were all read. If
            // extraction fails, it stays at 0 and no duration label is shown.
            if (!TextUtils.isEmpty(strWidth) && !TextUtils.isEmpty(strHeight) && !TextUtils.isEmpty(strDuration)) {
                durationmillseconds = Integer.valueOf(strDuration);
            }
            RequestOptions options = new RequestOptions().placeholder(placeholderDrawable).error(R.drawable.no_photo)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // A saved cover is preferred. If that file is gone, the stale path is cleared and the
            // media URL is loaded instead.
            if (FileUtils.fileExists(mediaInfo.videoCoverPath)) {
                Glide.with(this).load(mediaInfo.videoCoverPath).apply(options).into(imageView);
            } else {
                mediaInfo.videoCoverPath = null;
                Glide.with(this).load(url).apply(options).into(imageView);
            }
        } else {
            // Three cells per row. Indices 0 and 1 keep a right gap and index 2 loses it, indices
            // 0 to 5 get a bottom gap, and indices 6 to 8 form the last row with none.
            params.rightMargin = horizontalGap;
            if (index < 6) {
                params.bottomMargin = verticalGap;
            }
            if (index % 3 == 2) {
                params.rightMargin = 0;
            }
            // Disk cache off, memory cache skipped, and a signature stamped with the current time,
            // so each load decodes the file again instead of reusing a cached bitmap for the same
            // path.
            RequestOptions options = new RequestOptions().placeholder(placeholderDrawable).error(R.drawable.no_photo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .signature(new ObjectKey("create_image_" + url.hashCode() + "_" + System.currentTimeMillis()));
            Glide.with(this).load(url).apply(options).into(imageView);
        }
        TextView duration = (TextView) frameContainer.findViewById(R.id.video_duration);
        View playView = frameContainer.findViewById(R.id.btn_play);
        View editView = frameContainer.findViewById(R.id.btn_edit);
        if (type == 1) {
            // The duration label appears only when the duration was parsed and is above zero; the
            // play and edit buttons appear for every video cell.
            if (durationmillseconds > 0) {
                duration.setText(ArrayFormatter.formatDuration(durationmillseconds));
                duration.setVisibility(View.VISIBLE);
            }
            playView.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);
            editView.setOnClickListener(this);
        }
        // 设置布局参数
        frameContainer.setLayoutParams(params);
        // Inserting at childCount - 1 keeps the add button last; a layout with no children simply
        // gets the cell appended.
        if (worksLayout.getChildCount() >= 1)
            worksLayout.addView(frameContainer, worksLayout.getChildCount() - 1);
        else
            worksLayout.addView(frameContainer);
    }

    public void clearWorkViews() {
        // Keeps only the last child, the add button. Example: 4 thumbnails plus the button removes
        // indices 3 down to 0.
        for (int i = worksLayout.getChildCount() - 2; i >= 0; i--) {
            worksLayout.removeViewAt(i);
        }
    }

    protected void openTopicPicker() {
        Intent intent = new Intent(this, AddTopicActivity.class);
        // Request code 1 is handled by onActivityResult case 1.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btn_add_topic:
                final int count = topicsLayout.getChildCount();
                // Limits chips to three; the report below still records the current chip count.
                if (count >= 3) {
                    ToastHelper.makeInfoTextResource(CreateWorksActivity.this, R.string.create_works_max_topic, Toast.LENGTH_SHORT).showToast();
                    break;
                }
                openTopicPicker();

                // 选择话题
                ReportUtils.reportCommEvent("Discover", null, "EditPage", "EditContent", "AddHashtag", null, null, null,
                        null, String.valueOf(topicsLayout.getChildCount()), null, null);
                break;
            case R.id.btn_add_works: {
                // The picker allows up to 9 items with at most one video and receives the current
                // selection. Its result returns as request code 3.
                Intent intent = new Intent(CreateWorksActivity.this, MediaSelectorActivity.class);
                intent.putExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA", 3);
                intent.putExtra("PhotoConst.IS_SINGLE_MODE", false);
                intent.putExtra("PhotoConst.MAXUM_SELECTED_NUM", 9);
                intent.putExtra("PhotoConst.MAXUM_SELECTED_NUM_VIDEO", 1); //视频选择数量最大为1
                intent.putExtra("PhotoConst.IS_SUPPORT_VIDEO_CHECKBOX", true);
                intent.putExtra("PhotoConst.IS_FORWARD_TO_CREAT", false);
                intent.putExtra("PhotoConst.PHOTO_PATHS", selectedMedia);
                intent.putExtra("PhotoConst.SOURCE", "Discover");
                startActivityForResult(intent, 3);
            }
            break;
            case R.id.btn_edit: {
                Intent intent = new Intent(CreateWorksActivity.this, VideoCoverActivity.class);
                // The edit button exists only on video cells, and a video is the sole selected
                // item, so index 0 is the video being edited.
                String videoUrl = selectedMedia != null ? selectedMedia.get(0).path : null;
                intent.putExtra("PhotoConst.VIDEO_PATH", videoUrl);
                startActivityForResult(intent, 2);
            }
            break;

            case R.id.image_work: {
                /**
                 * 调取预览
                 */
                Intent intent = getIntent();
                String currentPhotoPath = (String) view.getTag(R.id.layout_works);
                HashMap<String, LocalMediaInfo> selectedInfoMap = new HashMap<String, LocalMediaInfo>();
                // 已经选择的图片
                ArrayList<String> previewPhotos = new ArrayList<String>();
                if (selectedMedia != null) {
                    for (int i = 0; i < selectedMedia.size(); i++) {
                        String path = selectedMedia.get(i).path;
                        if (!TextUtils.isEmpty(path)) {
                            previewPhotos.add(path);
                            selectedInfoMap.put(path, selectedMedia.get(i));
                        }
                    }
                }

                // Position of the tapped item among the non-empty paths; 0 is used when it is not
                // found.
                int tempIndex = previewPhotos.indexOf(currentPhotoPath);
                intent.putExtra("PeakConstants.selectedMediaInfoHashMap", selectedInfoMap);
                intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", previewPhotos);
                intent.putExtra("PhotoConst.CURRENT_SELECTED_INDEX", tempIndex == -1 ? 0 : tempIndex);
                intent.putExtra("PhotoConst.SHOW_ALBUM", false);

                intent.putExtra("PhotoConst.IS_SHOW_SELECT_BOX", false);
                intent.putExtra("PhotoConst.IS_SHOW_DELETE_BTN", true);

                intent.putExtra("title.lefttext", "发布");
                intent.setClass(CreateWorksActivity.this, PhotoPreviewActivity.class);

                // Deletions made in the preview come back through onActivityResult case 4.
                startActivityForResult(intent, 4);
            }
            break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Only changes the button's look; the click handler still reaches publishWorks, which checks
     * for empty media itself.
     */
    protected void refreshPublishButton() {
        if (selectedMedia.size() <= 0) {
            setPublishButtonStyle(false);
        } else {
            setPublishButtonStyle(true);
        }
    }

    private void setPublishButtonStyle(boolean isEnable) {
        if (isEnable) {
            titleBar.getRightText().setTextColor(getResources().getColor(R.color.white));
            titleBar.getRightText().setBackgroundResource(R.drawable.create_works_release_normal_bg);
        } else {
            titleBar.getRightText().setTextColor(Color.parseColor("#FFB2B8BA"));
            titleBar.getRightText().setBackgroundResource(R.drawable.create_works_release_grey_bg);
        }
    }

    /**
     * 返回false表示超出限制
     */
    protected boolean checkDescriptionLength(int start, int count) {
        // Over 1000 characters, the just-inserted span is deleted, a toast is shown and the text
        // is measured again. Above 900 characters the remaining count is displayed. Example: 950
        // characters shows "50", and 900 shows nothing.
        int length = descriptionEdit.getText().length();
        boolean result = (length <= 1000);
        if (!result) {
            descriptionEdit.deleteRange(start, count);
            ToastHelper.makeInfoTextResource(CreateWorksActivity.this, R.string.create_works_description_too_long, Toast.LENGTH_SHORT).showToast();
        }
        if (!result) {
            length = descriptionEdit.getText().length();

        }
        if (length > 900) {
            remainingCountView.setText(String.valueOf(1000 - length));// 剩余字数
        } else {
            remainingCountView.setText("");
        }
        return result;
    }

    /**
     * Reads a serialized Topic from "TopicData". A topic without a title, or with an id already in
     * selectedTopics, adds nothing. isFromList only controls the ChooseHashtag report.
     */
    private void addTopicFromIntent(Intent intent, boolean isFromList) {
        if (intent != null) {
            TopicManager.Topic topic = (TopicManager.Topic) intent.getSerializableExtra("TopicData");
            if (topic != null && !TextUtils.isEmpty(topic.mTitle)) {
                if (selectedTopics.get(topic.mId) != null) {
                    // already exist
                    return;
                }
                if (Logger.isInfoEnabled()) {
                    Logger.log(tag, 3, "Add TopicData id:" + topic.mId);
                }
                // Each chip is 30dp tall and as wide as its text, with 12dp right and bottom gaps.
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        DisplayUtil.dpToPx(this, 30));
                params.rightMargin = params.bottomMargin = DisplayUtil.dpToPx(this, 12);
                LinearLayout topicView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_create_works_topic, null);
                topicView.setTag(topic);
                ((TextView) topicView.findViewById(R.id.topic_content)).setText(topic.mTitle);
                topicView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        // Tapping a chip removes it from both the layout and selectedTopics, so
                        // the same topic can be picked again later.
                        topicsLayout.removeView(v);
                        refreshTopicCount();
                        TopicManager.Topic topic = (TopicManager.Topic) v.getTag();
                        selectedTopics.remove(topic.mId);
                        ReportUtils.reportCommEvent("Discover", null, "EditPage", "HashtagBtn", "DelHashtag", null, null, String.valueOf(topic.mId),
                                null, null, null, null);
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
                topicView.setLayoutParams(params);
                topicsLayout.addView(topicView);
                selectedTopics.put(topic.mId, topic);
                if (isFromList) {
                    ReportUtils.reportCommEvent("Discover", null, "HashtagList", "HashtagBtn", "ChooseHashtag", null, null, String.valueOf(topic.mId),
                            null, null, null, null);
                }
            }
        }
        // Runs even when no topic was added, which sets the initial counter when called from
        // onCreate.
        refreshTopicCount();
    }

    private void refreshTopicCount() {
        // Remaining slots are 3 minus the chip count capped at 3. Example: 2 chips show "1" with
        // the normal view, and 3 chips show "0" with the full view.
        final int count = topicsLayout.getChildCount();
        int mCount;
        if (count >= 3) {
            topicNormalView.setVisibility(View.GONE);
            topicFullView.setVisibility(View.VISIBLE);
            mCount = 3;
        } else {
            topicNormalView.setVisibility(View.VISIBLE);
            topicFullView.setVisibility(View.GONE);
            mCount = count;
        }
        topicCountView.setText(String.valueOf(3 - mCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && intent != null) {
                    addTopicFromIntent(intent, true);
                }
                // Cleared whatever the picker returned.
                isTopicPicking = false;
                break;
            case 2:
                if (resultCode == RESULT_OK && intent != null) {
                    final String coverPath = intent.getStringExtra("PhotoConst.VIDEO_COVER_PATH");
                    final String videoPath = intent.getStringExtra("PhotoConst.VIDEO_PATH");
                    // A missing video path or cover path, or a cover file that does not exist,
                    // leaves both the data and the grid unchanged.
                    if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(coverPath) || !FileUtils.fileExists(coverPath)) {
                        break;
                    }

                    // Stores the new cover on the matching media, so generateWorksInfo sends it as
                    // coverFilePath.
                    for (int i = 0; i < selectedMedia.size() && i < maxWorksCount; i++) {
                        LocalMediaInfo mediaInfo = selectedMedia.get(i);
                        if (mediaInfo.path != null && mediaInfo.path.equals(videoPath)) {
                            mediaInfo.videoCoverPath = coverPath;
                        }
                    }

                    // Finds the cell whose String tag equals videoPath and reloads its image with
                    // the disk cache off, so the new cover file is actually read.
                    for (int i = worksLayout.getChildCount() - 1; i >= 0; i--) {
                        View v = worksLayout.getChildAt(i);
                        if (v instanceof FrameLayout) {
                            if (v.getTag() != null && (v.getTag() instanceof String) && videoPath.equals((String) v.getTag())) {
                                ImageView imgview = (ImageView) ((FrameLayout) v).findViewById(R.id.image_work);

                                Logger.log(tag, 2, "new cover url:" + coverPath);
                                RequestOptions options = new RequestOptions().placeholder(placeholderDrawable).error(R.drawable.no_photo)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                                Glide.with(this).load(coverPath).apply(options).into(imgview);
                            }
                        }
                    }
                }
                break;
            /**
             * 选择图片/视频
             */
            case 3:
                if (resultCode == RESULT_OK && intent != null) {
                    boolean isFromCamera = intent.getBooleanExtra("PhotoConst.IS_FROM_CAMERA", false);
                    // Null entries are dropped. If the list ends up empty, the current selection
                    // and grid are left untouched.
                    ArrayList<LocalMediaInfo> paths = intent.getParcelableArrayListExtra("PhotoConst.SELECTED_PATHS");
                    ArrayList<LocalMediaInfo> medias = new ArrayList<LocalMediaInfo>();
                    if (paths != null) {
                        for (int i = 0; i < paths.size(); i++) {
                            if (paths.get(i) != null) {
                                medias.add(paths.get(i));
                            }
                        }

                        if (medias.size() > 0) {
                            // From the camera, a video (mime "video/mp4") replaces the selection
                            // and an image is appended. From the picker, the returned list
                            // replaces the selection, since the picker was given the current one.
                            if (isFromCamera) {
                                if (medias.get(0).mMimeType.equals("video/mp4")) {
                                    selectedMedia = medias;
                                } else {
                                    selectedMedia.addAll(medias);
                                }
                            } else {
                                selectedMedia = medias;
                            }

                            LocalMediaInfo info = medias.get(0);
                            int type = ActivityTransition.getMediaType(selectedMedia.get(0));
                            if (type == 1) {
                                // Frames belonging to a previously selected video are recycled
                                // before the hook runs for the new one.
                                recycleCoverFrames();
                                onVideoSelected(selectedMedia.get(0));
                            }
                            // The grid is emptied and then rebuilt from the new selection.
                            clearWorkViews();
                            refreshWorkViews();

                            ReportUtils.reportCommEvent("Discover", null, "EditPage", "EditContent", "AddMedia", null, hasSingleVideo() ? "1" : "0", null,
                                    null, String.valueOf(medias.size()), null, null);
                        }
                    }
                }
                break;
            /*
             * 删除预览中移除的图片
             */
            case 4: {

                if (intent != null) {
                    ArrayList<String> deletedList = intent.getStringArrayListExtra("PhotoConst.DELETE_PHOTO_LIST");
                    if (deletedList != null && deletedList.size() > 0) {
                        ReportUtils.reportCommEvent("Discover", null, "EditPage", "EditContent", "DelMedia", null, hasSingleVideo() ? "1" : "0", null,
                                null, null, null, null);
                        // Removes every item whose path is in deletedList. Walking backwards keeps
                        // indices valid after a removal, and break stops the inner loop once the
                        // item is gone.
                        for (int i = selectedMedia.size() - 1; i >= 0; i--) {
                            for (int j = 0; j < deletedList.size(); j++) {
                                if (selectedMedia.get(i).path.equals(deletedList.get(j))) {
                                    selectedMedia.remove(i);
                                    break;
                                }
                            }

                        }
                        clearWorkViews();
                        refreshWorkViews();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Called when a video becomes the first selected item, from readIntentExtras and from the
     * media picker result; empty in this class.
     */
    protected void onVideoSelected(LocalMediaInfo mediaInfo) {
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Reports the key press to the performance instrumentation and then defers to the default
        // handling.
        QAPMActionInstrumentation.onKeyDownAction(i, getClass().getName());
        return super.onKeyDown(i, keyevent);
    }

    @Override
    protected void onRestart() {
        // The restart, resume, start and stop overrides wrap the superclass calls with begin and
        // end hooks for the performance instrumentation.
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Clips a thumbnail cell to a rounded rectangle with a 10dp corner radius.
     */
    private static class RoundRectPathProvider implements ClipPathFrameLayout.PathProvider {

        private float radius;

        RoundRectPathProvider(Context context) {
            radius = DisplayUtil.dpToPx(context, 10);
        }

        @Override
        public void buildPath(ClipPathFrameLayout frameLayout, Path path) {

            // The rectangle is rebuilt from the view's current size each time. Example: a 311 px
            // cell at 3x density gets a 0..311 square with 30 px corners.
            path.addRoundRect(new RectF(0, 0, frameLayout.getWidth(), frameLayout.getHeight()), radius, radius, Path.Direction.CW);
        }
    }
}
