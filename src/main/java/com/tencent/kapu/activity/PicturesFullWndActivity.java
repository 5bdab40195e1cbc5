/*
 * Shows a list of pictures full screen in a swipeable ProGallery, starting at a chosen index.
 * start() packs Parcelable Items (image and thumbnail URIs), the start position and a source tag
 * into the intent. onCreate inflates the layout, parseIntent reads the extras back and preloads
 * each image, and initViews wires the gallery, its GalleryAdapter and the 1-based page indicator.
 * A tap closes the viewer; a long press opens an ActionSheet whose first button downloads the
 * picture to a temp file and copies it into the system album. The shared fields position, items
 * and checkedStates link these callbacks, and a source of "PhotoWall" adds report events.
 */
package com.tencent.kapu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.BaseApplication;
import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.crop.PermissionChecker;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.ProGallery;
import com.tencent.kapu.dialog.ActionSheet;
import com.tencent.util.DisplayUtil;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.BitmapUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.NotchUtils;
import android.widget.AdapterView;
import com.tencent.view.Gallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class PicturesFullWndActivity extends BaseActivity {

    /**
     * Returns false when there is no intent or the "items" list is null or empty, which makes
     * onCreate finish at once; position defaults to 0 and is not range-checked here.
     */
    protected boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        source = intent.getStringExtra("source");
        position = intent.getIntExtra("position", 0);
        items = intent.getParcelableArrayListExtra("items");
        if (items == null || items.size() <= 0) {
            return false;
        }
        // Warm up the image cache for every item
        for (int i = 0; i < items.size(); i++) {
            // Uses the same SIZE_ORIGINAL override that loadImages applies, so the preload fetches
            // the full-size picture rather than one scaled to a view.
            RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL);
            Item item = items.get(i);
            Glide.with(PicturesFullWndActivity.this).load(item.image).apply(options).preload();
        }
        return true;
    }

    /**
     * Must run after parseIntent, because it reads items and position to build the indicator and
     * choose the start page.
     */
    protected void initViews() {
        topBar = findViewById(R.id.top_bar);
        NotchUtils.adaptNotch(BaseApplication.getContext(),
                PicturesFullWndActivity.this,
                findViewById(R.id.view_notch));

        currentIndicatorText = findViewById(R.id.text_indicator_current);
        totalIndicatorText = findViewById(R.id.text_indicator_total);

        // The indicator is 1-based: with position 0 and five items it shows "1" and "5".
        currentIndicatorText.setText(String.valueOf(position + 1));
        totalIndicatorText.setText(String.valueOf(items.size()));

        View view = findViewById(R.id.back_btn);
        view.setClickable(true);
        view.setOnClickListener(backClickListener);


        gallery = findViewById(R.id.gallery);
        adapter = new GalleryAdapter();
        gallery.setAdapter(adapter);
        gallery.setOnNoBlankListener(adapter);
        gallery.setSpacing(getResources().getDimensionPixelSize(R.dimen.photo_preview_gallery_space));
        gallery.setSupportMatchParent(true);
        gallery.setSelection(position);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the position field in step with the page the user swiped to; the total is
                // written again on each selection.
                PicturesFullWndActivity.this.position = position;
                currentIndicatorText.setText(String.valueOf(position + 1));
                totalIndicatorText.setText(String.valueOf(items.size()));
                // Report events are sent only when the viewer was opened with source "PhotoWall".
                if ("PhotoWall".equals(source)) {
                    ReportUtils.reportAsync("PhotoWall", "checkPhotoPage", null, null, "changePhoto", null, null, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // A single tap on any picture closes the viewer.
                finish();
            }
        });
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long id) {
                // A new sheet is built for each long press and kept in actionSheet so
                // dismissActionSheet and onDestroy can close it; button index 0 saves, and any
                // other index only dismisses.
                actionSheet = ActionSheet.create(PicturesFullWndActivity.this);
                actionSheet.addButton("保存图片");
                actionSheet.addButton("取消");
                actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View view, int which) {
                        if (which == 0) {
                            // Without storage permission the handler returns before
                            // dismissActionSheet, so the sheet stays open.
                            boolean permission = PermissionChecker.checkStoragePermission(PicturesFullWndActivity.this);
                            if (!permission) {
                                return;
                            }
                            Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
                            // Skip when no downloader is available or this picture is already being saved
                            if (downloader == null || (checkedStates.get(index) != null && checkedStates.get(index))) {
                                dismissActionSheet();
                                return;
                            }
                            // Marks this index as being saved; the flag is cleared only in
                            // onDownloadComplete, so while a download runs further save requests
                            // for the same picture just dismiss the sheet.
                            checkedStates.put(index, true);

                            Uri uri = items.get(index).image;
                            File tempDir = new File(FileUtils.getTempDir(view.getContext()));
                            tempDir.mkdirs();

                            // The extension comes from the URL, e.g. ".../a.jpg" gives "jpg"; a
                            // URL without one falls back to "png".
                            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                            if (TextUtils.isEmpty(ext)) {
                                ext = "png";
                            }
                            // A millisecond timestamp keeps names distinct across saves, e.g.
                            // kapu_<millis>.jpg in the temp directory.
                            final File file = new File(tempDir, "kapu_" + System.currentTimeMillis() + "." + ext);
                            // The task writes into the new temp file and ignores any cached copy,
                            // with one retry.
                            DownloadTask task = new DownloadTask(uri.toString(), file);
                            task.overwrite = true;
                            task.ignoreCache = true;
                            task.retryCount = 1;
                            task.useTempFile = true;
                            task.silent = true;
                            downloader.download(task, new DownloadListener() {
                                @Override
                                public void onDownloadComplete(DownloadTask task) {
                                    super.onDownloadComplete(task);
                                    // The album copy is made from the downloaded temp file; the
                                    // toasts are posted through TaskExecutor rather than shown
                                    // directly from the download callback.
                                    boolean result = BitmapUtil.saveToAlbum(PicturesFullWndActivity.this, file);
                                    if (result) {
                                        TaskExecutor.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                com.tencent.kapu.view.ToastHelper.makeInfoText(PicturesFullWndActivity.this, "已保存到系统相册！", 1).showToast();
                                            }
                                        });
                                    } else {
                                        TaskExecutor.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                com.tencent.kapu.view.ToastHelper.makeInfoText(PicturesFullWndActivity.this, "保存图片失败！", 1).showToast();
                                            }
                                        });
                                    }
                                    // The temp file is deleted after the album copy whether it
                                    // succeeded or not, and the flag is cleared so the same
                                    // picture can be saved again.
                                    file.delete();
                                    checkedStates.put(index, false);
                                }
                            }, null);
                        }
                        // Runs after every button, so a save closes the sheet as soon as the
                        // download is queued, while the download itself keeps going.
                        dismissActionSheet();
                    }
                });
                actionSheet.show();
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    ProGallery gallery;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a sheet still open when the activity is destroyed, so it does not outlive its
        // window.
        dismissActionSheet();
    }

    /**
     * Can be called more than once; nulling the field makes later calls do nothing.
     */
    private void dismissActionSheet() {
        if (actionSheet != null) {
            actionSheet.dismiss();
            actionSheet = null;
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The QAPM enter and exit calls bracket the click handling; only the back button's id
            // leads to finish and, for "PhotoWall", a close report.
            QAPMActionInstrumentation.onClickEventEnter(view, this);
            if (view.getId() == R.id.back_btn) {
                finish();
                if ("PhotoWall".equals(source)) {
                    ReportUtils.reportAsync("PhotoWall", "checkPhotoPage", null, null, "clickClose", null, null, null);
                }
            }
            QAPMActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The extra keys "source", "position" and "items" must match those parseIntent reads; clearTop
     * uses setFlags, which replaces any flags already on the intent.
     */
    public static void start(Context context, ArrayList<Item> items, int position, boolean clearTop, String source) {
        Intent intent = new Intent(context, PicturesFullWndActivity.class);
        if (clearTop) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("source", source);
        intent.putExtra("position", position);
        intent.putParcelableArrayListExtra("items", items);
        context.startActivity(intent);
    }

    View topBar;
    boolean titleBarVisible = true;
    /**
     * Index of the page now shown, first from the intent, then from each gallery selection.
     */
    int position = 0;
    private ActionSheet actionSheet;
    /**
     * Per-index save-in-progress flags; a missing entry counts the same as false.
     */
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    private String source;

    TextView totalIndicatorText;
    TextView currentIndicatorText;

    PicturesFullWndActivity.GalleryAdapter adapter;

    private List<Item> items;

    @Override
    public int getStatuBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected boolean useImmersionBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * One picture to show: image is the full picture loaded into the main view and used for
     * saving, thumbnail is shown behind it until the full image arrives.
     */
    public static class Item implements Parcelable {

        public Item(Uri image, Uri thumbnail) {
            this.image = image;
            this.thumbnail = thumbnail;
        }

        public Uri image;
        public Uri thumbnail;

        /**
         * Reads the fields in the same order writeToParcel writes them, image first, then
         * thumbnail; changing one order without the other swaps the URIs.
         */
        protected Item(Parcel in) {
            image = in.readParcelable(Uri.class.getClassLoader());
            thumbnail = in.readParcelable(Uri.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(image, flags);
            dest.writeParcelable(thumbnail, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    /**
     * Backs the gallery with the items list, one page per item, and also receives ProGallery's
     * item callbacks.
     */
    class GalleryAdapter extends BaseAdapter implements ProGallery.OnNoBlankListener {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public Item getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is handed back as is, without loading the images for the new
            // position.
            if (convertView != null) {
                return convertView;
            }
            Item item = getItemAt(position);
            // The frame stacks a full-size thumbnail view under an 18dp centred main view; the
            // small size fits the loading drawable, and onResourceReady widens the view once the
            // real picture is ready.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            final ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final ImageView thumbnailImageView = new ImageView(parent.getContext());
            thumbnailImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setContentDescription("照片" + position);

            FrameLayout.LayoutParams liLayoutParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(parent.getContext(), 18.0F), DisplayUtil.dpToPx(parent.getContext(), 18.0F));
            liLayoutParams.gravity = Gravity.CENTER;

            frameLayout.addView(thumbnailImageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frameLayout.addView(imageView, liLayoutParams);
            frameLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            loadImages(item.image, item.thumbnail, imageView, thumbnailImageView);
            return frameLayout;
        }


        private void loadImages(Uri original, Uri thumbnail, final ImageView imageView, final ImageView thumbImageView) {
            // The loading drawable stays in the small centred view until the original image
            // arrives.
            imageView.setImageResource(R.drawable.common_loading3);

            final RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL).diskCacheStrategy(DiskCacheStrategy.ALL);

            // A custom target is used instead of into(imageView) so the view's layout params can
            // be widened and the thumbnail hidden in the same callback; on failure both views stay
            // as they were.
            final SimpleTarget<Drawable> itarget = new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(final Drawable drawable, Transition<? super Drawable> transition) {
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    imageView.setImageDrawable(drawable);
                    if (thumbImageView != null) {
                        thumbImageView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    super.onLoadFailed(placeholder);
                }
            };
            Glide.with(imageView.getContext()).load(original).apply(requestOptions).into(itarget);

            // The thumbnail load is skipped when there is no view or the URI is null or its string
            // is empty; it runs alongside the original load, not after it.
            if (thumbImageView != null && thumbnail != null && !TextUtils.isEmpty(thumbnail.toString())) {
                Glide.with(imageView.getContext()).load(thumbnail.toString()).apply(requestOptions).into(thumbImageView);
            }
        }


        @Override
        public void onItemShown(int position, View view, ViewGroup parent, boolean needsTransition) {
        }

        @Override
        public void onItemHidden(int position, View view, ViewGroup parent) {
        }

        @Override
        public void onItemDetached(int position, View view, ViewGroup parent) {
        }

        @Override
        public View onCreateFooter(int position, View v, ViewGroup parent) {
            return null;
        }

        /**
         * Asks the VM for a garbage collection each time ProGallery calls onNoBlank.
         */
        @Override
        public void onNoBlank(int position, View view, ViewGroup parent) {
            System.gc();
        }

        @Override
        public void onRecycle(int position, View view, Gallery.RecycleListener recycleListener) {
            if (!ImageView.class.isInstance(view)) {
                return;
            }
        }
    }

    /**
     * This override and the lifecycle overrides below wrap each super call in QAPM begin/end or
     * state-monitor calls, keeping each framework method's own behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onRestart() {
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
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_full_wnd_preview);
        if (!parseIntent()) {
            finish();
            QAPMAppInstrumentation.activityCreateEndIns();
            return;
        }
        initViews();
        if ("PhotoWall".equals(source)) {
            ReportUtils.reportAsync("PhotoWall", "checkPhotoPage", null, null, "ixCheckPhoto", null, null, null);
        }
        QAPMAppInstrumentation.activityCreateEndIns();
    }
}
