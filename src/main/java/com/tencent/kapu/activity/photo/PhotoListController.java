/*
 * Runs a media picker screen that reads selection limits and mode flags from the launching Intent,
 * fills a three-column grid with one album's media and tracks a numbered multi-selection in
 * selectedMediaInfos. onCreate must run before onCreateView, because initData sets the cell size,
 * mediaTypeConfig and pathProvider that the views and adapters use. onStart and album changes
 * start LoadMediaTask; its background step marks each item's selectStatus from the current
 * selection, and its result is pushed into PhotoAdapter once viewReady is set. Check-box taps,
 * getSelectCount and updateCheckboxes share the selection list, the per-item selectStatus and the
 * static maps on ActivityTransition. The screen ends through finishWithSelection or
 * returnSingleSelection, or opens a preview with request code 2 whose result comes back through
 * onActivityResult.
 */
package com.tencent.kapu.activity.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.CreateWorksActivity;
import com.tencent.kapu.dialog.LoadingDialog;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.ArrayFormatter;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.tencent.view.ClipPathFrameLayout;
import com.tencent.view.GestureSelectGridView;
import com.tencent.view.NumberCheckBox;
import com.tencent.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements DurationListener so PhotoScanner can report a video's length later; onDurationLoaded
 * routes that report back onto the handler's thread before it touches the grid.
 */
@QAPMInstrumented
public class PhotoListController implements View.OnClickListener, PhotoScanner.DurationListener {

    protected final String tag = PhotoListController.class.getSimpleName();
    protected Activity activity;
    PhotoListHost host;
    protected RelativeLayout contentView;
    /**
     * Set only in onCreateView once the grid and album adapters exist, and cleared in onDestroy.
     * publishResult, onResume and onDestroy check it before touching gridAdapter, because the load
     * task can finish before any view has been inflated.
     */
    protected boolean viewReady;
    boolean firstLoad = true;

    private long startTime;

    //<editor-fold desc="status">
    SharedPreferences prefs;
    private final String prefsName = "photolist";

    /**
     * Static, so the value outlives this controller and is shared by every instance; it is written
     * just before a preview screen is launched from a grid tap.
     */
    static int lastFirstVisiblePosition = -1;
    static int photoSizeLimit = 19922944;
    //</editor-fold>

    //<editor-fold desc="views">
    protected LinearLayout actionBar;
    protected View leftButton;
    protected TextView rightButton;
    protected String nextText;
    public TextView titleView;
    protected GestureSelectGridView photoGrid;
    PhotoAdapter gridAdapter = null;

    ViewGroup albumContainer;
    XListView albumListView;
    AlbumListAdapter albumAdapter;
    /**
     * Translucent overlay put on the selection mask of cells for which getSelectCount returns -1,
     * marking them as not selectable.
     */
    protected Drawable disabledBackground = new ColorDrawable(0x55ffffff);
    /**
     * Time of the last "too many selected" toast; CheckBoxClickListener shows that toast at most
     * once per 1000 ms.
     */
    long lastToastTime;

    /**
     * The cell size and spacing fields are computed in onCreate and used by initViews and getView,
     * so they are zero until onCreate has run.
     */
    int cellWidth;
    int cellHeight;
    int horizontalSpacing;
    int verticalSpacing;
    int edgePadding;
    int cellPadding;

    /**
     * Built in initData with a 6 dp radius, and the same instance is given to every grid cell in
     * getView.
     */
    ClipPathFrameLayout.ClipPathProvider pathProvider;
    //</editor-fold>

    private int maxVideoDurationSec = Integer.MAX_VALUE;

    //<editor-fold desc="saved data">
    protected ArrayList<LocalMediaInfo> selectedMediaInfos;
    /**
     * Public and static; queryMedia fills it only when an album holds more than 1000 items, and in
     * that case the grid-tap handler leaves the path list out of the preview Intent. onDestroy
     * resets it to null.
     */
    public static  ArrayList<String> overloadPhotoPaths; //照片数量超过限制时，用此变量保存照片路径
    /**
     * Filled by queryMedia only when the album holds at most 1000 items; it is forwarded to the
     * preview screen on a grid tap.
     */
    ArrayList<String> photoPaths;

    /**
     * Rebuilt on every load from the full query result, keyed by path; if two items share a path,
     * the later one wins.
     */
    public static  HashMap<String,LocalMediaInfo> pathToMediaInfo;

    /**
     * Kept so onCreateView can fill the grid when the load finishes before the view exists, and so
     * onResume can reload while it is null or empty.
     */
    protected List<LocalMediaInfo> mediaList; //load 完成的数据
    /**
     * Entries are added on check and removed on uncheck only when needMediaInfo is set; the whole
     * map is passed to the preview screen on a video tap.
     */
    HashMap<String, LocalMediaInfo> selectedMediaInfoMap; //选中的mediainfo
    //</editor-fold>

    //<editor-fold desc="PhotoListActivity">
    // control
    protected int maxSelectCount = 1;
    /**
     * Used instead of maxSelectCount whenever the first selected item is a video, both for the
     * button counter and for the video limit check.
     */
    protected int maxSelectVideoCount = 1;

    /**
     * 单选模式。如果最多选择数大于1，强制设为非单选模式
     */
    boolean singleMode = true;
    boolean originalButton = false;
    boolean singleDirectBack = false;
    boolean returnFromCamera = false;
    /**
     * Chosen by queryMedia by album size; when true, the preview Intent carries only this flag and
     * not the path list.
     */
    boolean overloadMode = false;
    boolean mixVideoPhoto = false;
    protected boolean showProgress = true;
    boolean supportVideoCheckbox = false;
    protected int toastOffset;
    protected String albumId;
    protected String albumName;
    PhotoMediaType mediaTypeConfig;
    protected int mediaType;
    long maxVideoSize;
    long maxVideoDuration;
    long filterVideoDurationLimit;
    int startPosition;
    /**
     * Becomes true on the first grid tap; after that, updateCheckboxes drops the last-mark
     * background from status-3 cells.
     */
    boolean hasInteracted;
    String preselectedPath;
    // data
    int selectedVideoCount = 0;
    int selectedGifCount = 0;
    protected boolean showGifIcon;
    LocalMediaInfo firstSelectedVideo = null;
    /**
     * Non-null while a load is pending, which stops onStart from starting a second one. onPause
     * sets it to null without cancelling the task, so a later onResume may start a fresh load if
     * the list is still empty.
     */
    AsyncTask<Object, Object, List<LocalMediaInfo>> loadTask;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * controller; onDurationLoaded compares against that looper to decide whether to repost
     * itself.
     */
    Handler handler = new PhotoListHandler(this);
    Dialog loadingDialog;

    /**
     * Lets onStart schedule the first load only once per controller, however often the activity is
     * restarted.
     */
    private boolean needLoadAlbums = true;
    private String source;
    private boolean needMediaInfo = false;
    private long maxMediaSize = -1;
    //</editor-fold>

    public PhotoListController(Activity activity,
                               PhotoListHost host) {
        // The constructor only stores references; nothing is read from the Intent until onCreate
        // calls initData.
        this.activity = activity;
        this.host = host;
    }

    /**
     * Computes the grid geometry from the screen width, then reads the Intent through initData. It
     * must run before onCreateView.
     */
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(tag, 2, "[onCreate] + BEGIN");

        startTime = System.currentTimeMillis();
        prefs = BaseApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Resources resources = activity.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        edgePadding = resources.getDimensionPixelSize(R.dimen.photo_list_cell_edge_padding);
        horizontalSpacing = resources.getDimensionPixelSize(R.dimen.photo_list_cell_horizontal_spacing);
        verticalSpacing = resources.getDimensionPixelSize(R.dimen.photo_list_cell_vertical_spacing);
        cellPadding = DisplayUtil.dpToPx(activity, 6.0F);
        // Three columns share the width left after 12 dp, both edge paddings and two gaps. For
        // example, a 1080 px screen at density 3 with edgePadding 20 and spacing 6 gives (1080 -
        // 36 - 40 - 12) / 3 = 330 px, and integer division drops any remainder.
        cellWidth = (screenWidth - DisplayUtil.dpToPx(activity, 12.0F) - edgePadding * 2 - horizontalSpacing * 2) / 3;
        // Cells are square; getView applies cellWidth × cellHeight as fixed layout params.
        cellHeight = cellWidth;

        Intent intent = activity.getIntent();
        this.initData(intent);
        if (Logger.isDebugEnabled()) {
            Logger.debug(tag, 2, tag + " onCreate(),extra is:" + intent.getExtras());
        }


        if (Logger.isDebugEnabled()) {
            Logger.debug(tag, 2, tag + ",hashCode is:" + System.identityHashCode(this));
        }

        Logger.debug(tag, 2, "[onCreate] from init to now, time cost = " + (System.currentTimeMillis() - startTime));
        Logger.info(tag, 2, "[onCreate] + END");
    }

    void initData(Intent intent) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(tag, 2, tag + " initData(),intent extras is:" + intent.getExtras());
        }

        // Every call resets the screen to the recent-items album with its display name, whatever
        // album was shown before.
        albumId = "$RecentAlbumId";
        albumName = "全部照片";

        showGifIcon = intent.getBooleanExtra("PeakConstants.showGifTypeIcon", false);
        // The passed entries are added to a fresh list, so later add and remove calls change
        // selectedMediaInfos rather than the list object read from the Intent.
        ArrayList<LocalMediaInfo> passedPathes = intent.getParcelableArrayListExtra("PhotoConst.PHOTO_PATHS");
        selectedMediaInfos = new ArrayList<>();
        if (passedPathes != null) {
            for (int i = 0; i < passedPathes.size(); i++) {
                selectedMediaInfos.add(passedPathes.get(i));
            }
        }
        //需要附加的数据和选中的mediainfo
        selectedMediaInfoMap = (HashMap<String, LocalMediaInfo>) intent.getSerializableExtra("PeakConstants.selectedMediaInfoHashMap");
        // With no map supplied, an empty one is used, so later put and remove calls never meet
        // null.
        if (selectedMediaInfoMap == null) {
            selectedMediaInfoMap = new HashMap<>();
        }

        maxSelectCount = intent.getIntExtra("PhotoConst.MAXUM_SELECTED_NUM", 1);
        maxSelectVideoCount = intent.getIntExtra("PhotoConst.MAXUM_SELECTED_NUM_VIDEO", 1);
        // singleMode ends up false whenever maxSelectCount is above 1 or the always-show-number
        // flag is set, whatever IS_SINGLE_MODE says. For example, IS_SINGLE_MODE true with a max
        // of 3 still gives multi-select.
        singleMode = intent.getBooleanExtra("PhotoConst.IS_SINGLE_MODE", false);
        originalButton = intent.getBooleanExtra("PhotoConst.original_button", false);
        singleDirectBack = intent.getBooleanExtra("PhotoConst.IS_SINGLE_DERECTBACK_MODE", false);
        mixVideoPhoto = intent.getBooleanExtra("PhotoConst.PHOTOLIST_KEY_MIX_VIDEO_PHOTO", false); //是否同时支持图片和视频选择
        maxVideoDurationSec = intent.getIntExtra("PhotoConst.PHOTOLIST_KEY_MAX_VIDEO_DURATION", 60);//最大单个视频长度
        if (maxSelectCount > 1) {
            singleMode = false;
        }
        boolean alwaysShowNumber = intent.getBooleanExtra("PhotoConst.ALWAYS_SHOW_NUMBER_WHEN_ONLY_ONE_IMAGE", false);
        if (alwaysShowNumber) {
            singleMode = false;
        }

        // mediaType defaults to 3 and picks the entry in PhotoMediaType.types that drives both the
        // media query and the album adapter.
        mediaType = intent.getIntExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA", 3);
        mediaTypeConfig = PhotoMediaType.types.get(mediaType);
        maxVideoSize = intent.getLongExtra("PhotoConst.PHOTOLIST_KEY_VIDEO_SIZE", 293601280L);
        maxVideoDuration = intent.getLongExtra("PhotoConst.PHOTOLIST_KEY_VIDEO_DURATION", Long.MAX_VALUE);
        filterVideoDurationLimit = intent.getLongExtra("PhotoConst.PHOTOLIST_KEY_FILTER_VIDEO_DURATION_LIMIT", Long.MAX_VALUE);
        supportVideoCheckbox = intent.getBooleanExtra("PhotoConst.IS_SUPPORT_VIDEO_CHECKBOX", false);
        // The start position is removed right after it is read, so a later initData on the same
        // Intent sees the default of -1.
        startPosition = intent.getIntExtra("PHOTOLIST_START_POSITION", -1);
        intent.removeExtra("PHOTOLIST_START_POSITION");
        //如果需要将用户选择的mediainfo返回，判断为true
        needMediaInfo = intent.getBooleanExtra("PhotoConst.PHOTOLIST_IS_NEED_MEDIA_INFO", false);
        maxMediaSize = intent.getLongExtra("PhotoConst.PHOTOLIST_KEY_MAX_MEDIA_SIZE", -1L);
        pathProvider = new ClipPathFrameLayout.ClipPathProvider(DisplayUtil.dpToPx(BaseApplication.getContext(), 6.0F));
    }

    /**
     * source decides whether click reports are sent (only for "mood") and is forwarded to
     * CreateWorksActivity by finishWithSelection.
     */
    public void setSource(String s) {
        source = s;
        Logger.info(tag, 1, "[setSource], src:" + s);
    }

    //<editor-fold desc="initView">
    void initViews(ViewGroup view) {
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
        actionBar = (LinearLayout) view.findViewById(R.id.action_bar);
        leftButton = view.findViewById(R.id.ivTitleBtnLeft);
        leftButton.setOnClickListener(this);
        nextText = activity.getString(R.string.button_next);
        rightButton = (TextView) view.findViewById(R.id.ivTitleBtnRightText);

        // Reads the raw IS_SINGLE_MODE extra rather than the singleMode field, so the next button
        // stays hidden even when initData has forced multi-select.
        boolean isSingleMode = activity.getIntent().getBooleanExtra("PhotoConst.IS_SINGLE_MODE", false);
        if (isSingleMode) {
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            rightButton.setText(nextText);
            rightButton.setOnClickListener(this);
            // Brings the label and enabled state in line with any selection passed in through the
            // Intent.
            updateNextButton();
        }

        titleView = (TextView) view.findViewById(R.id.ivTitleName);
        titleView.setText(albumName);
        titleView.setOnClickListener(this);

        photoGrid = (GestureSelectGridView) view.findViewById(R.id.photo_list);
        photoGrid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The column count and width must match the three-cell formula in onCreate; changing one
        // without the other misaligns the grid.
        photoGrid.setNumColumns(3);
        photoGrid.setColumnWidth(cellWidth);
        Resources resources = activity.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        photoGrid.setHorizontalSpacing(horizontalSpacing);
        photoGrid.setVerticalSpacing(verticalSpacing);
        photoGrid.setPadding(edgePadding, photoGrid.getPaddingTop(), edgePadding, photoGrid.getPaddingBottom());

        photoGrid.setOnItemClickListener(gridItemClickListener);
        // Caps fling speed at 2500 dp per second, converted to pixels by the screen density.
        photoGrid.setMaximumVelocity((int) (2500 * resources.getDisplayMetrics().density));

        gridAdapter = new PhotoAdapter();
        photoGrid.setAdapter(gridAdapter);

        //区分了mediaType，照片、视频
        albumAdapter = new AlbumListAdapter(activity, mediaTypeConfig);

        albumContainer = host.getAlbumContainer();
        albumListView = (XListView) albumContainer.findViewById(R.id.album_list);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AlbumItemClickListener());
        // setOverScrollMode exists from API level 9 onward, hence the version guard.
        if (Build.VERSION.SDK_INT > 8) {
            albumListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
    //</editor-fold>

    public void onStart() {
        // Only the first onStart schedules a load. runOnUiThread runs the block at once when
        // already on the main thread, and the null check on loadTask keeps it from starting a
        // second task.
        Logger.info(tag, 2, "[onStart] + BEGIN");

        if (needLoadAlbums) {
            needLoadAlbums = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadTask == null) {
                        loadTask = new LoadMediaTask();
                        loadTask.execute();
                    }
                }
            });
        }

        Logger.info(tag, 2, "[onStart] from init to now, time cost = " + (System.currentTimeMillis() - startTime));
        Logger.info(tag, 2, "[onStart] + END");
    }

    public void onResume() {
        Logger.info(tag, 2, "[onResume] + BEGIN");

        // Reloads only when the view exists and the list is empty, and skips the reload if a task
        // is still running; the album list is refreshed together with the media.
        if (viewReady && (mediaList == null || mediaList.size() <= 0)) {
            if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }

            loadTask = new LoadMediaTask();
            loadTask.execute();
            albumAdapter.refresh();
        }

        Logger.info(tag, 2, "[onResume] from init to now, time cost = " + (System.currentTimeMillis() - startTime));
        Logger.info(tag, 2, "[onResume] + END");
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onPause() {
        Logger.info(tag, 2, "[onPause] + BEGIN");
        if (viewReady) {
        }
        // Dropping the reference does not stop a running task; that task still publishes its
        // result when it finishes.
        loadTask = null;
        Logger.info(tag, 2, "[onPause] + END");
    }

    public void onStop() {
        Logger.info(tag, 2, "[onStop] + BEGIN");
        if (viewReady) {
        }
        Logger.info(tag, 2, "[onStop] + END");
    }

    public void onDestroy() {
        Logger.info(tag, 2, "[onDestroy] + BEGIN");
        // Saves the current grid size under the album id in ActivityTransition.lastCounts;
        // queryMedia compares this count with the next load's size before it shows a last-mark.
        if (viewReady) {
            if (gridAdapter != null) {
                int counts = gridAdapter.getCount();
                ActivityTransition.lastCounts.put(albumId, counts);
            }

            overloadPhotoPaths = null;
        }
        viewReady = false;

        Logger.info(tag, 2, "[onDestroy] + END");

    }

    public void onUserInteraction() {
        Logger.info(tag, 2, "[onUserInteraction] + BEGIN");
        if (viewReady) {
        }
        Logger.info(tag, 2, "[onUserInteraction] + END");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(tag, 2, "[onConfigurationChanged] + BEGIN");
        if (viewReady) {
        }
        Logger.info(tag, 2, "[onConfigurationChanged] + END");
    }

    public boolean onBackPressed() {
        Logger.info(tag, 2, "[onBackPressed] + BEGIN");

        boolean ret = false;
        if (viewReady) {
        }

        Logger.info(tag, 2, "[onBackPressed] + END");
        return ret;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info(tag, 2, "[onKeyDown] keyCode = " + keyCode + ", event = " + event);
        boolean ret = false;
        if (viewReady) {

        }
        return ret;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.info(tag, 2, "[onKeyUp] keyCode = " + keyCode + ", event = " + event);

        boolean ret = false;
        if (viewReady) {
        }
        return ret;
    }

    public void onReleaseResources() {

    }

    /**
     * Inflates and wires the content only on the first call and re-adds the same view on later
     * calls. The parameter named inflater is the parent the content is added to.
     */
    public View onCreateView(ViewGroup inflater, int index) {
        if (contentView == null) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            contentView = (RelativeLayout) layoutInflater.inflate(R.layout.activity_photo_list, null);
            inflater.addView(contentView);
            this.initViews(contentView);

            // Covers a load that finished before the view existed: publishResult skips the adapter
            // while viewReady is false, so the stored mediaList is applied here.
            if (mediaList != null) {
                gridAdapter.setItems(mediaList);
                gridAdapter.notifyDataSetChanged();
            }
            // Set only after initViews has created gridAdapter and albumAdapter, so code guarded
            // by viewReady can use both.
            viewReady = true;
        } else {
            inflater.addView(contentView);
        }

        return contentView;
    }

    //<editor-fold desc="AdapterView.OnItemClickListener">
    AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!hasInteracted) {
                hasInteracted = true;
            }

            // The view type comes from ActivityTransition.getItemType; type 1 is the kind that
            // gets video duration checks here, and type 0 is the other handled kind.
            int type = gridAdapter.getItemViewType(position);
            switch (type) {
                case 0: {
                    // In single mode a tap returns the item at once; otherwise it opens the
                    // preview screen.
                    if (singleMode) {
                        LocalMediaInfo info = gridAdapter.getMediaInfo(position);
                        returnSingleSelection(info, position);
                    } else {
                        // Reuses the launching Intent, so every extra the screen was started with
                        // is forwarded to the preview along with these additions.
                        Intent intent = activity.getIntent();
                        intent.putExtra("ALBUM_NAME", albumName);
                        intent.putExtra("ALBUM_ID", albumId);
                        intent.putExtra("PhotoConst.IS_OVERLOAD", overloadMode);
                        if (!overloadMode) {
                            intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", photoPaths);
                        }
                        intent.putParcelableArrayListExtra("PhotoConst.SELECTED_PATHS", selectedMediaInfos);
                        intent.putExtra("PhotoConst.SHOW_ALBUM", true);
                        intent.putExtra("PhotoConst.PHOTOLIST_KEY_MAX_VIDEO_DURATION", maxVideoDurationSec);
                        lastFirstVisiblePosition = photoGrid.getFirstVisiblePosition();
                        LocalMediaInfo itemMediaInfo = gridAdapter.getMediaInfo(position);
                        // The index is sent only for type-0 items; it is the photo-only position
                        // that queryMedia stores when video checkboxes are off.
                        if (ActivityTransition.getItemType(itemMediaInfo) == 0) {
                            intent.putExtra("PhotoConst.CURRENT_SELECTED_INDEX", itemMediaInfo.position);
                        }
                        intent.setClass(activity, PhotoPreviewActivity.class);
                        // Request code 2 is the one onActivityResult handles.
                        activity.startActivityForResult(intent, 2);
                    }
                }
                break;

                case 1: {
                    // Without video checkboxes, tapping a video while anything is selected is
                    // refused with a toast.
                    if (!supportVideoCheckbox) {
                        if (!selectedMediaInfos.isEmpty()) {
                            ToastHelper.makeInfoText(activity.getApplicationContext(), "不能同时选择照片和视频", Toast.LENGTH_SHORT).showToast();
                            return;
                        }
                    }
                    LocalMediaInfo info = gridAdapter.getMediaInfo(position);
                    if (info == null) {
                        break;
                    }
                    if (singleMode) {
                        returnSingleSelection(info, position);
                    } else {
                        // Records the current album for this path if none is known yet, so the
                        // path can be traced back to its album later.
                        HashMap<String, Pair<String, String>> pathAlbumInfo = ActivityTransition.pathAlbumInfo;
                        if (!pathAlbumInfo.containsKey(info.path)) {
                            Pair<String, String> pair = new Pair<>(albumId, albumName);
                            pathAlbumInfo.put(info.path, pair);
                        }
                        rememberPreview(info.path);
                        Intent intent = activity.getIntent();
                        intent.putExtra("ALBUM_NAME", albumName);
                        intent.putExtra("ALBUM_ID", albumId);
                        intent.putExtra("PhotoConst.IS_OVERLOAD", overloadMode);
                        if (!overloadMode) {
                            intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", photoPaths);
                        }
                        intent.putParcelableArrayListExtra("PhotoConst.SELECTED_PATHS", selectedMediaInfos);
                        intent.putExtra("PhotoConst.SHOW_ALBUM", true);
                        lastFirstVisiblePosition = photoGrid.getFirstVisiblePosition();
                        // CURRENT_SELECTED_INDEX is the position set by queryMedia: the raw list
                        // index when video checkboxes are on, otherwise the index with videos
                        // counted out.
                        intent.putExtra("PhotoConst.CURRENT_SELECTED_INDEX", gridAdapter.getMediaInfo(position).position);
                        intent.putExtra("PeakConstants.selectedMediaInfoHashMap",
                                selectedMediaInfoMap);
                        //最长视频时长
                        intent.putExtra("PhotoConst.PHOTOLIST_KEY_MAX_VIDEO_DURATION", maxVideoDurationSec);
                        intent.setClass(activity, PhotoPreviewActivity.class);
                        activity.startActivityForResult(intent, 2);
                    }
                }
                break;
            }
        }
    };
    //</editor-fold>

    private String getMaxSelectMessage(LocalMediaInfo info) {
        String format = "最多只能选择" + maxSelectCount + "张图片";
        return format;
    }

    /**
     * Dispatches on view id: the left button goes back, the right button finishes with the current
     * selection (sending a report when source is "mood"), and the title opens the album list. The
     * instrumentation enter and exit calls wrap the whole handler.
     */
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.ivTitleBtnLeft) {
            activity.onBackPressed();
        } else if (id == R.id.ivTitleBtnRightText) {
            finishWithSelection(selectedMediaInfos);
            if ("mood".equals(source)) {
                ReportUtils.reportCommEventWithCallback("mood", null, "camerstep", null, null, null,
                        "click", null, null, null, null, null, null);
            }
        } else if (id == R.id.ivTitleName) {
            showAlbumList();
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    //<editor-fold desc="PhotoAdapter">
    @QAPMInstrumented
    class CheckBoxClickListener implements View.OnClickListener {
        /**
         * Each recycled cell has one listener; getView resets position and checkBox on every bind,
         * so the fields always describe the item last shown in that cell.
         */
        CheckBox checkBox;
        int position;

        public void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The checks run in a fixed order: single mode, disabled box, count limit, photo/video
            // mixing, GIF size and video length. Every early return calls the instrumentation exit
            // before leaving.
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            if (singleMode) {
                QAPMActionInstrumentation.onClickEventExit();
                return;
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug(tag, 2, "current select count:" + selectedMediaInfos.size());
            }

            // The box is disabled when getSelectCount returned -1 at bind time, for a full
            // selection or an item of the wrong type.
            if (!checkBox.isEnabled())  //不可选的情况，直接放弃响应点击
            {
                QAPMActionInstrumentation.onClickEventExit();
                return;
            }

            LocalMediaInfo info = gridAdapter.getMediaInfo(position);
            int selectStatus = info.selectStatus;
            // Only new selections are limited. The toast is throttled: a tap at 0 ms shows it, one
            // at 500 ms is silent, and one at 1200 ms shows it again.
            if (selectStatus != 1) {
                if (selectedMediaInfos.size() >= maxSelectCount) {
                    long now = System.currentTimeMillis();
                    if (now - lastToastTime >= 1000) {
                        ToastHelper.makeInfoText(activity.getApplicationContext(), getMaxSelectMessage(info), Toast.LENGTH_SHORT).showToastWithOffset(toastOffset);
                        checkBox.setChecked(false);
                        lastToastTime = now;
                    }
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
            }
            // When mixing is off, the first element of splitMimeType for the first selected item
            // and for this item are compared with "video". A photo cannot join videos, a video
            // cannot join photos, and videos are limited to maxSelectVideoCount.
            if (!mixVideoPhoto) {
                if (selectStatus != 1 && selectedMediaInfos.size() > 0) {
                    String[] selectedMineType = MimeUtils.splitMimeType(selectedMediaInfos.get(0).mMimeType);
                    String[] currentMineType = MimeUtils.splitMimeType(info.mMimeType);

                    if (null != selectedMineType && !"video".equals(selectedMineType[0])
                            && currentMineType != null && "video".equals(currentMineType[0])) {
                        ToastHelper.makeInfoText(activity.getApplicationContext(), "不能同时选择照片和视频", Toast.LENGTH_SHORT).showToast();
                        checkBox.setChecked(false);
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    } else if (selectedMineType != null && "video".equals(selectedMineType[0])
                            && currentMineType != null && !"video".equals(currentMineType[0])) {
                        ToastHelper.makeInfoText(activity.getApplicationContext(), "不能同时选择照片和视频", Toast.LENGTH_SHORT).showToast();
                        checkBox.setChecked(false);
                        QAPMActionInstrumentation.onClickEventExit();
                        return;
                    } else if (selectedMineType != null && "video".equals(selectedMineType[0])
                            && currentMineType != null && "video".equals(currentMineType[0])) {
                        // Because this branch keeps the selection to a single kind, the total
                        // selection size equals the number of selected videos here.
                        if (selectedMediaInfos.size() >= maxSelectVideoCount) {
                            checkBox.setChecked(false);
                            ToastHelper.makeInfoText(activity.getApplicationContext(), "最多只能选择" + maxSelectVideoCount + "个视频", Toast.LENGTH_SHORT).showToast();
                            QAPMActionInstrumentation.onClickEventExit();
                            return;
                        }
                    }
                }
            }

            // Applies only when the caller asks for it; a GIF whose file is larger than the fixed
            // byte limit is refused.
            boolean sendGifByteLimit = activity.getIntent().getBooleanExtra("PhotoConst.IS_SEND_GIF_SIZE_LIMIT", false);
            if (sendGifByteLimit && isGifMedia(info)) {
                boolean sizeLargerThanMax = FileUtils.getFileSize(info.path) > 3145728L;
                if (sizeLargerThanMax) {
                    ToastHelper.makeInfoText(activity.getApplicationContext(), "图片文件过大", Toast.LENGTH_SHORT).showToastWithOffset(toastOffset);
                    checkBox.setChecked(false);
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
            }

            // Duration is in milliseconds and is cut to whole seconds before the comparison. With
            // a 60 s limit, 60999 ms passes as 60 while 61000 ms fails as 61.
            if (ActivityTransition.getItemType(info) == 1) {
                long duration = FileUtils.getVideoDuration(info.path);
                if (duration / 1000 > maxVideoDurationSec) {
                    ToastHelper.makeInfoText(activity, "请选择" + formatDuration(maxVideoDurationSec) + "以内的视频哟~", Toast.LENGTH_SHORT).showToast();
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
            }

            // Toggles between 1 (selected) and 2 (not selected); any other status, such as the
            // last-mark 3, becomes selected.
            info.selectStatus = (selectStatus == 1) ? 2 : 1;

            boolean checked = (info.selectStatus == 1);
            String path = info.path;
            if (checked) {
                String[] mimeType = MimeUtils.splitMimeType(info.mMimeType);
                // The video counter and firstSelectedVideo are kept only when video checkboxes are
                // enabled.
                if (supportVideoCheckbox) {
                    if (null != mimeType && "video".equals(mimeType[0])) {
                        selectedVideoCount++;
                        if (selectedVideoCount == 1) {
                            firstSelectedVideo = info;
                        }
                    }
                }

                if (!TextUtils.isEmpty(info.mMimeType) && ("image/gif".equals(info.mMimeType))) {
                    selectedGifCount++;
                }

                // addSelected appends at the end and ignores a path that is already present, so
                // the list order is the order of taps, which later becomes the numbers on the
                // check boxes.
                addSelected(info);
                if (needMediaInfo) {
                    selectedMediaInfoMap.put(path, info);
                }
                updateNextButton();
            } else {
                String[] mimeType = MimeUtils.splitMimeType(info.mMimeType);
                if (supportVideoCheckbox) {
                    if (null != mimeType && "video".equals(mimeType[0])) {
                        selectedVideoCount--;
                        if (selectedVideoCount == 1) {
                            firstSelectedVideo = info;
                        }

                    }
                }

                if (!TextUtils.isEmpty(info.mMimeType) && ("image/gif".equals(info.mMimeType))) {
                    selectedGifCount--;
                }

                removeSelected(info);
                updateNextButton();
            }

            // For each album, keeps the grid's first visible position at the moment each path was
            // checked, and removes the entry again on uncheck.
            HashMap<String, LinkedHashMap<String, Integer>> albumPositions = ActivityTransition.albumPositions;
            LinkedHashMap<String, Integer> positions = albumPositions.get(albumId);

            if (checked) {
                if (positions == null) {
                    positions = new LinkedHashMap<String, Integer>();
                    albumPositions.put(albumId, positions);
                }
                positions.put(path, photoGrid.getFirstVisiblePosition());
                HashMap<String, Pair<String, String>> pathAlbumInfo = ActivityTransition.pathAlbumInfo;
                if (!pathAlbumInfo.containsKey(path)) {
                    Pair<String, String> pair = new Pair<>(albumId, albumName);
                    pathAlbumInfo.put(path, pair);
                }
                if ("mood".equals(source)) {
                    ReportUtils.reportCommEventWithCallback("mood", null, "cameralist", null, null, null,
                            "click", null, null, null, null, null, null);
                }
            } else {
                if (positions != null) {
                    positions.remove(path);
                }
                HashMap<String, Pair<String, String>> pathAlbumInfo = ActivityTransition.pathAlbumInfo;
                if (pathAlbumInfo.containsKey(path)) {
                    pathAlbumInfo.remove(path);
                }
                if (needMediaInfo) {
                    selectedMediaInfoMap.remove(path);
                }
            }
            // Refreshes the visible cells; the tapped cell is redrawn from its selectStatus and
            // every other cell is recomputed with getSelectCount.
            updateCheckboxes(position, checked);
            QAPMActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Holds its own copy of the media list, filled through setItems, and binds each cell's
     * thumbnail, GIF label, duration badge and numbered check box.
     */
    class PhotoAdapter extends BaseAdapter {
        ArrayList<LocalMediaInfo> items = new ArrayList<>();

        ColorDrawable placeholderColor = new ColorDrawable(0x22000000);

        LayoutInflater inflater = activity.getLayoutInflater();

        Resources resources = activity.getResources();
        Drawable placeholder = resources.getDrawable(R.drawable.no_photo);


        public PhotoAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public LocalMediaInfo getMediaInfo(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getMediaInfo(position);
        }

        /**
         * The returned type also picks the recycling pool, so it has to stay below
         * getViewTypeCount, which is the size of ActivityTransition.viewTypes.
         */
        @Override
        public int getItemViewType(int position) {
            LocalMediaInfo info = items.get(position);
            int type = ActivityTransition.getItemType(info);

            return type;
        }

        @Override
        public int getViewTypeCount() {
            return ActivityTransition.viewTypes.size();
        }

        /**
         * New cells are inflated with fixed square layout params and a holder. Recycled cells are
         * fully re-bound, because every visual state here is set again on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = null;
            ItemViewHolder holder = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.photo_list_item, null);
                view.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));
                holder = new ItemViewHolder();
                holder.clipFrame = (ClipPathFrameLayout) view.findViewById(R.id.clip_path_frame_layout);
                holder.thumbView = (ImageView) view.findViewById(R.id.photo_select_item_photo_iv);
                //addVideoDuration
                holder.durationView = (TextView) view.findViewById(R.id.photo_select_video_duration);
                holder.coverLayout = (RelativeLayout) view.findViewById(R.id.photo_select_item_cover);

                holder.selectedMask = view.findViewById(R.id.photo_select_item_selected);
                holder.selectedButton = view.findViewById(R.id.photo_select_item_selected_btn);
                holder.checkBox = (NumberCheckBox) view.findViewById(R.id.photo_select_item_selected_cb);
                holder.clickListener = new CheckBoxClickListener();
                if (holder.selectedButton != null) {
                    holder.selectedButton.setOnClickListener(holder.clickListener);
                }
                view.setTag(holder);

                //非单选模式且支持视频勾选时显示选择按钮
                if (!singleMode && supportVideoCheckbox) {
                    holder.selectedButton.setVisibility(View.VISIBLE);
                }
            } else {
                view = convertView;
                holder = (ItemViewHolder) view.getTag();
            }
            // Every cell gets half a cellPadding on top, and all but the right-hand column get it
            // on the right too. For example, position 5 gives 5 % 3 = 2, so it is in the right
            // column and has no right padding.
            if (position % 3 == 2) {
                view.setPadding(0, cellPadding / 2, 0, 0);
            } else {
                view.setPadding(0, cellPadding / 2, cellPadding / 2, 0);
            }
            holder.clipFrame.setPathProvider(pathProvider);
            holder.clickListener.setPosition(position);
            holder.clickListener.setCheckBox(holder.checkBox);
            final ImageView thumb = holder.thumbView;
            thumb.setAdjustViewBounds(false);

            final LocalMediaInfo info = getMediaInfo(position);

            view.setContentDescription(PhotoUtils.getDescription(type, info, position));
            // The GIF label is created the first time a cell shows a GIF, then only shown or
            // hidden when the cell is rebound to another item.
            if (isShowGifIcon() && isGifMedia(info)) {
                if (holder.gifLabel == null) {
                    holder.gifLabel = createGifLabel();
                    holder.gifLabel.setText("GIF");
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((ViewGroup) view).addView(holder.gifLabel, lp);
                }
                holder.gifLabel.setVisibility(View.VISIBLE);
            } else {
                if (holder.gifLabel != null) {
                    holder.gifLabel.setVisibility(View.GONE);
                }
            }

            final TextView textView = holder.durationView;
            final RelativeLayout coverView = holder.coverLayout;
            if (type == 1) {
                // A video with no known duration that did not come from the system media store
                // hides its duration badge and asks PhotoScanner for the length; the answer comes
                // back through onDurationLoaded and the handler, which redraws the cell.
                if (!info.isSystemMeidaStore && (info.mDuration <= 0)) {
                    coverView.setVisibility(View.GONE);
                    PhotoScanner lib = PhotoScanner.getInstance(BaseApplication.getContext());
                    if (lib != null) {
                        lib.loadDuration(PhotoListController.this, info, position);
                    }
                } else {
                    coverView.setVisibility(View.VISIBLE);
                    textView.setText(ArrayFormatter.formatDuration(info.mDuration));
                }
            } else {
                coverView.setVisibility(View.GONE);
            }
            // The 200×200 thumbnail size is set on the info before its thumbnail URL is built.
            info.thumbWidth = 200;
            info.thumbHeight = 200;
            //获取缩略图地址
            String url = ActivityTransition.getThumbUrl(info);
            Logger.info(tag, 2, "url:" + url);

            //使用glide加载
            com.bumptech.glide.request.RequestOptions crossfadeFactory = type == 1 ?
                    new com.bumptech.glide.request.RequestOptions()
                            .placeholder(placeholderColor).error(R.drawable.no_photo)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    : new com.bumptech.glide.request.RequestOptions()
                    .placeholder(placeholderColor).error(R.drawable.no_photo)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);

            com.bumptech.glide.Glide.with(activity)
                    .load(url)
                    .apply(crossfadeFactory)
                    .into(thumb);

            View selectedMask = holder.selectedMask;
            // A positive count is the 1-based selection number, a negative count means not
            // selectable (the mask plus a disabled box), and zero means selectable but not
            // selected.
            int selectCount = getSelectCount(info);
            if (selectCount > 0) {
                selectedMask.setVisibility(View.INVISIBLE);
                holder.checkBox.setCheckedNumber(selectCount);
                holder.checkBox.setEnabled(true);
            } else if (selectCount < 0) {
                selectedMask.setBackgroundDrawable(disabledBackground);
                selectedMask.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(false);
            } else {
                selectedMask.setBackgroundDrawable(null);
                selectedMask.setVisibility(View.INVISIBLE);
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(true);
            }

            String cb_contentDesc = PhotoUtils.getShortDescription(type, info, position, holder.checkBox.isChecked());
            holder.checkBox.setContentDescription(cb_contentDesc);

            // Records when and at which grid position the item was last bound.
            info.visableTime = SystemClock.uptimeMillis();
            info.listViewPosition = position;
            return view;
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not reach
         * the grid; null or empty clears it. Callers must call notifyDataSetChanged afterwards.
         */
        public void setItems(List<LocalMediaInfo> list) {
            items.clear();
            if (list != null && list.size() != 0) {
                items.addAll(list);
            }
        }

        private boolean isShowGifIcon() {
            return showGifIcon;
        }

        /**
         * The local named density holds 2 dp in pixels. The background is 15×9 of that unit, and
         * the radii array rounds only the top-left corner, because the eight values are x/y pairs
         * running from top-left clockwise.
         */
        private TextView createGifLabel() {
            int density = DisplayUtil.dpToPx(activity, 2.0F);
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(10);
            textView.setTextColor(Color.WHITE);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setSize(15 * density, 9 * density);
            float[] radius = {density, density, 0, 0, 0, 0, 0, 0};
            gradientDrawable.setCornerRadii(radius);
            gradientDrawable.setColor(0x4D000000);

            textView.setBackgroundDrawable(gradientDrawable);
            return textView;
        }


        class ItemViewHolder {
            ClipPathFrameLayout clipFrame;
            ImageView thumbView;
            View selectedMask;
            View selectedButton;
            NumberCheckBox checkBox;
            CheckBoxClickListener clickListener;
            TextView durationView;
            RelativeLayout coverLayout;
            TextView gifLabel;
        }
    }
    //</editor-fold>

    protected boolean isGifMedia(LocalMediaInfo info) {
        // Matches only the exact MIME type "image/gif"; null info or null type gives false.
        return info != null && "image/gif".equals(info.mMimeType);
    }

    //<editor-fold desc=" Update views">
    protected void updateNextButton() {
        if (selectedMediaInfos.size() > 0) {
            //首个选中项为视频时，使用视频的最大选择数
            String[] mimeType = MimeUtils.splitMimeType(selectedMediaInfos.get(0).mMimeType);
            int tempMaxSelectCount = maxSelectCount;
            if (null != mimeType && "video".equals(mimeType[0])) {
                tempMaxSelectCount = maxSelectVideoCount;
            }
            rightButton.setText(nextText + "(" + selectedMediaInfos.size() + "/" + tempMaxSelectCount + ")");
            rightButton.setEnabled(true);
        } else {
            rightButton.setText(nextText);
            rightButton.setEnabled(false);
        }


    }

    /**
     * Walks only the visible rows, mapping grid position i to child index i - firstVisible.
     * Passing -1 as fromIndex matches no row, so every visible cell is recomputed; the animate
     * argument is not read.
     */
    private void updateCheckboxes(int fromIndex, boolean animate) {
        int firstVisible = photoGrid.getFirstVisiblePosition();
        int lastVisible = photoGrid.getLastVisiblePosition();
        for (int i = firstVisible; i <= lastVisible; ++i) {
            View view = photoGrid.getChildAt(i - firstVisible);
            LocalMediaInfo info = gridAdapter.getMediaInfo(i);
            int type = ActivityTransition.getItemType(info);
            if (view == null) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(tag, 2, "updateCheckbox view = null at " + i);
                }
            } else if (info == null) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(tag, 2, "updateCheckbox info = null at " + i);
                }
            } else if (fromIndex != i) {
                PhotoAdapter.ItemViewHolder holder = (PhotoAdapter.ItemViewHolder) view.getTag();
                int selectCount = getSelectCount(info);
                if (selectCount > 0) {
                    holder.checkBox.setCheckedNumber(selectCount);
                    holder.checkBox.setEnabled(true);
                    holder.selectedMask.setBackgroundDrawable(null);
                    holder.selectedMask.setVisibility(View.INVISIBLE);
                } else if (selectCount < 0) {
                    holder.selectedMask.setBackgroundDrawable(disabledBackground);
                    holder.selectedMask.setVisibility(View.VISIBLE);
                    holder.checkBox.setEnabled(false);
                    holder.checkBox.setChecked(false);
                } else {
                    holder.selectedMask.setBackgroundDrawable(null);
                    holder.selectedMask.setVisibility(View.INVISIBLE);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setEnabled(true);
                }
            } else {
                if (type == 1 || type == 0) {
                    PhotoAdapter.ItemViewHolder holder = (PhotoAdapter.ItemViewHolder) view.getTag();
                    View selectedMask = holder.selectedMask;
                    if (info.selectStatus == 1) {
                        selectedMask.setVisibility(View.INVISIBLE);
                        // The tapped cell's number is its 1-based place in selectedMediaInfos.
                        holder.checkBox.setCheckedNumber(indexOfPath(info.path) + 1);
                        if (view.getBackground() != null) {
                            view.setBackgroundDrawable(null);
                        }
                    } else if (info.selectStatus == 3) {
                        selectedMask.setVisibility(View.INVISIBLE);
                        holder.checkBox.setChecked(false);
                        if (!hasInteracted) {
                            if (view.getBackground() == null) {
                                view.setBackgroundResource(R.drawable.photo_list_sendimage_lastmark);
                            }
                        } else {
                            view.setBackgroundDrawable(null);
                        }
                    } else {
                        selectedMask.setVisibility(View.INVISIBLE);
                        holder.checkBox.setChecked(false);
                        if (view.getBackground() != null) {
                            view.setBackgroundDrawable(null);
                        }
                    }

                    String cb_contentDesc = PhotoUtils.getShortDescription(type, info, i, holder.checkBox.isChecked());
                    holder.checkBox.setContentDescription(cb_contentDesc);
                }
            }
        }
    }

    /**
     * A linear search by path over the selection; null gives -1, and the index decides the number
     * shown on each check box.
     */
    protected int indexOfPath(String path) {
        if (path == null) {
            return -1;
        }

        for (int i = 0; i < selectedMediaInfos.size(); ++i) {
            if (path.equals(selectedMediaInfos.get(i).path)) {
                return i;
            }
        }

        return -1;
    }

    protected boolean containsPath(String path) {
        if (path == null) {
            return false;
        }

        for (int i = 0; i < selectedMediaInfos.size(); ++i) {
            if (path.equals(selectedMediaInfos.get(i).path)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The parameter holds a media item despite its name; items with a null path are ignored, and a
     * path already in the list is not added twice.
     */
    protected void addSelected(LocalMediaInfo path) {
        if (path == null || path.path == null) {
            return;
        }

        int i = 0;
        for (; i < selectedMediaInfos.size(); ++i) {
            if (path.path.equals(selectedMediaInfos.get(i).path)) {
                break;
            }
        }

        if (i >= selectedMediaInfos.size()) {
            selectedMediaInfos.add(path);
        }
    }

    protected void removeSelected(LocalMediaInfo path) {
        if (path == null || path.path == null) {
            return;
        }

        // Walks backwards so that removing an entry does not shift the indices still to be
        // checked; every entry with the same path is removed.
        for (int i = selectedMediaInfos.size() - 1; i >= 0; --i) {
            if (path.path.equals(selectedMediaInfos.get(i).path)) {
                selectedMediaInfos.remove(i);
            }
        }
    }


    /**
     * With maxSelectCount 9 and [imageA] selected: imageA gives 1, another type-0 item gives 0,
     * and a type-1 item gives -1. When the first selected item is type 1, every unselected item
     * gives -1, and once the limit is reached every unselected item gives -1.
     */
    protected int getSelectCount(LocalMediaInfo path) {
        int i = indexOfPath(path.path);
        if (i >= 0) {
            return i + 1;
        } else {
            int iType = ActivityTransition.getItemType(path);
            boolean disabled = false;
            if (selectedMediaInfos.size() < maxSelectCount) {
                if (selectedMediaInfos.size() > 0) {
                    int selectedType = ActivityTransition.getItemType(selectedMediaInfos.get(0));
                    if (iType != selectedType || selectedType == 1) {
                        disabled = true;
                    }
                }
            } else {
                disabled = true;
            }

            return disabled ? -1 : 0;
        }
    }

    /**
     * Does nothing unless returnFromCamera is set. Otherwise it stores the time, the album's item
     * count and the latest path, plus that path's album when one is known, which queryMedia later
     * uses for the last-mark.
     */
    protected void rememberPreview(String latestPath) {
        if (returnFromCamera) {
            ActivityTransition.lastTime = System.currentTimeMillis();
            ActivityTransition.lastCounts.put(albumId, gridAdapter.getCount());
            if (!TextUtils.isEmpty(latestPath)) {
                ActivityTransition.lastPath = latestPath;
                HashMap<String, Pair<String, String>> pathAlbumInfo = ActivityTransition.pathAlbumInfo;
                if (pathAlbumInfo.containsKey(latestPath)) {
                    Pair<String, String> pair = pathAlbumInfo.get(latestPath);
                    ActivityTransition.lastAlbumId = pair.first;
                    ActivityTransition.lastAlbumName = pair.second;
                }
            }
        }
    }

    /**
     * A null list is ignored silently and an empty one shows a toast. Only the first item's video
     * length is checked against maxVideoDurationSec. The selection goes into the launching Intent,
     * which is either sent on to CreateWorksActivity or returned as the result.
     */
    public void finishWithSelection(ArrayList<LocalMediaInfo> passedPaths) {
        if (passedPaths == null) {
            return;
        }
        if (passedPaths.size() <= 0) {
            ToastHelper.makeInfoText(activity.getApplicationContext(), "最少要选择1张图片或1个视频", Toast.LENGTH_SHORT).showToast();
            return;
        }
        int itemType = ActivityTransition.getItemType(passedPaths.get(0));
        if (itemType == 1) {
            long duration = FileUtils.getVideoDuration(passedPaths.get(0).path);
            if (duration / 1000 > maxVideoDurationSec) {
                ToastHelper.makeInfoText(activity.getApplicationContext(), "请选择" + formatDuration(maxVideoDurationSec) + "以内的视频哟~", Toast.LENGTH_SHORT).showToast();
                return;
            }
        }
        Intent result = activity.getIntent();
        result.putExtra("PhotoConst.SELECTED_PATHS", passedPaths);
        boolean is_forward_to_create_article = activity.getIntent().getBooleanExtra("PhotoConst.IS_FORWARD_TO_CREAT", false); //是否直接转到编辑
        if (is_forward_to_create_article) {
            result.setClass(activity, CreateWorksActivity.class);
            result.putExtra("PhotoConst.SOURCE", source);
            // CLEAR_TOP with SINGLE_TOP reuses an existing CreateWorksActivity instance on the
            // back stack instead of stacking a new one.
            result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(result);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    /**
     * With the crop flag set, the launching Intent is sent on to PhotoCropActivity with the chosen
     * path. Otherwise a fresh Intent with a one-element path list is returned, or the screen just
     * finishes when the path is missing.
     */
    void returnSingleSelection(LocalMediaInfo info, int position) {
        if (activity.getIntent().getBooleanExtra("PhotoConst.PhotoCropActivity", false)) {
            Intent intent = activity.getIntent();
            intent.setClass(activity, PhotoCropActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("PhotoConst.SINGLE_PHOTO_PATH", info.path);
            intent.putExtra("PhotoConst.EDIT_MASK_SHAPE_TYPE", activity.getIntent().getIntExtra("PhotoConst.EDIT_MASK_SHAPE_TYPE", 0));
            activity.startActivityForResult(intent, 0);
        } else {
            if (info == null || TextUtils.isEmpty(info.path)) {
                activity.finish();
                return;
            }

            Intent data = new Intent();
            ArrayList<String> selectedPaths = new ArrayList<String>();
            selectedPaths.add(info.path);
            data.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", selectedPaths);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }
    //</editor-fold>

    //<editor-fold desc="Inner class">

    public class LoadMediaTask extends AsyncTask<Object, Object, List<LocalMediaInfo>> {
        /**
         * The query runs off the main thread; onPostExecute then calls publishResult on the main
         * thread.
         */
        @Override
        protected List<LocalMediaInfo> doInBackground(Object... params) {
            return queryMedia(params);
        }

        @Override
        protected void onPostExecute(List<LocalMediaInfo> localMediaInfos) {
            publishResult(localMediaInfos);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the main thread, so runOnUiThread shows the dialog at
            // once.
            if (showProgress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog();
                    }
                });
            }
        }

        /**
         * Queries the current album, then rewrites each item's position and selectStatus. It also
         * resets the shared counters and fills the static path maps, all from the background
         * thread.
         */
        protected List<LocalMediaInfo> queryMedia(Object[] params) {
            List<LocalMediaInfo> photoList = ActivityTransition.queryMediaList(activity, albumId, albumName, -1, mediaTypeConfig, filterVideoDurationLimit);
            if (photoList == null) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(tag, 2, "photoList is null");
                }
                return null;
            }

            if (selectedMediaInfos == null || selectedMediaInfos.size() == 0) {
            } else {
                for (int i = 0; i < selectedMediaInfos.size(); i++) {
                    LocalMediaInfo tempInfo = selectedMediaInfos.get(i);
                    if (!TextUtils.isEmpty(tempInfo.path)) {
                    }
                }
            }

            // The counters are rebuilt from scratch while the items are marked below.
            selectedVideoCount = 0;
            selectedGifCount = 0;

            // limit is the number of milliseconds since rememberPreview last ran, and eventCount
            // is the item count it saved for this album.
            long limit = System.currentTimeMillis() - ActivityTransition.lastTime;
            int eventCount = 0;
            if (ActivityTransition.lastCounts.containsKey(albumId)) {
                eventCount = ActivityTransition.lastCounts.get(albumId);
            }

            int deviation = 0;
            int size = photoList.size();
            ArrayList<String> srcPhotoPaths = new ArrayList<>(size);
            for (int i = 0; i < photoList.size(); ++i) {
                LocalMediaInfo info = photoList.get(i);
                if (info.path == null) {
                    continue;
                }
                int type = ActivityTransition.getItemType(info);
                if (supportVideoCheckbox) {
                    info.position = i;
                    srcPhotoPaths.add(info.path);
                } else {
                    if (type == 0) {
                        srcPhotoPaths.add(info.path);
                    } else if (type == 1) {
                        deviation++;
                    }
                    // store photo position and index separately
                    info.position = i - deviation;
                }
                //恢复选中状态
                if (containsPath(info.path)) {
                    // Items already in the selection are restored to selected, and the video and
                    // GIF counters are rebuilt from them.
                    info.selectStatus = 1;
                    if (supportVideoCheckbox && type == 1) {
                        selectedVideoCount++;
                        if (selectedVideoCount == 1) {
                            firstSelectedVideo = info;
                        }
                    }

                    if (!TextUtils.isEmpty(info.mMimeType) && ("image/gif".equals(info.mMimeType))) {
                        selectedGifCount++;
                    }
                } else {
                    // A preselected path is added only while there is room below maxSelectCount.
                    if ((selectedMediaInfos.size() < maxSelectCount && preselectedPath != null && info.path.equals(preselectedPath))) {
                        info.selectStatus = 1;
                        addSelected(info);
                    } else if (returnFromCamera && limit <= 60000 && eventCount == photoList.size()
                            && info.path.equals(ActivityTransition.lastPath)) {
                        info.selectStatus = 3;
                    } else {
                        info.selectStatus = 2;
                    }
                }
            }

            long st1 = System.currentTimeMillis();
            if (pathToMediaInfo == null) {
                pathToMediaInfo = new HashMap<String, LocalMediaInfo>();
            }else{
                pathToMediaInfo.clear();
            }
            for (int i = 0; i < size; ++i) {
                LocalMediaInfo info = photoList.get(i);
                if (info.path == null) {
                    continue;
                }
                pathToMediaInfo.put(info.path,info);
            }

            long st2 = System.currentTimeMillis();
            // size counts every queried item, including those with a null path. An album with 1001
            // items switches to overload mode and stores its paths in the static list instead of
            // photoPaths.
            if (size > 1000) {
                overloadPhotoPaths = srcPhotoPaths;
                overloadMode = true;
            } else {
                photoPaths = srcPhotoPaths;
                overloadMode = false;
            }
            return photoList;
        }

        /**
         * Runs on the main thread. The result is stored first so onCreateView can use it later. A
         * null result clears the grid and shows the "no media" toast; an empty list shows the same
         * toast after the items are set.
         */
        protected void publishResult(List<LocalMediaInfo> photoList) {
            mediaList = photoList;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
            if (photoList == null) {
                if (viewReady) {
                    gridAdapter.setItems(photoList);
                    gridAdapter.notifyDataSetChanged();
                }
                //toast
                ToastHelper.makeInfoText(activity.getApplicationContext(), "暂无媒体文件", 1000).showToast();

                return;
            }

            if (viewReady) {
                gridAdapter.setItems(photoList);
            }

            if (photoList.isEmpty()) {
                //toast
                ToastHelper.makeInfoText(activity.getApplicationContext(), "暂无媒体文件", 1000).showToast();
            }

            if (viewReady) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    //albumlist
    public void showAlbumList() {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(false);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                albumContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        albumContainer.startAnimation(translateAnimation);
        host.showAlbumTitle();
    }

    /**
     * Slides the container up by one full height, hides it at the end and shows the current album
     * name. A changed album starts a new load, and the host's album title is hidden 100 ms later
     * through the handler.
     */
    public void hideAlbumList(final boolean changeAlbum) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(false);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                albumContainer.setVisibility(View.INVISIBLE);
                titleView.setText(albumName);
                if (changeAlbum) {
                    loadTask = new LoadMediaTask();
                    loadTask.execute();
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.hideAlbumTitle();
                    }
                }, 100);
            }
        });
        albumContainer.startAnimation(translateAnimation);
    }

    /**
     * An existing dialog is cancelled and then shown again; a failure while creating or showing it
     * is logged and clears the reference, so the next call builds a new one.
     */
    void showLoadingDialog() {
        try {
            if (loadingDialog != null) {
                dismissLoadingDialog();
            } else {
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
            }

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.error("PhotoListActivity", 2, "show dialog error", e);
            }
            loadingDialog = null;
        }
    }

    /**
     * cancel is wrapped because it can throw IllegalArgumentException; the dialog reference is
     * kept afterwards, so showLoadingDialog reuses it.
     */
    void dismissLoadingDialog() {
        if (loadingDialog != null) {
            try {
                loadingDialog.cancel();
            } catch (IllegalArgumentException e) {
                if (Logger.isDebugEnabled()) {
                    Logger.error("PhotoListActivity", 2, "cancel dialog error", e);
                }
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds and leaves out zero parts: 3725 gives 1 hour
     * 2 minutes 5 seconds, and 60 gives only 1 minute.
     */
    private static String formatDuration(int duration) {
        StringBuilder builder = new StringBuilder();
        int hour = duration / 3600;
        if (hour > 0) {
            builder.append(hour).append("小时");
        }
        duration %= 3600;
        int minute = duration / 60;
        if (minute > 0) {
            builder.append(minute).append("分钟");
        }
        duration %= 60;
        if (duration > 0) {
            builder.append(duration).append("秒");
        }
        return builder.toString();
    }

    /**
     * Handles only request code 2 from the preview. A non-empty returned selection with RESULT_OK
     * finishes at once; with any other result it becomes the new selection. No selection returned
     * clears it. Both non-finishing paths then resync the statuses, the button and the visible
     * check boxes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            ArrayList<LocalMediaInfo> passedPaths = null;
            if (data != null) {
                passedPaths = data.getParcelableArrayListExtra("PhotoConst.SELECTED_PATHS");
            }
            if (passedPaths != null && passedPaths.size() > 0) {
                ArrayList<LocalMediaInfo> selected = new ArrayList<LocalMediaInfo>();
                for (int i = 0; i < passedPaths.size(); i++) {
                    LocalMediaInfo localMediaInfo = passedPaths.get(i);
                    selected.add(localMediaInfo);
                }
                if (resultCode == Activity.RESULT_OK) {
                    finishWithSelection(selected);
                } else {
                    selectedMediaInfos = selected;
                    syncSelectStatus();
                    updateNextButton();
                    updateCheckboxes(-1, false);
                }
            } else {
                selectedMediaInfos.clear();
                syncSelectStatus();
                updateNextButton();
                updateCheckboxes(-1, false);
            }
        }
    }

    /**
     * Marks an item selected when its path is in selectedMediaInfos and turns stale selected items
     * back to 2; other statuses, such as the last-mark 3, are left alone. The video and GIF
     * counters are rebuilt along the way.
     */
    private void syncSelectStatus() {
        if (gridAdapter == null) {
            return;
        }
        selectedVideoCount = 0;
        selectedGifCount = 0;
        for (LocalMediaInfo item : gridAdapter.items) {
            if (containsPath(item.path)) {
                item.selectStatus = 1;
                if (supportVideoCheckbox && ActivityTransition.getItemType(item) == 1) {
                    selectedVideoCount++;
                    if (selectedVideoCount == 1) {
                        firstSelectedVideo = item;
                    }
                }
                if ("image/gif".equals(item.mMimeType)) {
                    selectedGifCount++;
                }
            } else if (item.selectStatus == 1) {
                item.selectStatus = 2;
            }
        }
    }

    /**
     * Keeps only a weak reference, so queued messages do not keep the controller alive. Message 0
     * carries a grid position and a video duration in its Bundle.
     */
    private static class PhotoListHandler extends Handler {
        private final WeakReference<PhotoListController> activityRef;

        public PhotoListHandler(PhotoListController controller) {
            activityRef = new WeakReference<PhotoListController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            PhotoListController controller = activityRef.get();

            if (msg.what == 0) {
                PhotoAdapter adapter = controller.gridAdapter;
                if (adapter == null) {
                    return;
                }
                List<LocalMediaInfo> result = new ArrayList<LocalMediaInfo>();
                result.addAll(adapter.items);
                Bundle bundle = msg.getData();
                int currentPosition = bundle.getInt("ALBUMLIST_POSITION");
                long duration = bundle.getLong("ALBUMLIST_ITEM_DURATION");
                // The grid may have been reloaded since the message was sent, so positions outside
                // the current list are dropped.
                if (currentPosition < 0 || currentPosition >= result.size()) {
                    return;
                }

                LocalMediaInfo info = result.get(currentPosition);
                // The duration is written onto the item object itself, then the list is pushed
                // back through setItems and the grid redraws the badge.
                info.mDuration = duration;
                result.set(currentPosition, info);

                adapter.setItems(result);
                adapter.notifyDataSetChanged();
            }
        }
    }
    //</editor-fold>

    private class AlbumItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Empty or unnamed albums only show a toast. For a valid album, albumId and albumName
         * change before the list hides, so the reload started in hideAlbumList queries the new
         * album.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlbumInfo album = albumAdapter.getAlbum(position);
            if (album != null && album.count > 0 && !TextUtils.isEmpty(album.name)) {
                albumId = album.id;
                albumName = album.name;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideAlbumList(true);
                    }
                });

            } else {
                ToastHelper.makeInfoTextResource(activity.getApplicationContext(), R.string.album_is_empty, Toast.LENGTH_SHORT).showToast();
            }
        }

    }

    @Override
    public void onDurationLoaded(final int position, final LocalMediaInfo info) {
        if (handler == null) {
            return;
        }
        // Callers may report from any thread; a call from another thread reposts itself onto the
        // handler's looper, so the checks and the grid update below run on that thread.
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDurationLoaded(position, info);
                }
            });
            return;
        }
        if (gridAdapter == null) {
            return;
        }
        // The adapter's list may have been replaced since the request, so the position must be in
        // range and the path at that position must match the reported item; otherwise the result
        // is dropped.
        if (gridAdapter.items == null || position < 0 || position >= gridAdapter.items.size()) {
            return;
        }
        LocalMediaInfo oldLoaclMediaInfo = gridAdapter.items.get(position);
        if (oldLoaclMediaInfo == null) {
            return;
        } else {
            if (info == null
                    || oldLoaclMediaInfo.path == null
                    || info.path == null) {
                return;
            } else {
                if (!oldLoaclMediaInfo.path.equals(info.path)) {
                    return;
                }
            }

        }
        // Hands the update to PhotoListHandler as message 0, so the duration is applied and the
        // grid redrawn in its own later pass.
        Message message = handler.obtainMessage();
        message.what = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("ALBUMLIST_POSITION", position);
        bundle.putLong("ALBUMLIST_ITEM_DURATION", info.mDuration);
        message.setData(bundle);
        handler.sendMessage(message);
    }

}
