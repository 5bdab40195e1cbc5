/*
 * Runs the screen for composing and publishing a feed post made of text, up to nine pictures or
 * one video, an optional topic and an optional background template. Launch data arrives as intent
 * extras written by FeedsPublishBuilder. Picked media arrive through onActivityResult request
 * codes and EventBus events, and all of them pass through setMedia, which keeps mediaList and
 * pictureTopics index-aligned and rebuilds the thumbnails inside the FlexboxLayout. refreshUi
 * hides the template type strip once media or a template is present, and enables publishing when
 * there is text or media. publishFeeds hands the state to a FeedPublisher, whose PublishCallback
 * reports the outcome even after the fragment is gone.
 */
package com.tencent.kapu.fragment;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.flexbox.FlexboxLayout;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.crop.PermissionChecker;
import com.tencent.crop.StorageUtil;
import com.tencent.crop.data.ImagePickerCropParams;
import com.tencent.crop.data.ImagePickerOptions;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.activity.AddTopicActivity;
import com.tencent.kapu.activity.ImageCropActivity;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.MediaSelectorActivity;
import com.tencent.kapu.activity.TemplateSelectActivity;
import com.tencent.kapu.activity.photo.ActivityTransition;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.activity.photo.PhotoPreviewActivity;
import com.tencent.kapu.event.FeedEvent;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.dialog.ActionSheet;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.RedDotStore;
import com.tencent.kapu.feeds.event.ImagePublishItem;
import com.tencent.kapu.feeds.event.VideoPublishItem;
import com.tencent.kapu.feeds.publish.FeedPublisher;
import com.tencent.kapu.feeds.publish.PublisherFactory;
import com.tencent.kapu.feeds.publish.PublishException;
import com.tencent.kapu.feeds.request.RedDotQuery;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.FeedsEditionView;
import com.tencent.kapu.view.FeedsPublishAvatarView;
import com.tencent.kapu.view.FeedsPublishTopicArea;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.rscdata.FeedsTpltTabInfo;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.ArrayFormatter;
import com.tencent.util.CameraUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.NotchUtils;
import com.tencent.weex.JsonConverter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@QAPMInstrumented
public class FeedsPublishFragment extends BaseFragment implements View.OnClickListener, FeedsEditionView.EditionListener {
    /**
     * Created at the end of initViews, so it stays null until onViewCreated has run;
     * onActivityCreated and refreshUi rely on that order.
     */
    private TemplateTypeSelector templateSelector;

    private ImageView leftButton;
    private FeedsPublishAvatarView avatarView;

    private View addWorksView;
    private TextView addWorksText;
    private ImageView addWorksIcon;
    private TextView publishButton;

    private FlexboxLayout picsLayout;
    private FeedsEditionView editionView;
    private TextView countingText;
    /**
     * True only while the text length equals maxLength exactly, as set by onEdited; the discard
     * dialog sends "0" in its cancel report when true and "1" otherwise.
     */
    private boolean reachedMaxLength = false;

    private LinearLayout editControlLayout;

    /**
     * Starts from the "feeds.topic" intent extra and is replaced by the AddTopicActivity result
     * (request 32); when non-null, its mId is handed to the publisher through setState.
     */
    private TopicManager.Topic topicData;

    /**
     * Null means no template. Any non-null value lowers maxLength to 100. applyTemplate sets type
     * 1 on a template picked from the list, and setCustomTemplate sets type 2 on one built from a
     * cropped local picture.
     */
    private FeedsTemplateInfo templateInfo;
    /**
     * Comes from the launch intent and becomes the single topic entry for the pre-selected media
     * when the preDrawListener applies it.
     */
    private List<String> selectedAtUids;

    private ActionSheet actionSheet;

    private String defaultWording;
    private String source;
    /**
     * Stays -1 until the background sheet is used, then 0 for camera and 1 for album;
     * PublishCallback copies it into its send report.
     */
    private int pickSource = -1;
    /**
     * Filled from getRealMetrics, so it covers the whole display including system bars; the
     * keyboard check in globalLayoutListener compares it with the visible frame.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;

    /**
     * Either 1000 (no template) or 100 (template set), switched only by updateMaxLength.
     */
    private int maxLength = 1000;

    /**
     * Output path returned when the camera is launched; read back when request 112 returns OK and
     * handed to the cropper.
     */
    private String cameraImagePath;

    /**
     * Child ids from the red-dot query for the three template buttons; clicking a button stores
     * its id as seen, so the same icon is not highlighted again.
     */
    private int videoTemplateId;
    private int imageTemplateId;
    private int bgTemplateId;

    private RedDotStore resourceHelper;

    /**
     * Parallel to mediaList: entry i is the list of strings tagged on media item i. Every add and
     * remove touches both lists at the same index so the sizes stay equal.
     */
    private List<List<String>> pictureTopics = new ArrayList<>();

    /**
     * Side length in pixels of one thumbnail cell; -1 until computeItemSize runs on the first
     * pre-draw, after which it is never recomputed.
     */
    private int itemSize = -1;
    private int itemSpacing = DisplayUtil.dpToPx(BaseApplication.getContext(), 1.0F);
    private ArrayList<LocalMediaInfo> mediaList = new ArrayList<>();

    private FeedsPublishTopicArea mainTopicArea;
    private FeedsPublishTopicArea floatingTopicArea;
    private View topicTipView;

    private CheckBox squareCheckBox;

    /**
     * Set once by handleBack so a second back press or a late publish does nothing.
     */
    private boolean exiting;

    /**
     * Where the current content came from: 0 media selector, 1 shared video event, 2 group photo
     * event, 3 default or template. PublishCallback reads it to pick a report id.
     */
    private int publishSource = 3;

    /**
     * Media passed in at launch; the preDrawListener applies it once sizes are known. publishFeeds
     * clears it, but only after PublishCallback has read it.
     */
    private LocalMediaInfo selectedMedia;

    /**
     * Set in onCreateView and used by onDestroy to report how long the page was open.
     */
    private long startTime = 0;

    /**
     * Reused for the stay-time report and cleared before each use.
     */
    private ReportUtils.ExtraParams reportParams = new ReportUtils.ExtraParams();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The red-dot store records which template ids have been seen; TemplateTypeSelector reads
        // and writes it.
        resourceHelper = new RedDotStore(getContext());
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers receive events
        // for the whole fragment lifetime, even while the view is gone.
        EventBus.getDefault().register(this);
        QAPMFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.tencent.kapu.fragment.FeedsPublishFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        startTime = System.currentTimeMillis();
        // Inflated without a parent; the root is stored in the inherited rootView field, which
        // every later findViewById call goes through.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_feeds_publish, null);

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the navigation bar, so screenHeight matches the full-screen
        // coordinates that getWindowVisibleDisplayFrame returns.
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Starts a resource download only when the cached tabs, templates or stickers are missing,
        // and does so before the view is built.
        loadTemplateResources();
        Intent intent = getActivity().getIntent();
        int fromPage = 0;
        if (intent != null) {
            defaultWording = intent.getStringExtra("feeds.default_wording");
            fromPage = intent.getIntExtra("feeds.from_page", 0);
            source = intent.getStringExtra("feeds.source");
            // Read as a Serializable from the activity intent; setTopic applies it in
            // onViewCreated once the topic views exist.
            topicData = (TopicManager.Topic) getActivity().getIntent().getSerializableExtra("feeds.topic");
            selectedMedia = intent.getParcelableExtra("feeds.selected_path");
            selectedAtUids = intent.getStringArrayListExtra("feeds.selected_at_uids");
            if (selectedMedia != null) {
                intent.getBooleanExtra("feeds.from_share", false);
            }
        }
        // fromPage is 0 when the extra is absent, and otherwise whatever FeedsPublishBuilder
        // wrote.
        ReportUtils.reportAsync("mood", "writeFeedPage", null,
                Integer.toString(fromPage), "PageView", null, null, null);
        // Empties the crop folder in the background; camera shots and crops made later in this
        // session are written to the same folder.
        preloadResources();

        View view = rootView;
        QAPMFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),container,
                "com.tencent.kapu.fragment.FeedsPublishFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before setTopic, because setTopic touches topicTipView and both topic
        // areas.
        initViews();
        setTopic(topicData);
        // Cell sizes depend on the laid-out root width, so sizing waits for the first pre-draw;
        // the listener removes itself after that single pass.
        addWorksView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Safe to call only after onViewCreated, since initViews created templateSelector there.
        templateSelector.fetchResourceUpdates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the pre-draw listener in case the view goes away before its first draw.
        addWorksView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private void preloadResources() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Any failure while clearing the folder is swallowed, so a locked or missing
                // folder never reaches the UI.
                try {
                    FileUtils.clearFolder(new File(StoragePaths.templatesCropDir), false);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    private void initViews() {
        NotchUtils.adaptNotch(getActivity(), getActivity(), rootView.findViewById(R.id.view_notch));
        leftButton = (ImageView) rootView.findViewById(R.id.ivTitleBtnLeft);
        leftButton.setOnClickListener(this);

        avatarView = rootView.findViewById(R.id.avatar_list);

        // Watches the visible window frame to detect the soft keyboard; onDestroy removes it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        picsLayout = (FlexboxLayout) rootView.findViewById(R.id.feeds_publish_pics);
        addWorksView = picsLayout.findViewById(R.id.btn_add_works);
        addWorksView.setOnClickListener(this);
        addWorksText = (TextView) picsLayout.findViewById(R.id.btn_add_works_text);
        addWorksIcon = (ImageView) picsLayout.findViewById(R.id.btn_add_works_icon);

        publishButton = (TextView) rootView.findViewById(R.id.tv_feeds_start_publish);
        publishButton.setOnClickListener(this);

        editionView = (FeedsEditionView) rootView.findViewById(R.id.feeds_wording_area);
        // An empty or null default wording simply leaves the hint from the launch intent unset.
        editionView.setHint(defaultWording).setListener(this);

        editControlLayout = (LinearLayout) rootView.findViewById(R.id.feeds_editing_contrl_layout);

        editControlLayout.setOnClickListener(this);
        // Starts hidden; when shown, a tap on it opens the topic picker just like the add-topic
        // button.
        editControlLayout.setVisibility(View.GONE);

        countingText = (TextView) rootView.findViewById(R.id.tv_counting);

        rootView.findViewById(R.id.feeds_publish_add_topic).setOnClickListener(this);
        mainTopicArea = (FeedsPublishTopicArea) rootView.findViewById(R.id.feeds_publish_main_topic);
        floatingTopicArea = (FeedsPublishTopicArea) rootView.findViewById(R.id.feeds_publish_floating_topic);
        topicTipView = rootView.findViewById(R.id.feeds_publish_topic_tip);

        squareCheckBox = (CheckBox) rootView.findViewById(R.id.square_cb);
        // Checked by default, so publishFeeds publishes to the square unless the user unticks it;
        // the listener only sends a click report.
        squareCheckBox.setChecked(true);
        squareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ReportUtils.reportAsync("mood", "writeFeedPage", null, source, "clicktbgc", null, null, null);
            }
        });

        // Safe before templateSelector exists, because updateMaxLength touches only editionView
        // and countingText.
        updateMaxLength();
        // Built last because its constructor looks up the selector views in rootView.
        templateSelector = new TemplateTypeSelector();
    }

    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("是否要放弃发布动态？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // On confirm the text is cleared first, so a later needsNetData call finds it
                // empty and lets the page close.
                dialogInterface.dismiss();
                editionView.clearText();
                registerToActivity();
                if (avatarView == null) return;
                FeedsTemplateInfo template = templateInfo;
                FeedsEmojiInfo emoji = avatarView.getSelSticker();
                // The cancel report is sent only when both a sticker and a template are selected;
                // otherwise the dialog just closes the page.
                if (emoji == null || template == null) return;
                ReportUtils.ExtraParams extraParams = new ReportUtils.ExtraParams();
                extraParams.putExtra(2, template.id)
                        .putExtra(3, emoji.typeId);
                // The next-to-last argument is "0" when the text had hit the length limit and "1"
                // otherwise.
                ReportUtils.reportAsync("mood", "writeFeedPage", null, "1", "cancel", null, reachedMaxLength ? "0" : "1", extraParams);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btn_add_works: {
                // Once any picture carries tags, the add button opens the photo list page instead
                // of the plain media selector, matching the label set in updateAddButton.
                if (!hasTagsInPictures()) {
                    templateSelector.openMediaSelector();
                } else {
                    templateSelector.openPhotoListPage();
                }
                ReportUtils.reportCommEventWithCallback("mood", null, "writeFeedPage", "camera", null, null, "clickcamera", null, null, null, null, null, null);
            }
            break;
            case R.id.feeds_editing_contrl_layout:
            case R.id.feeds_publish_add_topic:
                InputMethodUtil.hideSoftInput(getActivity());
                openTopicPicker();
                break;
            // Opens the preview for the tapped thumbnail. The tapped path comes from the view tag
            // set in addPicView, and items with empty paths are left out.
            case R.id.image_work: {
                Intent intent = new Intent();
                String obj = (String) (view.getTag(R.id.layout_works));
                HashMap<String, Object> hashmap = new HashMap<>();
                ArrayList<String> photoList = new ArrayList<>();
                int index = 0;
                if (mediaList != null) {
                    for (int j = 0; j < mediaList.size(); j++) {
                        String localPath = mediaList.get(j).path;
                        if (!TextUtils.isEmpty(localPath)) {
                            photoList.add(localPath);
                            // Duplicate paths collapse into one map entry holding the last
                            // matching item, while photoList keeps both copies.
                            hashmap.put(localPath, mediaList.get(j));
                        }
                    }
                }
                // indexOf finds the first matching path; when nothing matches the preview starts
                // at 0 instead of -1.
                index = photoList.indexOf(obj);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PeakConstants.selectedMediaInfoHashMap", hashmap);
                intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", photoList);
                intent.putExtra("PhotoConst.CURRENT_SELECTED_INDEX", index == -1 ? 0 : index);
                intent.putExtra("PhotoConst.SHOW_ALBUM", false);
                intent.putExtra("PhotoConst.IS_SHOW_SELECT_BOX", false);
                intent.putExtra("PhotoConst.IS_SHOW_DELETE_BTN", true);
                intent.setClass(getContext(), PhotoPreviewActivity.class);
                // Request 31 returns the paths the user deleted in the preview; onActivityResult
                // removes them from both lists.
                startActivityForResult(intent, 31);
                break;
            }
            case R.id.ivTitleBtnLeft:
                handleBack();
                break;
            case R.id.tv_feeds_start_publish:
                publishFeeds();
                break;

            default:
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean needsNetData() {
        // Returns true only when text has been typed, after showing the discard dialog; an empty
        // editor returns false at once.
        if (editionView != null && !TextUtils.isEmpty(editionView.getText())) {
            showDiscardDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        Logger.info("FeedsPublishFragment", 1, "[onDestroy]");
        super.onDestroy();
        // Guarded because onDestroy can run after the view tree is gone; the field is nulled
        // afterwards so the listener is not kept alive.
        if (globalLayoutListener != null && rootView != null && rootView.getViewTreeObserver() != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        globalLayoutListener = null;
        if (avatarView != null) {
            // avatarView is nulled after release, which is why publishFeeds and the callbacks
            // check it before use.
            avatarView.release();
            avatarView = null;
        }
        if (editionView != null) {
            editionView.removeWatcher();
        }
        EventBus.getDefault().unregister(this);

        //停留时间上报
        float timeDuring = ((System.currentTimeMillis() - startTime) * 1.0f) / 1000;
        // The duration is in seconds with a fraction, for example 12,345 ms since onCreateView
        // gives "12.345".
        ReportUtils.reportAsync("mood", "writeFeedPage", null,
                null, "stayTime", null, null, reportParams.clear()
                        .putExtra(1, Float.toString(timeDuring)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupPhotoEvent(ImagePublishItem item) {
        // Only items whose clazz names this fragment are handled; postGroupPhotoEvent below tags
        // its items with MainFragment.class, so they are skipped here.
        if (FeedsPublishFragment.class.equals(item.clazz)) {
            // Copies are extended so that setMedia receives a media list and a topic list that
            // grow together by one entry each.
            ArrayList<LocalMediaInfo> list = new ArrayList<>(mediaList);
            list.add(item.media);
            List<List<String>> paths = new ArrayList<>(pictureTopics);
            paths.add(item.extraPaths);
            setMedia(list, paths, false);
            openMomentsPage();
            // Set after setMedia, because refreshUi can reset publishSource to 3 when the list is
            // empty.
            publishSource = 2;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeexNotificationEvent(MapPayload payload) {
        // Reacts only to a successful payload named SHARE_VIDEO_TO_MOMENTS whose "data" string is
        // JSON holding a "path".
        if (payload.status == 1 && "SHARE_VIDEO_TO_MOMENTS".equals((String) payload.data.get("eventName"))) {
            String data = (String) payload.data.get("data");
            try {
                JSONObject jsonObject = new JSONObject(data);
                String path = jsonObject.getString("path");

                ArrayList<LocalMediaInfo> list = new ArrayList<>(mediaList);
                LocalMediaInfo media = new LocalMediaInfo();
                media.path = path;
                media.mMimeType = "video/mp4";
                list.add(media);
                // Null topics make setMedia build one empty topic list per entry of the combined
                // list, replacing any tags held so far.
                setMedia(list, null, false);
                openMomentsPage();
                publishSource = 1;
            } catch (JSONException e) {
                Logger.exception("FeedsPublishFragment", 1, e);
            }

            // Runs even when the JSON could not be parsed, so the sticker list is refreshed either
            // way.
            if (avatarView != null) {
                avatarView.refreshPublishList();
            }
        }
    }

    private boolean handleBack() {
        // Returns false for repeat presses while an exit is pending.
        if (exiting) return false;
        exiting = true;
        Logger.info("FeedsPublishFragment", 1, "[onBack]");
        InputMethodUtil.hideSoftInput(getActivity());
        // The 100 ms delay lets the keyboard hide before registerToActivity runs.
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerToActivity();
            }
        }, 100);
        return true;
    }

    private void publishFeeds() {
        // Publishing needs a selected sticker; without one the tap does nothing.
        if (avatarView == null) return;
        FeedsEmojiInfo emoji = avatarView.getSelSticker();
        if (emoji == null) return;
        PublisherFactory factory = new PublisherFactory(getContext());
        // The factory returns null when the text, media, topics and template do not form valid
        // content, and the method then stops without feedback.
        FeedPublisher publisher = factory.create(emoji.typeId, editionView.getText().trim(), mediaList, pictureTopics, templateInfo);
        if (publisher == null) {
            Logger.debug("FeedsPublishFragment", 1, "[publishFeeds], invalid content");
            return;
        }
        if (exiting) return;
        if (topicData != null) {
            publisher.setState(topicData.mId);
        }
        publisher.setPublishToSquare(squareCheckBox.isChecked());
        // The callback is built before selectedMedia is cleared, so its constructor can still pick
        // the report id from that media.
        publisher.addObserver(new PublishCallback(this, editionView.getText(), emoji.typeId));
        selectedMedia = null;
        try {
            publisher.publish(true);
        } catch (PublishException e) {
            // A PublishException shows a toast with the mood_feeds_publishing string, but the text
            // is still cleared and the page still exits below.
            ToastHelper.makeTextResource(getContext(), 0, R.string.mood_feeds_publishing, 1).showToast();
        }
        editionView.clearText();
        handleBack();
    }

    @Override
    public void onEdited(Editable s) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("FeedsPublishFragment", 2, "[afterTextChanged], text:", s.toString());
        }
        updatePublishButton(s.toString());
        int length = s.toString().length();
        // Only exact equality triggers the limit. For example, with maxLength 100, typing the
        // 100th character gives remainedLength 0 and shows the toast, while deleting one character
        // resets the flag.
        int remainedLength = maxLength - length;
        countingText.setText(length + "/" + maxLength);
        if (0 == remainedLength) {
            reachedMaxLength = true;
            ToastHelper.makeInfoText(
                    BaseApplication.getContext().getApplicationContext(),
                    String.format(getString(R.string.reach_max_length), Integer.valueOf(maxLength)),
                    1).showToast();
            // As in the discard dialog, the limit report needs both a sticker and a template.
            if (avatarView == null) return;
            FeedsTemplateInfo template = templateInfo;
            FeedsEmojiInfo emoji = avatarView.getSelSticker();
            if (emoji == null || template == null) return;
            ReportUtils.ExtraParams extraParams = new ReportUtils.ExtraParams();
            extraParams.putExtra(2, template.id)
                    .putExtra(3, emoji.typeId);
            ReportUtils.reportAsync("mood", "writeFeedPage",
                    "limitToast", "1", "exposeLimitToast", null,
                    null, extraParams);
        } else {
            reachedMaxLength = false;
        }
    }

    private void applyTemplate(TemplateSelectActivity.TemplateInfo selected) {
        int tabIndex = selected.tabIndex;
        int itemPosition = selected.itemPosition;
        // The first item of tab 1 is reported separately as "firstmoban".
        if (itemPosition == 0 && tabIndex == 1) {
            ReportUtils.reportAsync("mood", "writeFeedPage", null, null, "firstmoban", null, null, null);
        }
        FeedsTemplateInfo info = selected.info;
        if (info == null) return;
        // A template whose resType is 0 is not applied; the background sheet opens so the user can
        // supply a picture, which comes back through setCustomTemplate.
        if (info.resType == 0) {
            showBackgroundSheet();
            return;
        }
        templateInfo = info;
        publishSource = 3;

        // This writes type 1 into the shared FeedsTemplateInfo object that the selected template
        // returned.
        this.templateInfo.type = 1;
        updateMaxLength();
        if (editionView != null) {
            editionView.showTemplate(info, tabIndex, itemPosition);
        }
        refreshUi();
    }

    private void updateMaxLength() {
        if (templateInfo != null) {
            // Any template limits the text to 100 characters.
            maxLength = 100;
        } else {
            maxLength = 1000;
        }
        editionView.setMaxLength(maxLength);
        // The counter shows the editor's current length against the new limit. For example, 300
        // typed characters followed by picking a template shows "300/100".
        int length = editionView.getText().length();
        countingText.setText(length + "/" + maxLength);
    }

    private void showBackgroundSheet() {
        ReportUtils.reportCommEventWithCallback("mood", null, "writeFeedPage", "background", null, null, "clickbackground", null, null, null, null, null, null);
        // The sheet is created once and reused; button 0 shoots, button 1 picks from the album,
        // and button 2 only dismisses.
        if (actionSheet == null) {
            actionSheet = ActionSheet.create(getContext());
            actionSheet.addButton("拍摄");
            actionSheet.addButton("从手机相册选择");
            actionSheet.addButton("取消");
            actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                @Override
                public void onButtonClick(View view, int which) {
                    if (which == 0) {
                        pickSource = 0;

                        launchCamera();
                        ReportUtils.reportAsync("mood", "cameraself", null, null, "click", null, null, null);
                    } else if (1 == which) {
                        pickSource = 1;

                        Intent intent = new Intent(activity, MediaSelectorActivity.class);
                        // The album opens in single-select mode, and its result comes back as
                        // request 138, which sends the first path to the cropper.
                        intent.putExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA", 4);
                        intent.putExtra("PhotoConst.IS_SINGLE_MODE", true);
                        FeedsPublishFragment.this.startActivityForResult(intent, 138);
                        ReportUtils.reportAsync("mood", "albumself", null, null, "click", null, null, null);
                    }
                    actionSheet.dismiss();
                }
            });
        }
        actionSheet.show();
    }

    private void launchCamera() {
        if (isBackAllowed()) {
            return;
        }
        // Stops with a toast when there is no camera hardware or no mounted external storage.
        if (!CameraUtil.hasCamera()) {
            ToastHelper.makeInfoTextResource(BaseApplication.getContext().getApplicationContext(), R.string.error_no_camera, 1).showToast();
            return;
        }
        if (!StorageUtil.isExternalStorageMounted()) {
            ToastHelper.makeInfoTextResource(BaseApplication.getContext().getApplicationContext(), R.string.error_no_sdcard, 1).showToast();
            return;
        }
        // Starts the camera only when both permissions are already held; otherwise request 111
        // asks for them and onRequestPermissionsResult calls this method again.
        if (PermissionChecker.checkPermissions(getActivity(), new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 111, R.string.dialog_permission_camera_message)) {
            // takePhoto writes into the crop folder and returns the file path, which case 112
            // reads.
            cameraImagePath = CameraUtil.takePhoto(getActivity(), 112, StoragePaths.templatesCropDir);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the media selector. Each entry is cast to LocalMediaInfo, and the camera
            // flag decides in setMedia whether a new image is appended or replaces the list.
            case 30:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean isFromCamera = data.getBooleanExtra("PhotoConst.IS_FROM_CAMERA", false);
                    ArrayList<Parcelable> selectedMedia = data.getParcelableArrayListExtra("PhotoConst.SELECTED_PATHS");
                    ArrayList<LocalMediaInfo> list = new ArrayList<>();
                    if (selectedMedia != null) {
                        for (int i = 0; i < selectedMedia.size(); i++) {
                            list.add((LocalMediaInfo) selectedMedia.get(i));
                        }

                        setMedia(list, null, isFromCamera);
                        publishSource = 0;
                    }
                }
                break;
            case 31:
                // Preview result; it is read whenever data is present, whatever resultCode says.
                if (data != null) {
                    int itemCount1 = mediaList.size();
                    ArrayList<String> deleteList = data.getStringArrayListExtra("PhotoConst.DELETE_PHOTO_LIST");
                    if (deleteList != null && deleteList.size() > 0) {
                        // Walks backward so that removing index i2 does not shift items not yet
                        // visited; the same index is removed from pictureTopics to keep the lists
                        // aligned.
                        for (int i2 = mediaList.size() - 1; i2 >= 0; i2--) {
                            for (int i3 = 0; i3 < deleteList.size(); i3++) {
                                if (mediaList.get(i2).path.equals(deleteList.get(i3))) {
                                    mediaList.remove(i2);
                                    pictureTopics.remove(i2);
                                    break;
                                }
                            }
                        }
                        removeAllPicViews();
                        rebuildPicViews();
                    }
                    // refreshUi runs only when the list moves between empty and non-empty. For
                    // example, deleting 2 of 2 items hides the thumbnail grid, while deleting 1 of
                    // 3 does not call it.
                    if ((itemCount1 > 0) != (mediaList.size() > 0)) {
                        refreshUi();
                    }
                }
                break;
            case 138:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> picPaths = data.getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
                    if (picPaths != null && picPaths.size() > 0) {
                        String path = picPaths.get(0);
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("FeedsPublishFragment", 2, "[path]:", path);
                        }
                        gotoImageCrop(path);
                    }
                }
                break;
            // Camera result; the path saved in launchCamera goes to the cropper, which
            // gotoImageCrop skips if the file is missing.
            case 112:
                if (resultCode == Activity.RESULT_OK) {
                    gotoImageCrop(cameraImagePath);
                }
                break;
            case 113:
                // Crop result: the cropped file becomes a custom template only if it exists, and
                // setCustomTemplate runs before the editor enters text mode on it.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String cropPath = data.getStringExtra("cropPath");
                    if (!TextUtils.isEmpty(cropPath) && new File(cropPath).exists()) {
                        editionView.setCloseBtnVisible(0);
                        setCustomTemplate(cropPath);
                        editionView.enterTextMode(cropPath);
                    }
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("FeedsPublishFragment", 2, "[cropPath]:", cropPath);
                    }
                }
                break;
            case 33:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Template picked from TemplateSelectActivity (request 33).
                    applyTemplate(TemplateSelectActivity.getTemplateInfo(data));
                }
                break;
            case 32:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Topic picked in AddTopicActivity (request 32); the result replaces the
                    // current topic.
                    setTopic((TopicManager.Topic) data.getSerializableExtra("TopicData"));
                }
                break;
            default:
                break;
        }
    }

    private void setMedia(ArrayList<LocalMediaInfo> mediaList, List<List<String>> pictureTopics, boolean isFromCamera) {
        int itemCount = this.mediaList.size();
        List<List<String>> previousTopics = this.pictureTopics;

        // Callers that carry no tags pass null; one empty list per item is built so the two lists
        // still match in size.
        if (pictureTopics == null) {
            pictureTopics = new ArrayList<>();
            for (int i = 0; i < mediaList.size(); i++) {
                pictureTopics.add(Collections.<String>emptyList());
            }
        }
        this.pictureTopics = pictureTopics;

        if (mediaList.size() > 0) {
            // Non-empty input must arrive with one topic entry per media item, otherwise it
            // throws.
            if (mediaList.size() != pictureTopics.size()) {
                throw new IllegalArgumentException("list size not equal");
            }
            // A camera video replaces the current selection. A camera image is appended to the
            // existing items, and its topics are appended to the existing topics.
            if (isFromCamera) {
                LocalMediaInfo mediaInfo = mediaList.get(0);
                if (mediaInfo.mMimeType.equals("video/mp4")) {
                    this.mediaList = mediaList;
                } else {
                    // Example: two current images with topics [[], [a]] plus one camera image with
                    // null topics gives three items and topics [[], [a], []]; a camera video
                    // instead replaces both lists.
                    this.mediaList.addAll(mediaList);
                    List<List<String>> mergedTopics = new ArrayList<>(previousTopics);
                    mergedTopics.addAll(pictureTopics);
                    this.pictureTopics = mergedTopics;
                }
            } else {
                this.mediaList = mediaList;
            }
            // Every thumbnail is rebuilt from scratch so that view indices match list indices.
            removeAllPicViews();
            rebuildPicViews();
        }
        // refreshUi runs only when emptiness changes, just as in case 31 and removeMediaAt.
        if ((itemCount > 0) != (this.mediaList.size() > 0)) {
            refreshUi();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111) {
            // Only the first element of the checker's result is read, and it is taken to mean
            // every permission was granted.
            boolean isAllGranted = PermissionChecker.checkRequestResult(getActivity(), permissions, grantResults)[0];
            if (isAllGranted) {
                launchCamera();
            }
        }
    }

    private void gotoImageCrop(String path) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("FeedsPublishFragment", 2, "[gotoImageCrop], path", path);
        }
        // A missing or empty path opens nothing.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            ImagePickerOptions options = new ImagePickerOptions();
            options.setCropParams(new ImagePickerCropParams(3, 2, 0, 0));
            // Crops go to the same folder that preloadResources clears on each view creation.
            options.setOutputDir(StoragePaths.templatesCropDir);
            ImageCropActivity.start(getActivity(), "mood", path, options);
        }
    }

    private void setCustomTemplate(String path) {
        // A fresh template object marked type 2 carries only the local path of the cropped
        // picture.
        templateInfo = new FeedsTemplateInfo();
        publishSource = 3;

        templateInfo.type = 2;
        templateInfo.localPath = path;
        updateMaxLength();
        refreshUi();
    }

    private void loadTemplateResources() {
        final ArrayList<FeedsTpltTabInfo> tabs = ResourceCacheManager.getInstance().feedsTabs;
        final SparseArray<ArrayList<FeedsTemplateInfo>> templates = ResourceCacheManager.getInstance().feedsTemplates;
        final ArrayList<FeedsEmojiInfo> emojis = ResourceCacheManager.getInstance().stickerList;
        // A download is requested when any of the three caches is null or empty; if all are filled
        // nothing happens and resultCallback is never called.
        if (tabs == null || tabs.size() == 0
                || templates == null || templates.size() == 0
                || emojis == null || emojis.size() == 0) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.moodKey, resultCallback);
                }
            });
        }
    }

    /**
     * May be called off the main thread, so the sticker refresh is posted to the main handler; a
     * false result does nothing.
     */
    private ValueConsumer<Boolean> resultCallback = new ValueConsumer<Boolean>() {
        @Override
        public void accept(Boolean result) {
            Logger.info("FeedsPublishFragment", 1, "[ResultCallback], result:" + result);
            if (result) {
                TaskExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // avatarView is null after onDestroy, so a late download result touches no
                        // released view.
                        if (avatarView != null) {
                            avatarView.loadStickers();
                            avatarView.refreshPublishList();
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onClosed() {
        // Called when the editor's template is closed: the 1000-character limit returns and the
        // type selector shows again if there is no media.
        templateInfo = null;
        publishSource = 3;
        updateMaxLength();
        refreshUi();
    }

    public void removeAllPicViews() {
        // The last child is the add button and must stay. For example, four children (three
        // thumbnails and the button) remove indices 2, 1 and 0.
        for (int i = picsLayout.getChildCount() - 2; i >= 0; i--) {
            picsLayout.removeViewAt(i);
        }
    }

    protected void refreshUi() {
        // Uses templateSelector, so it must not run before initViews finishes.
        templateSelector.updateSelectorVisibility();
        updatePublishButton(editionView.getText());
    }

    private void updatePublishButton(String text) {
        // Whitespace-only text with no media leaves the button disabled and grey.
        if (text.trim().length() > 0 || mediaList.size() > 0) {
            publishButton.setTextColor(Color.parseColor("#ffffff"));
            publishButton.setEnabled(true);
        } else {
            publishButton.setTextColor(Color.parseColor("#b2b8ba"));
            publishButton.setEnabled(false);
        }
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // By now the root has its laid-out width, which computeItemSize needs.
            computeItemSize();
            FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) addWorksView.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            addWorksView.setLayoutParams(params);
            // Runs only once; returning false cancels this frame so the next draw uses the new
            // sizes.
            addWorksView.getViewTreeObserver().removeOnPreDrawListener(this);
            if (selectedMedia != null) {
                List<List<String>> pictureTopics = null;
                // The launch tag list becomes the single topic entry for the single selected
                // media; without it setMedia builds an empty entry.
                if (selectedAtUids != null) {
                    pictureTopics = new ArrayList<>();
                    pictureTopics.add(selectedAtUids);
                }
                ArrayList<LocalMediaInfo> mediaList = new ArrayList<>();
                mediaList.add(selectedMedia);
                setMedia(mediaList, pictureTopics, false);
            }
            return false;
        }
    };

    private void rebuildPicViews() {
        if (mediaList != null) {
            // Views are added in list order, and each goes in just before the add button.
            for (int i = 0; i < mediaList.size(); i++) {
                addPicView(i, mediaList.get(i));
            }

            updateAddButton();
        }
    }

    private void updateAddButton() {
        // The add button hides at the nine-item cap and when there is no media, where the type
        // selector offers adding instead.
        if (mediaList.size() >= 9 || mediaList.size() == 0) {
            addWorksView.setVisibility(View.GONE);
        } else {
            int type = ActivityTransition.getMediaType(mediaList.get(0));
            // Type 1 from getMediaType is treated as video, and a video item allows nothing more
            // to be added.
            boolean isVideo = (type == 1);
            addWorksView.setVisibility(isVideo ? View.GONE : View.VISIBLE);
            if (!isVideo) {
                if (hasTagsInPictures()) {
                    addWorksIcon.setImageResource(R.drawable.feeds_publish_image_template);
                    addWorksIcon.setBackgroundResource(R.color.template_bg);
                    addWorksText.setText(R.string.image_template);
                } else {
                    addWorksIcon.setImageResource(R.drawable.feeds_publish_gallery);
                    addWorksIcon.setBackground(null);
                    addWorksText.setText(R.string.feeds_publish_pic);
                }
            }
        }
    }

    private void computeItemSize() {
        if (itemSize == -1) {
            // Integer division: for example, a 1080 px root with 30 px padding on each side and 3
            // px spacing gives (1080 - 60 - 6) / 3 = 338.
            itemSize = rootView.getWidth() - picsLayout.getPaddingLeft() - picsLayout.getPaddingRight() - itemSpacing * 2;
            itemSize /= 3;
        }
    }

    private void addPicView(final int index, final LocalMediaInfo media) {
        if (media == null) {
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.info("FeedsPublishFragment", 2, "addWorks index:" + index + " mediaInfo:" + media);
        }

        int type = ActivityTransition.getMediaType(media);

        FrameLayout addWork = (FrameLayout) getLayoutInflater().inflate(R.layout.feeds_publish_res_item, null);
        // The path is stored as a tag on both the cell and the image; onClick reads the image tag
        // to find the tapped item.
        addWork.setTag(media.path);
        ImageView imageWork = (ImageView) addWork.findViewById(R.id.image_work);
        imageWork.setTag(R.id.layout_works, media.path);
        imageWork.setOnClickListener(this);

        addWork.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QAPMActionInstrumentation.onClickEventEnter(view, this);
                // The current index is looked up at tap time, so earlier removals do not leave the
                // index stale.
                removeMediaAt(mediaList.indexOf(media));
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        String url = ActivityTransition.getMediaUrl(media);

        Logger.info("FeedsPublishFragment", 2, "url:" + url);

        // Each cell is square at itemSize, which is still -1 if this runs before the first
        // pre-draw.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(itemSize, itemSize);
        int duration = 0;
        if (type == 1) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String strWidth = "";
            String strHeight = "";
            String strDuration = "";
            try {
                mmr.setDataSource(media.path);
                strWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                strHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                strDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (Throwable e) {
                if (Logger.isDebugEnabled()) {
                    Logger.info("FeedsPublishFragment", 2, "addWorks mmr error:" + e.getMessage());
                }
            } finally {
                try {
                    mmr.release();
                } catch (Throwable t) {
                    if (Logger.isDebugEnabled()) {
                        Logger.info("FeedsPublishFragment", 2, "addWorks mmr error1:" + t.getMessage());
                    }
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.info("FeedsPublishFragment", 2, "addWorks strWidth:" + strWidth + " strHeight:" + strHeight);
            }

            // Duration is set only when width, height and duration were all read; otherwise it
            // stays 0 and no duration label is shown.
            if (!TextUtils.isEmpty(strWidth) && !TextUtils.isEmpty(strHeight) && !TextUtils.isEmpty(strDuration)) {
                duration = Integer.valueOf(strDuration);
            }

            RequestOptions glideOptions = new RequestOptions()
                    .error(R.drawable.no_photo)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // A cover file that still exists is shown; otherwise the stale cover path is cleared
            // and the media URL is loaded.
            if (FileUtils.fileExists(media.videoCoverPath)) {
                Glide.with(getContext())
                        .load(media.videoCoverPath)
                        .apply(glideOptions)
                        .into(imageWork);
            } else {
                media.videoCoverPath = null;
                Glide.with(getContext())
                        .load(url)
                        .apply(glideOptions)
                        .into(imageWork);
            }
        } else {
            // Pictures sit in three columns: every cell but the third in a row gets a right
            // margin, and the first six get a bottom margin. For example, index 4 gets both
            // margins, and index 8 gets neither.
            params.rightMargin = itemSpacing;
            if (index < 6) {
                params.bottomMargin = itemSpacing;
            }
            if ((index % 3) == 2) {
                params.rightMargin = 0;
            }

            RequestOptions glideOptions = new RequestOptions()
                    .error(R.drawable.no_photo)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .signature(new ObjectKey("create_image_" + url.hashCode() + "_" + System.currentTimeMillis()));
            Glide.with(getContext())
                    .load(url)
                    .apply(glideOptions)
                    .into(imageWork);
        }

        TextView videoDurationView = (TextView) addWork.findViewById(R.id.video_duration);
        View btnPlayView = addWork.findViewById(R.id.btn_play);
        if (type == 1) {
            if (duration > 0) {
                videoDurationView.setText(ArrayFormatter.formatDuration(duration));
                videoDurationView.setVisibility(View.VISIBLE);
            }
            btnPlayView.setVisibility(View.VISIBLE);
        }

        addWork.setLayoutParams(params);
        // Inserting at childCount - 1 keeps the add button as the last child, which
        // removeAllPicViews depends on.
        picsLayout.addView(addWork, picsLayout.getChildCount() - 1);
    }

    private void removeMediaAt(int index) {
        // Both lists lose the same index, and the thumbnails are rebuilt to match.
        if (index < mediaList.size()) {
            int itemCount = mediaList.size();
            mediaList.remove(index);
            pictureTopics.remove(index);
            removeAllPicViews();
            rebuildPicViews();
            if ((itemCount > 0) != (mediaList.size() > 0)) {
                refreshUi();
            }
        }
    }

    private void openTopicPicker() {
        Intent intent = new Intent(getContext(), AddTopicActivity.class);
        // The current topic is passed in, and the choice returns as request 32.
        intent.putExtra("TopicData", topicData);
        startActivityForResult(intent, 32);
        ReportUtils.reportAsync("mood", "writeFeedPage", null,
                source, "clickht", null, null, null);
    }

    private void setTopic(TopicManager.Topic topic) {
        this.topicData = topic;
        if (topic != null) {
            // The tip shows only while no topic is set; both topic areas always show the same
            // topic.
            topicTipView.setVisibility(View.GONE);
            if (Logger.isVerboseEnabled()) {
                Logger.info("FeedsPublishFragment", 3, "Add TopicData id:" + topic.mId);
            }
        } else {
            topicTipView.setVisibility(View.VISIBLE);
        }
        mainTopicArea.setTopic(topic);
        floatingTopicArea.setTopic(topic);
    }

    private boolean hasTagsInPictures() {
        // True as soon as any media item has at least one tag; empty lists give false.
        for (int i = 0; i < pictureTopics.size(); i++) {
            if (pictureTopics.get(i).size() > 0) {
                return true;
            }
        }
        return false;
    }

    private void openMomentsPage() {
        Intent intent = new Intent(getContext(), CmShowActivity.class);
        // Brings this fragment's hosting activity back to the front with CLEAR_TOP, so the screen
        // reappears after a shared item is added.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_key_clear_top", true);
        CmShowFragmentInfo.addFragmentInfoWithOrientation(intent, FeedsPublishFragment.class, false);
        KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, getContext());
    }

    @QAPMInstrumented
    private class TemplateTypeSelector implements View.OnClickListener, FollowCallbacks.Callback<Map<Integer, RedDotQuery.RedDotInfo>> {
        HorizontalScrollView typeSelector;

        View shootOrGalleryButton;
        View videoTemplateButton;
        View imageTemplateButton;
        View bgTemplateButton;

        View videoTemplateBg;
        View imageTemplateBg;
        View bgTemplateBg;

        ImageView videoTemplateIcon;
        ImageView imageTemplateIcon;
        ImageView bgTemplateIcon;

        /**
         * Must be created after rootView is inflated, since every view is looked up there.
         */
        TemplateTypeSelector() {
            typeSelector = (HorizontalScrollView) rootView.findViewById(R.id.feeds_type_selector);

            shootOrGalleryButton = rootView.findViewById(R.id.shoot_or_gallery);
            videoTemplateButton = rootView.findViewById(R.id.video_template);
            imageTemplateButton = rootView.findViewById(R.id.image_template);
            bgTemplateButton = rootView.findViewById(R.id.bg_template);

            videoTemplateBg = rootView.findViewById(R.id.video_template_bg);
            imageTemplateBg = rootView.findViewById(R.id.image_template_bg);
            bgTemplateBg = rootView.findViewById(R.id.bg_template_bg);

            videoTemplateIcon = (ImageView) rootView.findViewById(R.id.video_template_icon);
            imageTemplateIcon = (ImageView) rootView.findViewById(R.id.image_template_icon);
            bgTemplateIcon = (ImageView) rootView.findViewById(R.id.bg_template_icon);

            shootOrGalleryButton.setOnClickListener(this);
            videoTemplateButton.setOnClickListener(this);
            imageTemplateButton.setOnClickListener(this);
            bgTemplateButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View item) {
            QAPMActionInstrumentation.onClickEventEnter(item, this);
            switch (item.getId()) {
                case R.id.shoot_or_gallery:
                    openMediaSelector();
                    break;
                case R.id.video_template: {
                    // Each template button drops its highlight icon, resets its background and
                    // records its id as seen before opening its page.
                    videoTemplateIcon.setImageDrawable(null);
                    videoTemplateBg.setBackgroundResource(R.color.template_bg);
                    resourceHelper.setRedDot(ResourceCacheManager.roomVideoKey.name, videoTemplateId);
                    Intent intent = new Intent(item.getContext(), CmShowActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CmShowFragmentInfo.addTaggedFragmentInfoWithOrientation(intent, WeexPageFragment.class,
                            "https://h5.pages.example/weex/dist/pages/video_share/index/index.js?shareToMoments=1", false);
                    KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, item.getContext());
                    ReportUtils.reportAsync("mood", "writeFeedPage", null, source, "clickspmb", null, null, null);
                }
                break;
                case R.id.image_template:
                    imageTemplateIcon.setImageDrawable(null);
                    imageTemplateBg.setBackgroundResource(R.color.template_bg);
                    resourceHelper.setRedDot(ResourceCacheManager.photoTplKey.name, imageTemplateId);
                    openPhotoListPage();
                    ReportUtils.reportAsync("mood", "writeFeedPage", null, source, "clickzpmb", null, null, null);
                    break;
                case R.id.bg_template:
                    bgTemplateIcon.setImageDrawable(null);
                    bgTemplateBg.setBackgroundResource(R.color.template_bg);
                    resourceHelper.setRedDot(ResourceCacheManager.moodKey.name, bgTemplateId);
                    Intent intent = new Intent(getContext(), TemplateSelectActivity.class);
                    // The chosen template returns as request 33 and goes through applyTemplate.
                    FeedsPublishFragment.this.startActivityForResult(intent, 33);
                    ReportUtils.reportAsync("mood", "writeFeedPage", null, source, "clicktemplate", null, null, null);
                    break;
                default:
                    break;
            }
            // Runs after every click, including the default branch.
            InputMethodUtil.hideSoftInput(getActivity());
            QAPMActionInstrumentation.onClickEventExit();
        }

        public void updateSelectorVisibility() {
            if (mediaList.size() > 0 || templateInfo != null) {
                // Scrolls back to the start before hiding, so the strip reappears at its first
                // button.
                typeSelector.scrollTo(0, 0);
                typeSelector.setVisibility(View.GONE);
                picsLayout.setVisibility(mediaList.size() > 0 ? View.VISIBLE : View.GONE);
            } else {
                typeSelector.setVisibility(View.VISIBLE);
                // An empty editor with no template resets the content source to the default.
                publishSource = 3;
            }
        }

        public void openMediaSelector() {
            Intent intent = new Intent(getContext(), MediaSelectorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA", 3);
            intent.putExtra("PhotoConst.IS_SINGLE_MODE", false);
            // Up to nine items, of which at most one is a video; the result returns as request 30.
            intent.putExtra("PhotoConst.MAXUM_SELECTED_NUM", 9); //可选择数量
            intent.putExtra("PhotoConst.MAXUM_SELECTED_NUM_VIDEO", 1); //可选择视频数量
            intent.putExtra("PhotoConst.IS_SUPPORT_VIDEO_CHECKBOX", true);
            intent.putExtra("PhotoConst.IS_FORWARD_TO_CREAT", false);
            intent.putExtra("PhotoConst.PHOTO_PATHS", mediaList);
            intent.putExtra("PhotoConst.PHOTOLIST_KEY_MAX_VIDEO_DURATION", 60);
            intent.putExtra("PhotoConst.SOURCE", "mood");
            FeedsPublishFragment.this.startActivityForResult(intent, 30);
        }

        public void openPhotoListPage() {
            Intent intent = new Intent(getContext(), CmShowActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CmShowFragmentInfo.addTaggedFragmentInfoWithOrientation(intent, WeexPageFragment.class,
                    "https://h5.pages.example/weex/dist/pages/photo/list/index.js?shareToMoments=1", false);
            KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, getContext());
        }

        public void fetchResourceUpdates() {
            // This object receives the result through onSuccess or onFailure.
            new RedDotQuery().send(this);
        }

        @Override
        public void onSuccess(Map<Integer, RedDotQuery.RedDotInfo> result) {
            // Entries under keys 8, 9 and 10 drive the video, image and background buttons. Each
            // icon is loaded only when the server flags a red dot whose child id differs from the
            // one last stored as seen.
            RedDotQuery.RedDotInfo videoInfo = result.get(8);
            if (videoInfo != null && videoInfo.showRedDot) {
                videoTemplateId = videoInfo.childId;
                if (resourceHelper.getRedDot(ResourceCacheManager.roomVideoKey.name) != videoTemplateId) {
                    // When the resource is not cached yet, it is downloaded first and the icon
                    // loads on the main thread afterwards, using the id field as it is at that
                    // time.
                    if (!loadVideoTemplateIcon(videoTemplateId)) {
                        ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.roomVideoKey, new ValueConsumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) {
                                Logger.info("FeedsPublishFragment", 2, "updateResources: " + ResourceCacheManager.roomVideoKey.name + ", result=" + result);
                                if (result) {
                                    TaskExecutor.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadVideoTemplateIcon(videoTemplateId);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }

            RedDotQuery.RedDotInfo imageInfo = result.get(9);
            if (imageInfo != null && imageInfo.showRedDot) {
                imageTemplateId = imageInfo.childId;
                if (resourceHelper.getRedDot(ResourceCacheManager.photoTplKey.name) != imageTemplateId) {
                    if (!loadImageTemplateIcon(imageTemplateId)) {
                        ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.photoTplKey, new ValueConsumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) {
                                Logger.info("FeedsPublishFragment", 2, "updateResources: " + ResourceCacheManager.photoTplKey.name + ", result=" + result);
                                if (result) {
                                    TaskExecutor.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadImageTemplateIcon(imageTemplateId);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }

            RedDotQuery.RedDotInfo bgInfo = result.get(10);
            if (bgInfo != null && bgInfo.showRedDot) {
                bgTemplateId = bgInfo.childId;
                if (resourceHelper.getRedDot(ResourceCacheManager.moodKey.name) != bgTemplateId) {
                    if (!loadBgTemplateIcon(bgTemplateId)) {
                        ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.moodKey, new ValueConsumer<Boolean>() {
                            @Override
                            public void accept(Boolean result) {
                                Logger.info("FeedsPublishFragment", 2, "updateResources: " + ResourceCacheManager.moodKey.name + ", result=" + result);
                                if (result) {
                                    TaskExecutor.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadBgTemplateIcon(bgTemplateId);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }

        /** A preview picture named in the item's data sits beside its download, as getDownloadUrl builds it. */
        private String previewUrl(KapuRscItem item, String key) {
            String name = item.mData != null ? item.mData.optString(key) : null;
            // Example: prefix "p/", id 7 and name "a.jpg" give "p/7/a.jpg"; a null prefix becomes
            // "", while a missing name or missing data gives null.
            return TextUtils.isEmpty(name) ? null : (item.mDownPrefixxUrl == null ? "" : item.mDownPrefixxUrl) + item.mId + "/" + name;
        }

        private boolean loadVideoTemplateIcon(int resId) {
            // Returns true once a load has started, not when the picture arrives; false tells
            // onSuccess to download the resource.
            KapuRscItem rscItem = ResourceCacheManager.getInstance().roomVideoItems.get(resId);
            if (rscItem != null) {
                String url = previewUrl(rscItem, "jpg");
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(getContext())
                            .load(GlideOptions.glideUrlWithCookie(url))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    // The darker background is set only once the icon has actually
                                    // loaded.
                                    videoTemplateIcon.setImageDrawable(resource);
                                    videoTemplateBg.setBackgroundResource(R.color.color_black_40);
                                }
                            });
                    return true;
                }
            }
            return false;
        }

        private boolean loadImageTemplateIcon(int resId) {
            KapuRscItem rscItem = ResourceCacheManager.getInstance().photoTplItems.get(resId);
            if (rscItem != null) {
                String url = previewUrl(rscItem, "previewStatic");
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(getContext())
                            .load(GlideOptions.glideUrlWithCookie(url))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    imageTemplateIcon.setImageDrawable(resource);
                                    imageTemplateBg.setBackgroundResource(R.color.color_black_40);
                                }
                            });
                    return true;
                }
            }
            return false;
        }

        private boolean loadBgTemplateIcon(int resId) {
            // Background templates are looked up in templateMap and use their miniPicUrl instead
            // of a built preview URL.
            FeedsTemplateInfo info = ResourceCacheManager.getInstance().templateMap.get(resId);
            if (info != null && !TextUtils.isEmpty(info.miniPicUrl)) {
                Glide.with(getContext())
                        .load(GlideOptions.glideUrlWithCookie(info.miniPicUrl))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                bgTemplateIcon.setImageDrawable(resource);
                                bgTemplateBg.setBackgroundResource(R.color.color_black_40);
                            }
                        });
                return true;
            }
            return false;
        }

        @Override
        public void onFailure(long errCode, String msg) {
        }
    }

    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // visibleRect keeps the last handled frame so an unchanged layout returns early;
        // lastVisibleRect is scratch space for the new reading.
        private Rect visibleRect = new Rect();
        private Rect lastVisibleRect = new Rect();

        @Override
        public void onGlobalLayout() {
            try {
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(lastVisibleRect);
                if (visibleRect.equals(lastVisibleRect)) {
                    return;
                }
                visibleRect.set(lastVisibleRect);
                // A gap over a quarter of the screen counts as keyboard up. For example, 2340 px
                // high with bottom at 1400 gives 940 > 585, so the editor panel hides.
                if (Math.abs(screenHeight - lastVisibleRect.bottom) > screenHeight / 4) {
                    editionView.setPanelVisible(false);
                    Logger.info("FeedsPublishFragment", 2, "[keyboard is up.]");
                }
            } catch (Throwable t) {
                // ignore
            }
        }
    };

    private static class PublishCallback implements FeedPublisher.PublishObserver {
        /**
         * A weak reference so a pending publish does not keep the fragment alive; source and
         * pickSource are copied at construction for the same reason.
         */
        final WeakReference<FeedsPublishFragment> fragmentRef;
        String content;
        int resourceId;
        String source;
        int pickSource;

        int reportedId = 0;

        PublishCallback(FeedsPublishFragment fragment, String text, int emojiId) {
            fragmentRef = new WeakReference<>(fragment);
            content = text;
            resourceId = emojiId;
            source = fragment.source;
            pickSource = fragment.pickSource;
            // The report id comes first from the launch media type, then from publishSource 2 or
            // 1; in other cases it stays 0 and is taken from the FeedItem when publishing ends.
            if (fragment.selectedMedia != null) {
                if (ActivityTransition.getMediaType(fragment.selectedMedia) == 1) {
                    reportedId = 22222;
                } else {
                    reportedId = 11111;
                }
            } else if (fragment.publishSource == 2) {
                reportedId = 33333;
            } else if (fragment.publishSource == 1) {
                reportedId = 44444;
            }
        }

        @Override
        public void onSucceeded(FeedPublisher publisher, String feedId, long feedTime, String statId, String giftUrl) {
            Logger.debug("FeedsPublishFragment", 1,
                    "onSucc, feedId:", feedId, ", ctime:", feedTime, ", uid:", statId, ", giftInfo:", giftUrl);
            // Posts the new item first, then the publisher's JSON as a MapPayload with status 16;
            // JSON errors drop only the second event.
            EventBus.getDefault().post(new FeedEvent(1, 0L, publisher.getFeedItem(), giftUrl));
            FeedItem item = publisher.getFeedItem();
            if (reportedId == 0) {
                // if reportedId is not initialized, take from FeedItem
                reportedId = item.getReportedId();
            }
            try {
                JSONObject jsonData = publisher.toJson(null);
                EventBus.getDefault().post(new MapPayload(16, JsonConverter.toMap(jsonData)));
            } catch (JSONException e) {
            }
            int state = publisher.getState();
            // Extra 1 is 0 when state is above 0 and 1 otherwise, and extra 5 is 1 when the post
            // is not going to the square.
            ReportUtils.reportAsync("mood", "writeFeedPage", null, source, "send", feedId, "0",
                    new ReportUtils.ExtraParams().
                            putExtra(1, (state > 0 ? 0 : 1)).
                            putExtra(2, reportedId).
                            putExtra(3, Integer.toString(resourceId)).
                            putExtra(4, pickSource).
                            putExtra(5, !publisher.isPublishToSquare() ? 1 : 0).
                            putExtra(6, state));
        }

        @Override
        public void onStatusChanged(FeedPublisher publisher, int state) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("FeedsPublishFragment", 2, "onProgress:", state);
            }
        }

        @Override
        public void onFailed(FeedPublisher publisher, int state, long errCode, String errMsg) {
            Logger.error("FeedsPublishFragment", 1, "onFailed, state:", state, ", errCode:", errCode);
            FeedItem item = publisher.getFeedItem();
            // The failed item is bound to its publisher and posted with errCode so listeners
            // receive it.
            FeedPublisher.bindToItem(item, publisher);
            EventBus.getDefault().post(new FeedEvent(1, errCode, item, ""));

            // Codes 100001 and 100002 share one toast, code 116001 has its own, and any other code
            // shows a generic toast ending with the code.
            if (errCode == 100001L || errCode == 100002L) {
                InputMethodUtil.showToast("操作太快了，客观请喝杯茶～");
            } else if (errCode == 116001L) {
                InputMethodUtil.showToast("内容违反安全规定，不能发送");
            } else {
                InputMethodUtil.showToast("心情发布失败了~ retCode:" + errCode);
            }

            if (reportedId == 0) {
                // if reportedId is not initialized, take from FeedItem
                reportedId = item.getReportedId();
            }

            ReportUtils.reportAsync("mood", "writeFeedPage", null, source,
                    "send", null, "1",
                    new ReportUtils.ExtraParams().
                            putExtra(2, reportedId).
                            putExtra(3, Integer.toString(resourceId)).
                            putExtra(4, pickSource));
        }
    }

    public static class FeedsPublishBuilder {
        /**
         * Collects the launch data for this screen and writes it into the intent extras that
         * onCreateView reads.
         */
        private final Context context;
        private TopicManager.Topic topic;
        private String defaultWording;
        private String fromPage;
        private String source;
        private LocalMediaInfo selectedMedia;
        private ArrayList<String> selectedAtUids;

        public FeedsPublishBuilder(Context context) {
            this.context = context;
        }

        public FeedsPublishBuilder setSelectedMedia(LocalMediaInfo selectedMedia) {
            this.selectedMedia = selectedMedia;
            return this;
        }

        public FeedsPublishBuilder setSelectedAtUids(ArrayList<String> selectedAtUids) {
            this.selectedAtUids = selectedAtUids;
            return this;
        }

        public FeedsPublishBuilder setDefaultWording(String defaultWording) {
            this.defaultWording = defaultWording;
            return this;
        }

        public FeedsPublishBuilder setFromPage(String fromPage) {
            this.fromPage = fromPage;
            return this;
        }

        public FeedsPublishBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public FeedsPublishBuilder setTopicId(int topicId) {
            // Looks the topic up by id; the result may be null, which starts the screen with no
            // topic.
            this.topic = TopicManager.getInstance().getTopicById(topicId);
            return this;
        }

        public void launch() {
            Intent intent = new Intent(context, CmShowActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CmShowFragmentInfo.addFragmentInfo(intent, FeedsPublishFragment.class);
            intent.putExtra("feeds.default_wording", defaultWording);
            // from_page is 0 only for "feedTabPage"; any other value, including null, gives 1.
            intent.putExtra("feeds.from_page", !"feedTabPage".equals(fromPage) ? 1 : 0);
            intent.putExtra("feeds.source", source);
            intent.putExtra("extra_key_anim_in", R.anim.to_right_in);
            intent.putExtra("extra_key_anim_out", R.anim.to_left_out);
            intent.putExtra("feeds.topic", topic);
            // The media, its tag list and the share flag are written only when media was set.
            if (selectedMedia != null) {
                intent.putExtra("feeds.selected_path", (Parcelable) selectedMedia);
                intent.putStringArrayListExtra("feeds.selected_at_uids", selectedAtUids);
                intent.putExtra("feeds.from_share", true);
            }
            JumpUtils.startIntent(context, intent);
        }
    }

    public static boolean postTopicEvent(String path) {
        // Posts a VideoPublishItem for the path and always returns true.
        EventBus.getDefault().post(new VideoPublishItem(path));
        return true;
    }

    public static boolean postGroupPhotoEvent(String path, ArrayList<String> paths) {
        // Items posted here carry MainFragment.class and always return true.
        EventBus.getDefault().post(new ImagePublishItem(path, paths, MainFragment.class));
        return true;
    }

    @Override
    public void onResume() {
        // Tracing hooks wrap each lifecycle call to time the fragment session; they change no
        // screen state.
        QAPMFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.tencent.kapu.fragment.FeedsPublishFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.tencent.kapu.fragment.FeedsPublishFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),isHidden());
        super.onPause();

    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.tencent.kapu.fragment.FeedsPublishFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.tencent.kapu.fragment.FeedsPublishFragment");
    }
}
