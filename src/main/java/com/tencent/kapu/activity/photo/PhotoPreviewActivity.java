/*
 * Shows a full-screen, swipeable preview of local photos and videos. The user can select items up
 * to set limits, delete items and play videos. initData turns intent extras into fields, and
 * initViews wires views and listeners. Those listeners all read and change the same state:
 * photoPaths, currentIndex and the ordered selectedInfos list. getSelectIndex sets the checkbox
 * number and whether it is enabled, and the select-area click handler adds or removes items. Send
 * returns RESULT_OK with the selection. Back, and deleting the last item, return RESULT_CANCELED
 * with the selection and, when deleting is shown, the deleted paths. Videos play through one
 * VideoPlayer whose listeners and surface callbacks show or hide the SurfaceView.
 */
package com.tencent.kapu.activity.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.BaseActivity;
import com.tencent.kapu.activity.photo.player.PlayerController;
import com.tencent.kapu.activity.photo.player.VideoPlayer;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.NotchUtils;
import com.tencent.util.VideoViewUtils;
import android.widget.AdapterView;
import com.tencent.view.Gallery;
import com.tencent.view.NumberCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Media type 1 from ActivityTransition.getMediaType is handled as video throughout: such items get
 * the video page layout, start playback on tap and count against maxVideoNum.
 */
@QAPMInstrumented
public class PhotoPreviewActivity extends BaseActivity {
    /**
     * Replaced on every initData call; its only use here is the delayed autoplay posted on the
     * first resume.
     */
    private Handler handler;
    /**
     * Index into photoPaths of the page on screen. It is set from the intent, then by gallery
     * selection, and clamped after a delete. It can be -1 when the list is empty, so handlers
     * check 0 <= currentIndex < size before indexing.
     */
    int currentIndex;
    /**
     * In overload album mode this is the same list object as
     * PhotoListController.overloadPhotoPaths, so removing an item on delete also changes that
     * shared list.
     */
    ArrayList<String> photoPaths;

    /**
     * Set as soon as a show or hide starts, not when its animation ends, so quick taps toggle
     * against the intended state.
     */
    boolean barsVisible = true;
    View topBar;
    RelativeLayout bottomBar;

    /**
     * Collects every deleted path; finishWithResult returns it only when showDeleteButton is true.
     */
    ArrayList<String> deletedPaths = new ArrayList<String>();
    TextView deleteButton;
    TextView backButton;

    NumberCheckBox selectCheckBox;

    TextView sendButton;
    View selectLayout;

    ProGallery gallery;
    SurfaceView surfaceView;
    /**
     * Measured once on the first global layout, then used in onPrepared to fit the video into the
     * surface area.
     */
    int surfaceWidth;
    int surfaceHeight;

    boolean showSelectBox;
    boolean showDeleteButton;
    protected int maxSelectedNum;
    String titleText;
    /**
     * Order matters: an item's position plus one is the number drawn on the checkbox, and the
     * first item's media type decides which types may still be added.
     */
    ArrayList<LocalMediaInfo> selectedInfos = new ArrayList<LocalMediaInfo>();
    TextView titleLabel;
    GalleryAdapter galleryAdapter;
    protected boolean showAlbum = false;

    protected boolean isOverload = false;
    protected int maxVideoNum = 1;
    /**
     * In seconds: it is compared with getVideoDuration(...)/1000 and passed to formatDuration.
     * initData always overwrites it, using 60 when the extra is absent.
     */
    private int maxVideoDuration = Integer.MAX_VALUE;
    /**
     * Caller-supplied map from path to media info; findMediaInfo checks it before the
     * PhotoListController map.
     */
    HashMap<String, LocalMediaInfo> selectedMediaInfos;
    String lastPath = null;

    int photoCount = 0;
    boolean mixVideoAndPhoto = false;
    /**
     * Checkbox text sizes chosen by setCheckedNumber: the small one for numbers of 1000 and up,
     * the large one below that.
     */
    private float largeTextSize = 13;
    private float smallTextSize = 9;
    boolean singleMode = false;
    TextView topRightText;
    // video player
    String currentVideoPath;
    /**
     * surfaceCreated replays this position only when pendingSeekFlag is 1 and the position is
     * above 0, then clears both.
     */
    int pendingSeekPosition;
    int pendingSeekFlag;

    // 顶部toast状态控制
    long lastToastTime;
    /**
     * Offset passed to showToastWithOffset for the limit toast, whose repeats lastToastTime limits
     * to one per 700 ms.
     */
    int toastOffset;

    static int requestCode = 19922944;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Performance tracing starts here and is closed by activityCreateEndIns at the end of
        // onCreate; the other lifecycle overrides below use the same begin/end pairing.
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_photo_preview);
        // initData must run first, because initViews reads showAlbum, showSelectBox, singleMode,
        // photoPaths and currentIndex.
        initData();
        initViews();
        // The event is reported only when something is preselected; containMedia is "1" when the
        // first selected item is a video and "0" otherwise.
        if(selectedInfos.size() > 0) {
            String containMedia = null;
            if (ActivityTransition.getMediaType(selectedInfos.get(0)) == 1) {
                containMedia = "1";
            } else {
                containMedia ="0";
            }
            ReportUtils.reportCommEvent("Discover", null, "preview"
                    , "EditContent", "preview", null
                    , containMedia, null, null, null, null, null);
        }
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent re-reads every extra and rebuilds the views and listeners. selectedInfos is
        // cleared first so the preselected items from the intent are not added twice.
        selectedInfos.clear();
        initData();
        initViews();
    }

    /**
     * 初始化数据
     */
    void initData() {
        // Bound to the looper of the calling thread, which is the main thread for lifecycle
        // callbacks.
        handler = new Handler();
        // 获取参数
        Intent intent = getIntent();
        titleText = intent.getStringExtra("title.lefttext");
        // Defaults when an extra is absent: select box shown, delete button hidden, single mode
        // off.
        showSelectBox = intent.getBooleanExtra("PhotoConst.IS_SHOW_SELECT_BOX", true);
        showDeleteButton = intent.getBooleanExtra("PhotoConst.IS_SHOW_DELETE_BTN", false);
        singleMode = intent.getBooleanExtra("PhotoConst.IS_SINGLE_MODE", false);
        selectedMediaInfos = (HashMap<String, LocalMediaInfo>) intent.getSerializableExtra("PeakConstants.selectedMediaInfoHashMap");
        mixVideoAndPhoto = intent.getBooleanExtra("PhotoConst.PHOTOLIST_KEY_MIX_VIDEO_PHOTO", false);
        // Defaults allow one item and one video; maxVideoDuration defaults to 60 seconds.
        maxSelectedNum = intent.getIntExtra("PhotoConst.MAXUM_SELECTED_NUM", 1);
        maxVideoNum = intent.getIntExtra("PhotoConst.MAXUM_SELECTED_NUM_VIDEO", 1);
        maxVideoDuration = intent.getIntExtra("PhotoConst.PHOTOLIST_KEY_MAX_VIDEO_DURATION", 60);
        showAlbum = intent.getBooleanExtra("PhotoConst.SHOW_ALBUM", false);
        isOverload = intent.getBooleanExtra("PhotoConst.IS_OVERLOAD", false);
        boolean success = true;
        // Album mode takes paths as given, with no file-existence filtering, and takes preselected
        // items straight from the SELECTED_PATHS parcelables.
        if (showAlbum) {
            if(isOverload) {
                photoPaths = PhotoListController.overloadPhotoPaths;
            } else {
                photoPaths = intent.getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
            }
            @SuppressWarnings("unchecked") ArrayList<LocalMediaInfo> selectedPath = intent.getParcelableArrayListExtra("PhotoConst.SELECTED_PATHS");
            if (selectedPath != null) {
                for (int i = 0; i < selectedPath.size(); i++) {
                    selectedInfos.add(selectedPath.get(i));
                }
            }
            // Without a path list the activity closes, and success stays false so photoCount and
            // currentIndex keep their old values.
            if (photoPaths == null) {
                success = false;
                if (Logger.isDebugEnabled())
                    Logger.debug(tag, 2, "initData(): Error! selectedItem or sSelectedIndex is null");
                finish();
            }
        } else {
            photoPaths = intent.getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
            if (photoPaths == null) {
                photoPaths = new ArrayList();
            }
            // Falls back to a single path extra. If that extra is absent a null is added here, and
            // the loop below removes it, leaving an empty list.
            if (photoPaths.isEmpty()) {
                String photoPath = intent.getStringExtra("PhotoConst.SINGLE_PHOTO_PATH");
                photoPaths.add(photoPath);
            }
            // Removing through the iterator drops null paths and files missing from disk without a
            // ConcurrentModificationException. Example: [a, null, b], where b does not exist,
            // leaves [a].
            for (Iterator<String> it = photoPaths.iterator(); it.hasNext(); ) {
                String path = it.next();
                if (path != null) {
                    if (!(new File(path)).exists()) {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }

            // Preselection follows photoPaths order and includes only paths that have an entry in
            // the caller's map.
            if (selectedMediaInfos != null) {
                for (int i = 0; i < photoPaths.size(); i++) {
                    if (selectedMediaInfos.get(photoPaths.get(i)) != null) {
                        selectedInfos.add(selectedMediaInfos.get(photoPaths.get(i)));
                    }
                }
            }

        }
        if (success) {
            photoCount = photoPaths.size();
            // With no index extra the last item is shown; an empty list gives -1.
            currentIndex = intent.getIntExtra("PhotoConst.CURRENT_SELECTED_INDEX", photoPaths.size() - 1);

            // 直接清空这个intent extra
            intent.removeExtra("PhotoConst.CURRENT_SELECTED_INDEX");
        }
    }

    /**
     * 初始化view
     */
    void initViews() {
        topBar = findViewById(R.id.top_bar);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        NotchUtils.adaptNotch(BaseApplication.getContext(), this, findViewById(R.id.view_notch));
        // Visibility is applied only while bars are meant to be visible; in non-album mode the
        // bottom bar is always hidden.
        if (barsVisible) {
            topBar.setVisibility(View.VISIBLE);
            if (showAlbum) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }

        // 关闭按钮
        topRightText = (TextView) findViewById(R.id.photo_preview_top_right_tv);
        sendButton = (TextView) findViewById(R.id.send_btn);
        deleteButton = (TextView) findViewById(R.id.photo_list_btn_delete);
        selectCheckBox = (NumberCheckBox) findViewById(R.id.selected_btn);
        selectLayout = findViewById(R.id.select_layout);
        titleLabel = (TextView) findViewById(R.id.title);
        selectLayout.setVisibility(showSelectBox ? View.VISIBLE : View.GONE);

        // Needs sendButton, which is found just above.
        updateFinishButton();

        deleteButton.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                showDeleteDialog();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // A disabled checkbox means getSelectIndex returned -1 for this page, so the tap
                // does nothing.
                if (!selectCheckBox.isEnabled()) {
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                String currentPic = null;
                if (currentIndex < photoPaths.size() && currentIndex >= 0) {
                    currentPic = photoPaths.get(currentIndex);
                }
                // Deselect marks the info with status 2 and removes every entry with this path
                // from selectedInfos.
                if (isSelected(currentPic)) {
                    selectCheckBox.setChecked(false);
                    selectCheckBox.setEnabled(true);
                    findMediaInfo(currentPic).selectStatus = 2;
                    removeSelected(currentPic);
                } else {
                    // At the limit a tip is shown, but at most once per 700 ms: taps at 0 ms and
                    // 500 ms show one toast, and a third tap at 800 ms shows another. The checkbox
                    // is then disabled.
                    if (selectedInfos.size() >= maxSelectedNum) {
                        long currTime = System.currentTimeMillis();
                        if (currTime - lastToastTime >= 700) {
                            ToastHelper.makeInfoText(getApplicationContext(), getMaxSelectTip(), 1000).showToastWithOffset(toastOffset);
                            lastToastTime = currTime;
                        }

                        selectCheckBox.setChecked(false);
                        selectCheckBox.setEnabled(false);
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    } else {
                        // Type mixing is checked only when mixing is off and something is already
                        // selected. Video and photo cannot be combined. A second video is refused
                        // once the selection reaches maxVideoNum; for example, with a limit of 1
                        // and one video selected, another video shows "最多只能选择1个视频".
                        if (!mixVideoAndPhoto) {
                            if (selectedInfos.size() > 0) {
                                int firstMediaType = ActivityTransition.getMediaType(selectedInfos.get(0));
                                int mediaType = getMediaType(photoPaths.get(currentIndex));
                                if (firstMediaType != 1 && mediaType == 1) {
                                    ToastHelper.makeInfoText(getApplicationContext(), "不能同时选择照片和视频", 0).showToast();
                                    selectCheckBox.setChecked(false);
                                    QAPMActionInstrumentation.onClickEventExit();
                                    return;
                                }
                                if (firstMediaType == 1 && mediaType != 1) {
                                    ToastHelper.makeInfoText(getApplicationContext(), "不能同时选择照片和视频", 0).showToast();
                                    selectCheckBox.setChecked(false);
                                    QAPMActionInstrumentation.onClickEventExit();
                                    return;
                                }
                                if (firstMediaType == 1 && mediaType == 1) {
                                    if(selectedInfos.size() >= maxVideoNum) {
                                        selectCheckBox.setChecked(false);
                                        ToastHelper.makeInfoText(getApplicationContext(), "最多只能选择" + maxVideoNum + "个视频", 0).showToast();
                                        QAPMActionInstrumentation.onClickEventExit();
                                        return;
                                    }
                                }
                            }
                        }
                        // The duration is divided by 1000 and compared in whole seconds. Example
                        // with a 60 s limit: 61500 gives 61 and is refused, while 60900 gives 60
                        // and passes.
                        if (ActivityTransition.getMediaType(findMediaInfo(currentPic)) == 1 &&
                                FileUtils.getVideoDuration(findMediaInfo(currentPic).path)/1000 > maxVideoDuration) {
                            ToastHelper.makeInfoText(PhotoPreviewActivity.this, "请选择"
                                    + formatDuration(maxVideoDuration)
                                    + "以内的视频哟~", 0).showToast();
                            QAPMActionInstrumentation.onClickEventExit();
                            return;
                        }
                    }

                    // Adds the info and marks it with status 1 only when the index is in range.
                    if (currentIndex < photoPaths.size() && currentIndex >= 0) {
                        selectedInfos.add(findMediaInfo(currentPic));
                        findMediaInfo(currentPic).selectStatus = 1;
                    }

                    // After adding, the item has position 1 or more, so its number is shown. The
                    // -1 and 0 branches keep the checkbox consistent if the item could not be
                    // found.
                    int index = getSelectIndex(findMediaInfo(currentPic));
                    if (index > 0) {
                        setCheckedNumber(index);
                        selectCheckBox.setEnabled(true);
                    } else if (index < 0) {
                        selectCheckBox.setChecked(false);
                        selectCheckBox.setEnabled(false);
                    } else {
                        selectCheckBox.setChecked(false);
                        selectCheckBox.setEnabled(true);
                    }
                }
                updateFinishButton();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        backButton = (TextView) findViewById(R.id.back_photo_list_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                finishWithResult();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Disabled right away so a second tap cannot send twice before the activity
                // finishes.
                sendButton.setClickable(false);
                String path = null;
                LocalMediaInfo info = null;
                // The media checked is the first selected item, or the current page when nothing
                // is selected.
                if (selectedInfos.size() > 0) {
                    info = selectedInfos.get(0);
                } else {
                    if (currentIndex < photoPaths.size() && currentIndex >= 0) {
                        path = photoPaths.get(currentIndex);
                        info = findMediaInfo(path);
                    }
                }
                // An over-long video shows a tip and clears path, so the current page is not
                // added. The result is still sent with whatever selectedInfos holds.
                if (ActivityTransition.getMediaType(info) == 1 &&
                        FileUtils.getVideoDuration(info.path)/1000 > maxVideoDuration) {
                    ToastHelper.makeInfoText(getApplicationContext(), "请选择"
                            + formatDuration(maxVideoDuration)
                            + "以内的视频哟~", 0).showToast();
                    path = null;
                }
                // With nothing selected, sending picks the current page as the only item.
                if (selectedInfos.size() <= 0 && path != null) {
                    LocalMediaInfo mediaInfo = findMediaInfo(path);
                    if (mediaInfo != null) {
                        selectedInfos.add(mediaInfo);
                    }
                    if (info != null) {
                        info.selectStatus = 1;
                    }
                }

                Intent intent = new Intent();
                // RESULT_OK marks a send; back and close paths return RESULT_CANCELED, even though
                // they carry the selection too.
                intent.putParcelableArrayListExtra("PhotoConst.SELECTED_PATHS", selectedInfos);
                setResult(RESULT_OK, intent);
                PhotoPreviewActivity.this.finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // 初始化查看大图浏览画廊
        gallery = (ProGallery) findViewById(R.id.gallery);
        galleryAdapter = new GalleryAdapter();
        gallery.setAdapter(galleryAdapter);
        gallery.setOnNoBlankListener(galleryAdapter);
        gallery.setOnScollListener(new Gallery.OnScrollListener() {

            @Override
            public void onScrollEnd(int position) {
            }

            @Override
            public void onScrollStart(int position) {
                // Pauses playback whenever the user starts swiping to another page.
                pauseVideo();
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside photoPaths, for example during changes after a delete.
                if (position < 0 || position >= photoPaths.size()) {
                    return;
                }
                currentIndex = position;

                // 处理checked number
                String currentPic = photoPaths.get(currentIndex);
                int index = getSelectIndex(findMediaInfo(currentPic));
                if (index > 0) {
                    setCheckedNumber(index);
                    selectCheckBox.setEnabled(true);
                } else if (index < 0) {
                    selectCheckBox.setChecked(false);
                    selectCheckBox.setEnabled(false);
                } else {
                    selectCheckBox.setChecked(false);
                    selectCheckBox.setEnabled(true);
                }

                if (photoPaths.size() > 1) {
                    // Title shows a counter such as "3 / 10" for position 2 of 10; a single item
                    // shows the plain preview title.
                    titleLabel.setText((position + 1) + " / " + photoPaths.size());
                } else {
                    titleLabel.setText(getResources().getString(R.string.photo_preview));
                }

                String pathNow = (String) parent.getItemAtPosition(position);
                // Arriving at a video page while the bars are hidden shows them again.
                if (getMediaType(pathNow) == 1 &&
                        !barsVisible) {
                    showBars();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        gallery.setSpacing(getResources().getDimensionPixelSize(R.dimen.photo_preview_gallery_space));
        // Opens on the index read in initData.
        gallery.setSelection(currentIndex);
        if (singleMode) {
            selectCheckBox.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
        }
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap on a page toggles the bars; on a video page it also starts, pauses or
                // resumes playback.
                if (barsVisible) {
                    hideBars();
                } else {
                    showBars();
                }
                String pathNow = (String) parent.getItemAtPosition(position);
                if (getMediaType(pathNow) == 1) {
                    currentVideoPath = pathNow;
                    // 播放中则暂停，已暂停则继续，否则从头播放
                    switch (getPlayState()) {
                        case 0:
                        case 3:
                            playVideoAt(0);
                            break;
                        case 1:
                            pauseVideo();
                            break;
                        case 2:
                            playVideo();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        topRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Closes without setting a result here, then applies the transition animation from
                // ActivityTransition.
                finish();
                ActivityTransition.overrideTransition(PhotoPreviewActivity.this, true, false);
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        if (singleMode) {
            topRightText.setVisibility(View.VISIBLE);
        }
        surfaceView = (SurfaceView) findViewById(R.id.gallery_surfaceView);
        // Translucent format with push buffers for the video surface.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.setClickable(false);
        // Runs once: it records the laid-out surface size, removes itself and hides the surface
        // until playback makes it visible.
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                surfaceWidth = surfaceView.getWidth();
                surfaceHeight = surfaceView.getHeight();
                if (Logger.isDebugEnabled()) {
                    Logger.debug(tag, 2, "onGlobalLayout,mSurfaceViewWidth:" + surfaceWidth + ",mSurfaceViewHeight:"
                            + surfaceHeight);
                }
                surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                surfaceView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * surfaceCreated replays a pending seek position. surfaceDestroyed releases the player, so
     * playback ends whenever the surface goes away.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(tag, 2, "surfaceCreated ");
            }
            if (pendingSeekFlag == 1 && pendingSeekPosition > 0) {
                playVideoAt(pendingSeekPosition);
                pendingSeekPosition = 0;
                pendingSeekFlag = 0;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(tag, 2, "surfaceDestroyed ");
            }
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }

    };

    /**
     * 弹出确认删除对话框
     */
    protected void showDeleteDialog() {

        CustomDialogUtils.showDialog(PhotoPreviewActivity.this,
                null,
                getString(R.string.dialog_tips_delete),
                getString(R.string.button_cancel),
                getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        // Confirming records the current path as deleted. With one item left the
                        // activity finishes; otherwise the item is removed and the index clamped.
                        // Example: with 3 items, deleting index 2 leaves 2 items, so currentIndex
                        // becomes 1.
                        if (photoPaths.size() > 0 && currentIndex >= 0 && currentIndex < photoPaths.size()) {
                            deletedPaths.add(photoPaths.get(currentIndex));

                            if (photoPaths.size() <= 1) {
                                finishWithResult();
                            } else {
                                photoPaths.remove(currentIndex);
                                galleryAdapter.notifyDataSetChanged();
                                if (currentIndex >= photoPaths.size()) {
                                    currentIndex = photoPaths.size() - 1;
                                }
                                gallery.setSelection(currentIndex);
                            }
                        }
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {

                    }
                }
        );

    }

    String getMaxSelectTip() {
        return "最多只能选择" + maxSelectedNum + "张图片";
    }

    /**
     * Shows the count against the limit once something is selected; the limit is maxVideoNum when
     * the first item's MIME major type is "video". Example: 2 photos with maxSelectedNum 9 shows
     * "(2/9)".
     */
    protected void updateFinishButton() {
        sendButton.setTextColor(Color.WHITE);

        if (selectedInfos.size() > 0) {
            int maxSelect = maxSelectedNum;
            String[] type = MimeUtils.splitMimeType(selectedInfos.get(0).mMimeType);
            if (type != null && "video".equals(type[0])) {
                maxSelect = maxVideoNum;
            }
            sendButton.setText(getResources().getString(R.string.button_finish) + "(" + selectedInfos.size() + "/"
                    + maxSelect + ")");
        } else {
            sendButton.setText(getResources().getString(R.string.button_finish));
        }
    }

    /**
     * 显示顶栏和底栏
     */
    void showBars() {
        // The flag changes before the animation runs; see barsVisible.
        barsVisible = true;
        animateBarsIn();
    }

    /**
     * 隐藏顶栏和底栏
     */
    void hideBars() {
        barsVisible = false;
        animateBarsOut();
    }

    /**
     * 显示时的动画效果
     */
    protected void animateBarsIn() {
        // The top bar slides from one bar height above its place down to it over 200 ms. It is
        // made visible when the animation starts, and with fillAfter false it stays in its
        // laid-out position.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        topBar.startAnimation(animation);

        // The bottom bar is animated only in album mode, sliding up from one bar height below over
        // 300 ms.
        if (showAlbum) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(300);
            animation.setFillAfter(false);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    bottomBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomBar.startAnimation(animation);
        }
    }

    /**
     * 隐藏时的动画效果
     */
    protected void animateBarsOut() {
        // The top bar slides up by its own height. Because fillAfter is false it would snap back,
        // so onAnimationEnd makes it INVISIBLE, which keeps its layout space.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(200);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        topBar.startAnimation(animation);

        if (showAlbum) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(200);
            animation.setFillAfter(false);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomBar.startAnimation(animation);
        }
    }

    /**
     * Returns the first matching position in selectedInfos, or -1 for a null or unselected path.
     */
    protected int indexOfPath(String path) {
        if (path == null) {
            return -1;
        }
        for (int i = 0; i < selectedInfos.size(); i++) {
            if (path.equals(selectedInfos.get(i).path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True exactly when indexOfPath would return 0 or more.
     */
    protected boolean isSelected(String path) {
        if (path == null) {
            return false;
        } else {
            for (int i = 0; i < selectedInfos.size(); i++) {
                if (path.equals(selectedInfos.get(i).path)) {
                    return true;
                }
            }
            return false;
        }
    }

    protected void removeSelected(String path) {
        if (path == null) {
            return;
        } else {
            // Walks backwards so removing an entry does not shift unvisited ones, which clears
            // duplicates of the path too.
            for (int i = selectedInfos.size() - 1; i >= 0; i--) {
                if (path.equals(selectedInfos.get(i).path)) {
                    selectedInfos.remove(i);
                }
            }
        }
    }

    /**
     * Returns the 1-based position for a selected item, 0 for an unselected item that may be
     * added, and -1 otherwise, including for null info. An item may be added only below
     * maxSelectedNum, and then only if nothing is selected or it has the same type as the first
     * item and that type is not video. Example: with a limit of 9 and two photos selected, a photo
     * gives 0 and a video gives -1. This does not read mixVideoAndPhoto.
     */
    protected int getSelectIndex(LocalMediaInfo info) {
        if (info == null) {
            return -1;
        }
        int index = indexOfPath(info.path);
        if (index >= 0) {
            return index + 1;
        }
        int type = ActivityTransition.getMediaType(info);
        boolean allowChoose = false;
        if (selectedInfos.size() < maxSelectedNum) {
            if (selectedInfos.size() > 0) {
                int firstMediaType = ActivityTransition.getMediaType(selectedInfos.get(0));
                if (type == firstMediaType && firstMediaType != 1) {
                    allowChoose = true;
                }
            } else {
                allowChoose = true;
            }
        }
        if (allowChoose) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public void onBackPressed() {
        // When the gallery reports it consumed the back press, the activity stays open.
        if (gallery.consumeBackPress(false)) {
            return;
        }
        finishWithResult();
    }

    /**
     * Calls super.finish directly so the result set here is the last one before closing.
     */
    void finishWithResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("PhotoConst.SELECTED_PATHS", selectedInfos);
        if (showDeleteButton) {
            intent.putStringArrayListExtra("PhotoConst.DELETE_PHOTO_LIST", deletedPaths);
        }
        setResult(RESULT_CANCELED, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the base class teardown.
        releasePlayer();
    }

    /**
     * Makes the autoplay below happen only on the first resume.
     */
    boolean firstResume = true;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        if (barsVisible && topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
        if (firstResume) {
            firstResume = false;
            // Half a second after the first resume, non-album mode with a video as the first
            // selected item hides the bars and plays it from the start.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!showAlbum && selectedInfos.size() > 0) {
                        if (ActivityTransition.getMediaType(selectedInfos.get(0)) == 1) {
                            currentVideoPath = selectedInfos.get(0).path;
                            hideBars();
                            playVideoAt(0);
                        }
                    }
                }
            }, 500);
        }
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Supplies the gallery pages as path strings by position. It is also registered as the
     * gallery's OnNoBlankListener, though most of those callbacks do nothing.
     */
    class GalleryAdapter extends BaseAdapter implements ProGallery.OnNoBlankListener {

        @Override
        public Object getItem(int position) {
            return getPhotoPath(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (photoPaths != null) {
                return photoPaths.size();
            } else {
                return 0;
            }
        }

        /**
         * Returns null for any position outside the list or when the list is null.
         */
        public String getPhotoPath(int position) {
            if (photoPaths != null && position < photoPaths.size() && position >= 0) {
                return photoPaths.get(position);
            } else {
                return null;
            }
        }

        @Override
        public View getView(int position, View pView, ViewGroup pParent) {
            if (pView != null) {
                return pView;
            }
            ImageView image;
            String path = getPhotoPath(position);
            boolean isShortVideoPath = false;
            // Videos get the video layout with a cover image; its play button is hidden outside
            // album mode.
            if (getMediaType(path) == 1) {
                isShortVideoPath = true;
            }
            if (isShortVideoPath) {
                pView = getLayoutInflater().inflate(R.layout.activity_photo_preview_video, null);
                pView.setTag(R.id.tag_video, true);
                pView.setLayoutParams(new Gallery.LayoutParams(
                        android.widget.Gallery.LayoutParams.FILL_PARENT,
                        android.widget.Gallery.LayoutParams.FILL_PARENT));
                image = (ImageView) pView.findViewById(R.id.preview_video_cover);
                View btn = (View) pView.findViewById(R.id.preview_video_play);
                if (!showAlbum) {
                    btn.setVisibility(View.GONE);
                }
            } else {
                image = new ImageView(pParent.getContext());
                // Photos get a plain ImageView sized 400x400 by its gallery layout params.
                image.setLayoutParams(new Gallery.LayoutParams(400, 400));
            }
            StringBuilder url = new StringBuilder();
            url.append("file://").append(path);
            Logger.info(tag, 2, "url:" + url.toString());
            com.bumptech.glide.request.RequestOptions opts = null;
            // Video covers use Glide's disk cache for the decoded resource. Photos skip both
            // caches, and their signature includes the current time, so every load has a new key
            // and nothing cached is reused.
            if (isShortVideoPath) {
                opts = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.no_photo)
                        .error(R.drawable.no_photo).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                        .override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL);
            } else {
                opts = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.no_photo)
                        .error(R.drawable.no_photo).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                        .skipMemoryCache(true)
                        .signature(new com.bumptech.glide.signature.ObjectKey("preview_image_" + url.hashCode() + "_" + System.currentTimeMillis()));
            }
            com.bumptech.glide.Glide.with(PhotoPreviewActivity.this).load(url.toString()).apply(opts).into(image);
            if (isShortVideoPath) {
                pView.setContentDescription("视频" + position);
                return pView;
            } else {
                image.setContentDescription("照片" + position);
                return image;
            }
        }

        @Override
        public void onViewRecycled(int position, View view, ViewGroup parent) {
            // Requests garbage collection each time the gallery recycles a view.
            System.gc();
        }

        @Override
        public void onItemStateChanged(int position, View convertView, Gallery.ItemState table) {
            if (ImageView.class.isInstance(convertView)) {

            }
        }

        @Override
        public View getFullView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public void onLoadImage(int position, View view, ViewGroup parent, boolean shouldLoadThumbOnly) {

        }

        @Override
        public void onViewShown(int position, View view, ViewGroup parent) {

        }

        @Override
        public void onViewHidden(int position, View view, ViewGroup parent) {

        }

    }

    /**
     * Looks up the caller's map first, then PhotoListController.pathToMediaInfo; returns null when
     * neither has the path.
     */
    private LocalMediaInfo findMediaInfo(String path) {
        LocalMediaInfo info = null;
        if (selectedMediaInfos != null) {
            info = selectedMediaInfos.get(path);
        }
        if (info == null) {
            if (PhotoListController.pathToMediaInfo != null) {
                info = PhotoListController.pathToMediaInfo.get(path);
            }
        }
        return info;
    }

    /**
     * Returns -1 for an empty path or a path with no known media info, so such items are never
     * handled as video.
     */
    private int getMediaType(String path) {

        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        int res = -1;
        if (findMediaInfo(path) != null) {
            res = ActivityTransition.getMediaType(findMediaInfo(path));
        }
        return res;
    }

    /**
     * One player for the whole activity, released on destroy and when the surface is destroyed.
     */
    VideoPlayer videoPlayer = new PlayerController();

    void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * 播放本地视频
     */
    void playVideoAt(int msec) {
        // A missing or empty file only shows a tip. Listeners are set again on each call. The
        // surface is shown and attached only if play reports success, and a failure while
        // attaching is logged rather than thrown.
        if (FileUtils.hasContent(currentVideoPath)) {
            videoPlayer.setPreparedListener(preparedListener);
            videoPlayer.setPlayStateListener(playStateListener);
            if (videoPlayer.play(currentVideoPath, msec)) {
                try {
                    surfaceView.setVisibility(View.VISIBLE);
                    videoPlayer.setDisplay(surfaceView.getHolder());
                } catch (Throwable e) {
                    Logger.error(tag, 2, "mMediaPlayer.setDisplay exception : ", e);
                }
            }
        } else {
            ToastHelper.makeInfoTextResource(getApplicationContext(), R.string.photo_preview_shortvideo_no_exits,
                    0).showToast();
        }
    }

    void playVideo() {
        videoPlayer.resume();
    }
    void pauseVideo() {
        videoPlayer.pause();
    }

    int getPlayState() {
        return videoPlayer.getPlayState();
    }

    String getPlayStateName(int state) {
        return PlayerController.stateToString(state);
    }

    /**
     * Once the video is ready, it resizes the surface to fit the video size within the measured
     * bounds and attaches the holder; if the surface is not valid, a failure toast is shown.
     */
    private VideoPlayer.OnPreparedListener preparedListener = new VideoPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(VideoPlayer player) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(tag, 2, "mMediaPlayer onPrepared: ");
            }
            SurfaceHolder mSurfaceHolder = surfaceView.getHolder();
            if (mSurfaceHolder != null && mSurfaceHolder.getSurface().isValid()) {
                VideoViewUtils.adjustSurfaceSize(surfaceView, surfaceWidth, surfaceHeight,
                        videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                player.setDisplay(mSurfaceHolder);
            } else {
                showToast(R.string.photo_preview_create_video_failed);
            }
        }

    };

    /**
     * The surface is shown only while the state is 1. In any other state it is hidden and, in
     * non-album mode, the play button on the current video page is shown again; that page's root
     * is a RelativeLayout.
     */
    private VideoPlayer.OnPlayStateListener playStateListener = new VideoPlayer.OnPlayStateListener() {
        @Override
        public void onPlayStateChanged(int state) {
            // 1: 播放中
            if (state == 1) {
                surfaceView.setVisibility(View.VISIBLE);
            } else {
                surfaceView.setVisibility(View.GONE);
                if (!showAlbum) {
                    View currentView = gallery.getSelectedView();
                    if (currentView instanceof RelativeLayout) {
                        ImageView btn = (ImageView) ((RelativeLayout) currentView)
                                .findViewById(R.id.preview_video_play);
                        btn.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug(tag, 2, "changePlayState, playState => "
                        + getPlayStateName(state));
            }

        }
    };

    private void setCheckedNumber(int number) {
        // Four-digit numbers and larger switch to the small text size so they fit the checkbox.
        if (number >= 1000) {
            selectCheckBox.setTextSize(smallTextSize);
        } else {
            selectCheckBox.setTextSize(largeTextSize);
        }
        selectCheckBox.setCheckedNumber(number);
    }

    /**
     * Places the toast at the title bar height minus 5 dp and runs it on the main looper, posting
     * there when called from another thread. Any exception is swallowed, so a failed toast never
     * reaches the caller.
     */
    public static void showToast(final int stringResId) {
        try {
            Context context = BaseApplication.getContext();
            final int offset = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                    - DisplayUtil.dpToPx(context, 5.0F);
            Looper looper = Looper.getMainLooper();

            if (Thread.currentThread() != looper.getThread()) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.makeTextResource(BaseApplication.getContext().getApplicationContext(), 0, stringResId, 0)
                                .showToastWithOffset(offset);
                    }
                });
            } else {
                ToastHelper.makeTextResource(BaseApplication.getContext().getApplicationContext(), 0, stringResId, 0)
                        .showToastWithOffset(offset);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds Chinese hour, minute and second parts and omits zero parts. Examples: 60 gives "1分钟",
     * 3725 gives "1小时2分钟5秒", and 0 gives an empty string.
     */
    private static String formatDuration(int second) {
        StringBuilder sb = new StringBuilder();
        int h = second / 3600;
        if(h > 0) {
            sb.append(h);
            sb.append("小时");
        }
        second %= 3600;
        int m = second / 60;
        if(m > 0) {
            sb.append(m);
            sb.append("分钟");
        }
        second %= 60;
        if(second > 0) {
            sb.append(second);
            sb.append("秒");
        }
        return sb.toString();
    }

    /**
     * Transparent status bar, together with full-screen and immersion mode below, so the preview
     * uses the whole screen.
     */
    @Override
    public int getStatuBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected boolean shouldFullScreen() {
        return true;
    }

    @Override
    protected boolean useImmersionBar() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for instrumentation, then defers to the base handling.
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
    protected void onStart() {
        // Start and stop notify the application state monitor before calling the base class.
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
