/*
 * Shows the resources of one feed full-screen in a swipeable gallery, starting at the position
 * passed in the intent, with a current/total counter, a back button and a long-press sheet that
 * downloads the item's url into the system album. onCreate reads the FeedDisplay from the intent
 * and preloads later type 2 resources through Glide, then wires the gallery; a failure in either
 * step is logged and finishes the activity. The inner adapter reads feedDisplay directly, so it
 * depends on initFeedData having set it before initViews. The lifecycle overrides wrap the
 * superclass calls with QAPM tracing hooks.
 */
package com.tencent.kapu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.tencent.common.BaseApplication;
import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.crop.PermissionChecker;
import com.tencent.util.FileUtils;
import com.tencent.util.BitmapUtil;
import com.tencent.util.NotchUtils;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.ProGallery;
import com.tencent.kapu.dialog.ActionSheet;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import android.widget.AdapterView;
import com.tencent.view.Gallery;

import java.io.File;

@QAPMInstrumented
public class WorksFullWndPreviewActivity extends BaseActivity implements View.OnClickListener {
    View topBar;

    ProGallery gallery;

    WorksFullWndPreviewActivity.PreviewAdapter adapter;

    TextView currentIndicatorText;

    TextView totalIndicatorText;

    boolean showBars = true;

    FeedDisplay feedDisplay;

    /**
     * Zero-based index of the first item shown, read from the intent's "position" extra with a
     * default of 0, and displayed one-based in the counter.
     */
    int currentPosition = 0;

    /**
     * Per-position flag that is set while a save download for that position is in flight and reset
     * in onComplete, so a second save of the same item is ignored until then.
     */
    protected SparseArray<Boolean> savingFlags = new SparseArray<>();

    /**
     * Keeps the first onItemSelected callback from being reported as a swipe; it is cleared after
     * that callback.
     */
    private boolean isFirstSelection = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns comes after the try, so
        // it is reached even when creation fails and finish() is called.
        QAPMTraceEngine.startTracing(getClass().getName());
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_works_full_wnd_preview);

            // The status bar is hidden both through the window flag and through immersionBar,
            // leaving the whole window to the gallery.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            immersionBar.hideStatusBar();

            initFeedData();

            initViews();
        } catch (Throwable e) {
            Logger.log(tag, 1, "onCreate error:" + e);
            finish();
        }
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getStatuBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * 初始化运行数据
     */
    protected void initFeedData() throws Throwable {
        Intent intent = getIntent();
        if (intent == null) throw new Throwable("Intent empty");

        //获取位置
        currentPosition = intent.getIntExtra("position", 0);
        //获取数据
        feedDisplay = (FeedDisplay) intent.getSerializableExtra("FeedDisplay");

        if (feedDisplay == null || feedDisplay.res == null || feedDisplay.res.size() <= 0) {
            throw new Throwable("mFeedDisplay empty");
        }

        //预加载第一项之后类型为2的资源
        for (int i = 1; i < feedDisplay.res.size(); i++) {
            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so each preload fetches the image at its
            // original size, the same size loadImage requests.
            RequestOptions requestOptions = new RequestOptions()
                .override(Integer.MIN_VALUE);
            FeedRes feedRes = feedDisplay.res.get(i);
            String url = feedRes.url;

            if (feedRes.type == 2) {
                Glide.with(this)
                    .load(url)
                    .apply(requestOptions)
                    .preload();
            }
        }
    }

    /**
     * 初始化视图
     */
    protected void initViews() {
        topBar = findViewById(R.id.top_bar);
        NotchUtils.adaptNotch(BaseApplication.getContext(), this, findViewById(R.id.view_notch));

        currentIndicatorText = (TextView) findViewById(R.id.text_indicator_current);
        totalIndicatorText = (TextView) findViewById(R.id.text_indicator_total);

        // currentPosition is zero-based, so for example position 2 in a feed of 5 resources shows
        // 3 / 5.
        currentIndicatorText.setText(String.valueOf(currentPosition + 1));
        totalIndicatorText.setText(String.valueOf(feedDisplay.res.size()));

        View backBtn = findViewById(R.id.back_btn);
        backBtn.setClickable(true);
        backBtn.setOnClickListener(this);

        gallery = (ProGallery) findViewById(R.id.gallery);
        adapter = new WorksFullWndPreviewActivity.PreviewAdapter();
        gallery.setAdapter(adapter);
        // The adapter also acts as the gallery's no-blank listener; of those callbacks, only
        // onNoBlankStart does anything.
        gallery.setOnNoBlankListener(adapter);
        gallery.setSpacing(getResources().getDimensionPixelSize(R.dimen.photo_preview_gallery_space));
        gallery.setSelection(currentPosition);

        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                Logger.log(tag, 2, "onItemLongClick : " + position);
                // Returning true consumes the long press, so the item click, which closes the
                // page, does not also fire.
                showActionSheet(position);
                return true;
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentIndicatorText.setText(String.valueOf(position + 1));
                totalIndicatorText.setText(String.valueOf(feedDisplay.res.size()));

                if(!isFirstSelection) {
                    // Only selections after the first are reported, tagged with the feed type
                    // taken from the first resource and the feed id.
                    ReportUtils.reportCommEvent("Discover", null, "ContentPage", "ContentDetail", "SwipePic", null, getFeedType(), feedDisplay.id, null, null, null, null);
                }

                isFirstSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Tapping any item leaves the preview, the same as the
                                            // back button.
                                            onBackPressed();
                                           }
                                       }
        );
    }

    @Override
    protected boolean useImmersionBar() {
        // Opts out of the base class's immersion bar handling; full-screen mode comes from the
        // window flag set in onCreate.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart(){
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart(){
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onResume(){
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Button 0 is save, the first button added; any other button, including cancel, only dismisses
     * the sheet. The early returns in the save branch leave the sheet showing, because only paths
     * that reach the end of the listener call dismiss.
     */
    protected void showActionSheet(final int position) {
        final ActionSheet actionSheet = ActionSheet.create(this);
        actionSheet.addButton(R.string.button_save_image);
        actionSheet.addButton(R.string.button_cancel);
        actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int buttonId) {
                switch (buttonId) {
                    case 0: {
                        if (!PermissionChecker.hasStoragePermission(WorksFullWndPreviewActivity.this)) {
                            return ;
                        }

                        Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
                        if (downloader == null) return;

                        // A save already running for this position ends the click here; the flag
                        // is set before the resource is looked up and before the download is
                        // queued.
                        if (savingFlags.get(position) != null && savingFlags.get(position).booleanValue()) return;
                        savingFlags.put(position, true);

                        FeedRes feedRes = adapter.getFeedRes(position);
                        if (feedRes == null || TextUtils.isEmpty(feedRes.url)) {
                            return;
                        }

                        File dir = new File(FileUtils.getTempDir(v.getContext()));
                        dir.mkdirs();
                        // getFileExtensionFromUrl yields an extension, not a MIME type: for
                        // example ".../a.jpg?x=1" gives "jpg", so the file becomes
                        // kapu_<millis>.jpg, and a url with no extension falls back to png.
                        String mime = MimeTypeMap.getFileExtensionFromUrl(feedRes.url);
                        if (TextUtils.isEmpty(mime)) {
                            mime = "png";
                        }
                        // The millisecond timestamp in the name keeps repeated saves from reusing
                        // one file in the temp dir.
                        final File encFile = new File(dir, "kapu_" + System.currentTimeMillis() + "." + mime);
                        DownloadTask task = new DownloadTask(feedRes.url, encFile);
                        task.keepAlive = true;
                        task.notifyOnProgress = true;
                        task.priority = 1;
                        task.forceDownload = true;
                        task.skipCheck = true;
                        downloader.enqueue(task, new DownloadListener() {
                            @Override
                            public void onComplete(DownloadTask task) {
                                super.onComplete(task);

                                // If the activity is finishing when the download completes,
                                // nothing is saved and the flag for this position is not reset.
                                if (isFinishing()) return;

                                // The downloaded temp file is handed to saveToAlbum, and its
                                // boolean result decides which toast is shown.
                                if (BitmapUtil.saveToAlbum(WorksFullWndPreviewActivity.this, encFile)) {
                                    TaskExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.makeInfoText(BaseApplication.getContext(), "已保存到系统相册！", 1).showToast();
                                        }
                                    });
                                } else {
                                    TaskExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.makeInfoText(BaseApplication.getContext(), "保存图片失败！", 1).showToast();
                                        }
                                    });
                                }
                                // Clearing the flag lets this position be saved again.
                                savingFlags.put(position, false);
                            }
                        }, null);

                        // The download is reported when it is queued, not when it finishes.
                        ReportUtils.reportCommEvent("ugc", null, "ContentPage", null, "clickdownload", null, null, feedDisplay.id, null, null, null, null);
                    } break;

                    default:
                        break;
                }
                actionSheet.dismiss();
            }
        });
        actionSheet.show();
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Only the back button is handled here; the QAPM enter and exit calls wrap every click.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Binds each FeedRes to a gallery cell. Type 1 items get an inflated video layout that shows
     * their cover, and all others get a plain ImageView that shows their url. Item ids are simply
     * the positions.
     */
    class PreviewAdapter extends BaseAdapter implements ProGallery.OnNoBlankListener {

        @Override
        public int getCount() {
            // Without feed data the count is zero, so the gallery shows nothing rather than
            // indexing into a missing list.
            if (feedDisplay == null || feedDisplay.res == null) return 0;

            return feedDisplay.res.size();
        }

        @Override
        public Object getItem(int position) {
            return getFeedRes(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null for any out-of-range position, for example -1, or 5 in a list of 5.
         */
        public FeedRes getFeedRes(int position) {
            if (feedDisplay == null || feedDisplay.res == null ||
                position >= feedDisplay.res.size() || position < 0) return null;

            return feedDisplay.res.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it matches the item type, and it is always
            // bound again to the item at this position.
            boolean recycledVideo = convertView != null && convertView.getTag(R.id.tag_instant_video_preview) != null;

            View view = null;
            ImageView thumbView = null;
            FeedRes feedRes = getFeedRes(position);

            boolean isVideo = feedRes.type == 1;
            if (isVideo) {
                if (recycledVideo) {
                    view = convertView;
                } else {
                    view = getLayoutInflater().inflate(R.layout.activity_photo_preview_video, null);
                    // Setting the tag here is what lets a later getView call recognise this view
                    // as a reusable video cell.
                    view.setTag(R.id.tag_instant_video_preview, true);
                    view.setLayoutParams(new Gallery.LayoutParams(-1, -1));
                }
                thumbView = (ImageView) view.findViewById(R.id.preview_video_cover);
            } else {
                // A recycled ImageView is reused only when it is not a video cell; anything else
                // is replaced with a new 400 by 400 ImageView.
                if (convertView instanceof ImageView && !recycledVideo) {
                    thumbView = (ImageView) convertView;
                } else {
                    thumbView = new ImageView(parent.getContext());
                    thumbView.setLayoutParams(new Gallery.LayoutParams(400, 400));
                }

                view = thumbView;
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String shareElementKey = "shareImage" + position;
                // Names each thumbnail by position, for example shareImage3, so it can take part
                // in a shared element transition; setTransitionName exists only from API 21 on.
                thumbView.setTransitionName(shareElementKey);
            }

            String thumbUrl = feedRes.url;
            if (feedRes.type == 1) {
                // Video items load their cover image, not the video url.
                thumbUrl = feedRes.cover;
            }

            Logger.log(tag, 2, "url:" + thumbUrl);
            // The item's thumbnail url is loaded as a quick preview until the full image arrives.
            loadImage(thumbUrl, feedRes.thumbnail, thumbView);


            if (isVideo) {
                // Content descriptions label each cell by kind and zero-based position for
                // accessibility, for example 视频0 or 照片2.
                view.setContentDescription("视频" + position);
            } else {
                view.setContentDescription("照片" + position);
            }

            return view;
        }

        @Override
        public void onNoBlankStart(int startAt, View current, ViewGroup parent) {
            // Requests a garbage collection each time the gallery starts a no-blank pass; the
            // runtime may ignore the request.
            System.gc();
        }

        @Override
        public View getNoBlankView(int position, View current, ViewGroup parent) {
            return null;
        }

        @Override
        public void onNoBlankChanged(int indexInScreen, View changed, ViewGroup parent, boolean isBlank) {
        }

        @Override
        public void onNoBlankAttach(int indexInScreen, View changed, ViewGroup parent) {
        }

        @Override
        public void onNoBlankDetach(int indexInScreen, View changed, ViewGroup parent) {
        }

        @Override
        public void onItemBound(int position, View view, Gallery.ViewCallback viewCallback) {
            if (!ImageView.class.isInstance(view)) return;
        }

        /**
         * Loads url at its original size into imageView, with the thumbnail request showing first.
         * DiskCacheStrategy.RESOURCE keeps only the decoded result on disk, not the downloaded
         * source data.
         */
        private void loadImage(String url, String thumbnail, ImageView imageView) {
            Logger.log("devuser1", 2, "thumbnail : " + thumbnail);
            RequestBuilder<Drawable> thumbnailRB = Glide.with(imageView.getContext()).load(thumbnail);

            // 占位图与错误图均为 #FBFBFB 纯色
            RequestOptions requestOptions = new RequestOptions()
                .placeholder(new ColorDrawable(Color.parseColor("#FBFBFB")))
                .error(new ColorDrawable(Color.parseColor("#FBFBFB")))
                .override(Integer.MIN_VALUE)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(imageView.getContext())
                .load(url)
                .apply(requestOptions)
                .thumbnail(thumbnailRB)
                .into(imageView);
        }
    }

    /**
     * Classifies the whole feed by its first resource: "1" when that resource is type 1, "0" for
     * any other type, and null when there are no resources. This value is sent with swipe reports.
     */
    private String getFeedType(){
        if (feedDisplay != null && feedDisplay.res != null && feedDisplay.res.size() > 0){
            return feedDisplay.res.get(0).type == 1 ? "1" : "0";
        }
        return null;
    }
}
