/*
 * Shows a just-taken group photo with a camera-shot intro animation, then lets the user save it to
 * the album or share it through a bottom dialog. The photo and background bitmaps arrive through
 * static fields set before launch, while the intent supplies the photo file path, ids, QR URL and
 * participant uids; the screen finishes at once if the bitmap or file is absent. Saving copies the
 * file once into savedPath. Sharing either reuses that copy for the default item or renders the
 * dialog's screenshot view to a PNG once into sharePath. Each action sends an analytics event, and
 * the page view and shares also send a task-data request listing the other participants.
 */
package com.tencent.kapu.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.crop.PermissionChecker;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.BaseDialog;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.FeedsPublishFragment;
import com.tencent.kapu.fragment.GroupPhotoFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.share.ShareException;
import com.tencent.share.ShareListener;
import com.tencent.share.qq.QQShareFactory;
import com.tencent.share.qq.QQShareSdk;
import com.tencent.share.qq.QzoneShareFactory;
import com.tencent.share.wechat.WeChatShare;
import com.tencent.share.wechat.WeChatShareFactory;
import com.tencent.tauth.Tencent;
import com.tencent.util.BitmapUtil;
import com.tencent.util.BitmapUtils;
import com.tencent.util.DisplayUtil;
import com.tencent.kapu.StoragePaths;
import com.tencent.util.FileUtils;
import com.tencent.util.QrCodeUtil;
import com.tencent.view.ClipPathFrameLayout;
import com.tencent.wns.WnsRequestSender;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is the click listener whose onClick dispatches back, finish, download and share by
 * view id.
 */
@QAPMInstrumented
public class TakePhotoActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Handed in before launch; initViews moves it into the root background and nulls the field so
     * the static no longer holds the bitmap.
     */
    public static Bitmap backgroundBitmap;

    /**
     * Handed in the same way but required: initViews finishes the activity when it is null,
     * otherwise shows it and clears the field.
     */
    public static Bitmap photoBitmap;

    private View rootView;

    private ImageView photoView;

    private TextView shareView;

    private ImageView downloadView;

    /**
     * Set only when the photo_path extra names an existing file; the dialog previews from it and
     * ensureSavedPhoto copies from it.
     */
    private String photoPath;

    /**
     * Cached copy made by ensureSavedPhoto; once set, later saves and default-item shares reuse it
     * instead of copying again.
     */
    private String savedPath;

    /**
     * Cached PNG rendered from the share dialog's screenshot view; kept on the activity, so a
     * second dialog reuses the first rendering.
     */
    private String sharePath;

    private String templateId;

    private String itemId;

    /**
     * Participant uids with the current user's uid and all nulls removed; reportTaskData sends
     * this list and derives an event id from its size.
     */
    private ArrayList<String> uids = new ArrayList<>();

    /**
     * Unfiltered copy of the uids extra, taken before filtering, passed to the mood channel so it
     * still includes the current user.
     */
    private ArrayList<String> originalUids;

    /**
     * When set, pageName switches to the guest page name, so every later report carries that name.
     */
    private boolean isGuest;

    /**
     * The int source extra as a string, "0" when absent; attached only to share-related reports.
     */
    private String source;

    // 动画需要的数据
    private FrameLayout takePhotoLayout;

    private ImageView cameraView;

    private ImageView shotView;

    private View contentView;

    /**
     * When non-empty and the item is not the default one, the dialog draws it as a QR code;
     * otherwise the QR area is hidden.
     */
    private String qrcodeUrl;

    /**
     * True when itemId is "1"; the dialog then hides the logo block and shares the plain saved
     * photo instead of a rendered screenshot.
     */
    private boolean isDefaultItem;

    /**
     * Sets up views; unless initViews already finished the activity for a missing photo, it then
     * reports the page view and a task-data event and checks storage permission. The isFinishing
     * check keeps those reports from firing for a screen that never shows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        pageName = "sharingPage";
        // Suppresses the default enter transition; finish pairs this with a slide-down exit.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        setContentView(R.layout.activity_take_photo);
        initViews();
        if (isFinishing()) return;
        reportTaskData(1000);
        ReportUtils.reportCommEvent("groupPhoto", null, pageName, null, "pageview", null, null, templateId, null, null, itemId, null);
        PermissionChecker.checkStoragePermission(this);
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the share SDK's static handler with no listener, so it can process
        // results of shares started from the dialog.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    /**
     * Binds views, takes the static bitmaps, reads the intent extras and schedules the intro
     * animation. On a missing bitmap or file it finishes and returns before the animation views
     * are bound, so no animation is scheduled.
     */
    private void initViews()
    {
        rootView = findViewById(R.id.root_view);
        photoView = findViewById(R.id.photo);
        shareView = findViewById(R.id.share);
        downloadView = findViewById(R.id.download);
        if (backgroundBitmap != null)
        {
            rootView.setBackground(new BitmapDrawable(getResources(), backgroundBitmap));
            backgroundBitmap = null;
        }
        Intent intent = getIntent();
        if (intent != null)
        {
            String path = intent.getStringExtra("photo_path");
            if (!TextUtils.isEmpty(path) && new File(path).exists())
            {
                photoPath = path;
            }
            // Both the in-memory bitmap and an existing file are needed. The bitmap is shown on
            // screen, and the file is what gets copied or shared.
            if (photoBitmap == null || TextUtils.isEmpty(photoPath))
            {
                // The toast uses the application context, so it does not depend on this activity,
                // which is already finishing.
                finish();
                ToastHelper.makeInfoText(getApplicationContext(), "图片路径不存在！", Toast.LENGTH_LONG).showToast();
                return;
            }
            else
            {
                photoView.setImageBitmap(photoBitmap);
                // Cleared after use so the static field does not keep the bitmap beyond this
                // screen.
                photoBitmap = null;
            }
            templateId = intent.getStringExtra("template_id");
            itemId = intent.getStringExtra("item_id");
            qrcodeUrl = intent.getStringExtra("qrcode_url");
            uids = intent.getStringArrayListExtra("uids");
            // Copied before filtering so originalUids keeps the full list, current user included.
            originalUids = new ArrayList<>(uids);
            // Removes only the first occurrence of the current uid; for example [me, a, null, b]
            // becomes [a, null, b] here and [a, b] after the null loop below.
            uids.remove(AccountManager.getInstance().getUid());
            while (uids.remove(null));
            isDefaultItem = "1".equals(itemId);
            isGuest = intent.getBooleanExtra("is_guest", false);
            if (isGuest)
            {
                pageName = "sharingguestPage";
            }
            source = String.valueOf(intent.getIntExtra("source", 0));
        }
        // 动画需要的数据
        takePhotoLayout = findViewById(R.id.take_photo_layout);
        cameraView = findViewById(R.id.take_photo_camera);
        shotView = findViewById(R.id.take_photo_shot);
        contentView = findViewById(R.id.take_photo_content);
        // Starts the intro 50 ms later from the layout's message queue rather than inside
        // onCreate.
        takePhotoLayout.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                playShotAnimation();
            }
        }, 50);
    }

    /**
     * The camera slides from its current offset to 0 over 700 ms with an anticipate-overshoot
     * bounce. Both before() calls anchor on trans, so once the camera lands the flash and the 1 to
     * 18.75 scale of the shot view start together: the flash reaches half opacity in 80 ms and the
     * scale runs 200 ms. After about 900 ms in total the scroll stage runs.
     */
    private void playShotAnimation()
    {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator trans = ObjectAnimator.ofFloat(cameraView, "translationY", cameraView.getTranslationY(), 0f);
        trans.setDuration(700);
        trans.setInterpolator(new AnticipateOvershootInterpolator());
        ObjectAnimator flash = ObjectAnimator.ofFloat(shotView, "alpha", 0f, 0.5f);
        flash.setDuration(80);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(shotView, "scaleX", 1f, 18.75f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(shotView, "scaleY", 1f, 18.75f);
        scaleX.setDuration(200);
        scaleY.setDuration(200);
        scaleX.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Hides the enlarged shot image when the scale ends; setImageAlpha acts on the
                // drawable, separate from the view alpha the flash animated.
                shotView.setImageAlpha(0);
            }
        });
        animatorSet.play(trans).before(flash).before(scaleX);
        // Pairs scaleY with scaleX so both axes grow together on the same timing.
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                playScrollAnimation();
            }
        });
        animatorSet.start();

    }

    /**
     * Scrolls the take-photo layout from its current scrollY back to 0 over 736 ms while the
     * download and share buttons fade in after 500 and 550 ms delays, ending at 860 and 910 ms.
     * The content view fades in over 800 ms only after the scroll ends, finishing near 1536 ms.
     */
    private void playScrollAnimation()
    {
        ObjectAnimator animator = ObjectAnimator.ofInt(takePhotoLayout, "scrollY",
                takePhotoLayout.getScrollY(), 0);
        animator.setDuration(736);
        fadeInView(downloadView, 500);
        fadeInView(shareView, 550);
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView,
                        "alpha", 0, 1);
                alpha.setDuration(800);
                alpha.start();
            }
        });
        animator.start();
    }

    /**
     * Fades a view from alpha 0 to 1 while sliding it from its current translationY to 0;
     * setDuration on the set gives both children 360 ms, started after the given delay.
     */
    private void fadeInView(View view, int delay)
    {
        AnimatorSet animatorSet1 = new AnimatorSet();
        ObjectAnimator trans = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0f);
        animatorSet1.play(ObjectAnimator.ofFloat(view, "alpha", 0, 1)).with(trans);
        animatorSet1.setDuration(360);
        animatorSet1.setStartDelay(delay);
        animatorSet1.start();
    }
    /**
     * Each branch sends its own report; the hooks at entry and exit bracket the click, and every
     * path through the switch reaches the exit call.
     */
    @Override
    public void onClick(View v)
    {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId())
        {
            case R.id.back:
            case R.id.finish:
                // CLEAR_TOP brings back an existing CmShowActivity instance by removing activities
                // above it in the task, this one included; this branch does not call finish
                // itself.
                Intent intent = new Intent(this, CmShowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ReportUtils.reportCommEvent("groupPhoto", null, pageName, "close", "close", null, null, templateId, null, null, itemId, null);
                break;
            case R.id.download:
                showProgressDialog();
                // Short-circuits, so saveToAlbum is skipped when the copy failed. The copy and
                // album save both run on the UI thread between showing and hiding the progress
                // dialog.
                if (!ensureSavedPhoto() || !BitmapUtil.saveToAlbum(this, new File(savedPath)))
                {
                    ToastHelper.makeInfoText(getApplicationContext(), "保存图片失败！", Toast.LENGTH_LONG).showToast();
                }
                else
                {
                    ToastHelper.makeInfoText(getApplicationContext(), "已保存到系统相册！", Toast.LENGTH_LONG).showToast();
                }
                hideProgressDailog();
                ReportUtils.reportCommEvent("groupPhoto", null, pageName, "download", "download", null, null, templateId, null, null, itemId, null);
                break;
            case R.id.share:
                // Only when the launcher asked for a safety check: status 3 and status 1 each
                // block sharing with their own message, and any other status falls through to the
                // dialog.
                if (getIntent().getBooleanExtra("is_check_safety", false))
                {
                    int status = GroupPhotoFragment.safetyChecker.getStatus();
                    if (status == 3)
                    {
                        ToastHelper.makeInfoText(getApplicationContext(), BaseApplication.getContext().getString(R.string.photo_safety_attack_failure), Toast.LENGTH_LONG).showToast();
                        break;
                    }
                    else if (status == 1)
                    {
                        ToastHelper.makeInfoText(getApplicationContext(), BaseApplication.getContext().getString(R.string.photo_safety_attacking), Toast.LENGTH_LONG).showToast();
                        break;
                    }
                }
                new PhotoShareDialog().show();
                // Reported when the dialog opens, before any channel is picked.
                ReportUtils.reportCommEvent("groupPhoto", null, pageName, "forward", "share", null, null, templateId, null, null, itemId, source);
                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public void finish()
    {
        // Slide-down exit, set right after super.finish so it replaces the default transition.
        super.finish();
        overridePendingTransition(R.anim.no_anim, R.anim.anim_out_to_down);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Recycles bitmaps held by the root background and the photo view after teardown; the
        // static fields that delivered them were already cleared in initViews.
        BitmapUtils.recycleViewBitmaps(rootView);
        BitmapUtils.recycleViewBitmaps(photoView);
    }

    private String createImagePath()
    {
        // Names files by the millisecond clock under the shared image directory, so each call
        // normally yields a fresh PNG path.
        return StoragePaths.imageDir + "kapu_" + System.currentTimeMillis() + ".png";
    }

    /**
     * Makes one copy of photoPath and caches it. Success is judged by whether the destination
     * exists afterwards, not by the copy call; on failure savedPath stays null, so the next tap
     * retries under a new name.
     */
    private boolean ensureSavedPhoto()
    {
        if (savedPath != null)
        {
            return true;
        }
        String path = createImagePath();
        FileUtils.copyFileByPath(photoPath, path);
        if (new File(path).exists())
        {
            savedPath = path;
            return true;
        }
        return false;
    }

    /**
     * Bottom sheet of share channels over a preview; as an inner class it reads and writes the
     * activity's paths, ids and cache fields directly. Every channel click first runs prepare,
     * which picks the file to share into mPath.
     */
    @QAPMInstrumented
    private class PhotoShareDialog extends BaseDialog implements View.OnClickListener
    {

        /**
         * File chosen by prepare for the current click; each channel method shares this path.
         */
        private String mPath;

        /**
         * View rendered to PNG by prepare when the item is not the default one.
         */
        private View mShareScreenshot;

        private ClipPathFrameLayout mClipRoot;

        private ImageView mPhoto;

        private ImageView mQRCode;

        private View mLogoLayout;

        private View mQRCodeTips;

        private View mQRCodeParent;

        public PhotoShareDialog()
        {
            super(TakePhotoActivity.this, R.style.NormalDialog);
            // Requested in the constructor, before onCreate sets the content view.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.take_photo_share);
            getWindow().setBackgroundDrawableResource(R.color.color_black_80);
            getWindow().setWindowAnimations(R.style.ActionSheetAnimation);
            mPhoto = findViewById(R.id.share_photo);
            // The preview loads from the photo file, since photoBitmap was already cleared by the
            // activity.
            Glide.with(mPhoto).load(new File(photoPath)).into(mPhoto);
            mShareScreenshot = findViewById(R.id.share_screenshot);
            mLogoLayout = findViewById(R.id.logo_layout);
            mQRCode = findViewById(R.id.qr_code);
            mQRCodeTips = findViewById(R.id.qr_code_tips);
            mQRCodeParent = findViewById(R.id.qr_code_parent);
            // Default item hides the logo block and generates no QR. Otherwise a QR is drawn at
            // the ImageView's layout-param size, or both QR views are hidden when there is no URL.
            if (isDefaultItem)
            {
                mLogoLayout.setVisibility(View.GONE);
            }
            else if (!TextUtils.isEmpty(qrcodeUrl))
            {
                Bitmap qrCodeBitmap = QrCodeUtil.createQrBitmap(qrcodeUrl, mQRCode
                        .getLayoutParams().width, mQRCode.getLayoutParams().height, false);
                mQRCode.setImageBitmap(qrCodeBitmap);
            }
            else
            {
                mQRCodeTips.setVisibility(View.GONE);
                mQRCodeParent.setVisibility(View.GONE);
            }
            initView();
            mClipRoot = findViewById(R.id.clip_root);
            mClipRoot.setPathProvider(new ClipPathFrameLayout.PathProvider()
            {
                @Override
                public void buildPath(ClipPathFrameLayout view, Path path)
                {
                    // rounded top-left and top-right corners only
                    float[] floats = new float[8];
                    // Radii come as x,y pairs for top-left, top-right, bottom-right, bottom-left;
                    // indices 0 to 3 get 30 dp and 4 to 7 stay 0, squaring the bottom corners.
                    floats[0] = floats[1] = floats[2] = floats[3] = DisplayUtil
                            .dpToPx(view.getContext(), 30f);
                    // Built from the view's current width and height each time the path is
                    // requested.
                    path.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight()),
                            floats, Path.Direction.CW);
                }
            });
        }

        private void initView()
        {
            findViewById(R.id.btn_cancel).setOnClickListener(this);
            findViewById(R.id.share_mood).setOnClickListener(this);
            findViewById(R.id.share_qq).setOnClickListener(this);
            findViewById(R.id.share_wechat).setOnClickListener(this);
            findViewById(R.id.share_moment).setOnClickListener(this);
            findViewById(R.id.share_qzone).setOnClickListener(this);
        }

        /**
         * Cancel dismisses without preparing. Any other button needs prepare first; if it fails a
         * toast shows and the dialog stays open. Each early return calls the exit hook itself so
         * enter and exit stay paired.
         */
        @Override
        public void onClick(View v)
        {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.btn_cancel)
            {
                dismiss();
                QAPMActionInstrumentation.onClickEventExit();
                return;
            }
            if (!prepare())
            {
                ToastHelper.makeInfoText(mContext, "生成图片失败！", Toast.LENGTH_LONG).showToast();
                QAPMActionInstrumentation.onClickEventExit();
                return;
            }
            switch (v.getId())
            {
                case R.id.share_mood:
                    ReportUtils.reportCommEvent("groupPhoto", null, pageName, "sharingchannel", "mood", null, "1", templateId, null, null, itemId, source);
                    // The mood channel gets the full originalUids and, unlike the other channels,
                    // leaves the dialog open.
                    FeedsPublishFragment.postGroupPhotoEvent(mPath, originalUids);
                    break;
                case R.id.share_qq:
                    onQQSession(QQShareSdk.factory());
                    break;
                case R.id.share_wechat:
                    onWXSession(WeChatShare.imageShare());
                    break;
                case R.id.share_moment:
                    // The timeline button passes the factory from webpageShare(); onWXTimeline
                    // then requests an image share from it.
                    onWXTimeline(WeChatShare.webpageShare());
                    break;
                case R.id.share_qzone:
                    onQQZone(QQShareSdk.qzoneFactory());
                    break;
                default:
                    break;
            }
            QAPMActionInstrumentation.onClickEventExit();
        }


        /**
         * Default item shares the copied photo, reusing savedPath. Otherwise it renders
         * mShareScreenshot to a new PNG on first use and caches it in sharePath; a null bitmap
         * means the render failed, sharePath stays null and the next click retries. The progress
         * dialog spans only the render.
         */
        private boolean prepare()
        {
            if (isDefaultItem)
            {
                if (ensureSavedPhoto())
                {
                    mPath = savedPath;
                    return true;
                }
                return false;
            }
            if (sharePath != null)
            {
                mPath = sharePath;
                return true;
            }
            showProgressDialog();
            mPath = createImagePath();
            Bitmap bitmap = BitmapUtils.saveViewAsPng(mShareScreenshot, mPath);
            hideProgressDailog();
            if (bitmap == null)
            {
                return false;
            }
            sharePath = mPath;
            return true;
        }

        /**
         * Reports the click with channel code 1, then shares the prepared file. The success report
         * and task data fire only in the listener when the result code is 0, while the dialog
         * dismisses as soon as share() returns. A ShareException leaves the dialog open and shows
         * the channel's tip.
         */
        private void onQQSession(QQShareFactory factory)
        {
            ReportUtils.reportCommEvent("groupPhoto", null, pageName, "sharingchannel", "qqfriends", null, "1", templateId, null, null, itemId, source);
            try
            {
                factory.imageShare()
                        .setImageUrl(mPath)
                        .setListener(new ShareListener()
                        {
                            @Override
                            public void onResult(int what, String msg)
                            {
                                if (what == 0)
                                {
                                    ToastHelper.makeInfoText(getContext(), "合照已成功同步至QQ好友", Toast.LENGTH_LONG).showToast();
                                    ReportUtils.reportCommEvent("groupPhoto", null, pageName, "sharingsuccess", "result", null, "1", templateId, null, null, itemId, null);
                                    reportTaskData(1100);
                                }
                            }
                        })
                        .share(TakePhotoActivity.this);
                dismiss();
            }
            catch (ShareException e)
            {
                ToastHelper.makeInfoTextResource(getContext(), R.string.no_qq_share_tips, Toast.LENGTH_LONG).showToast();

            }
        }

        /**
         * No listener is set here, so the task data goes out right after share() returns rather
         * than on a success result; the click report uses channel code 4.
         */
        private void onQQZone(QzoneShareFactory factory)
        {
            ReportUtils.reportCommEvent("groupPhoto", null, pageName, "sharingchannel", "qzone", null, "4", templateId, null, null, itemId, source);
            try
            {
                factory.imageShare()
                        .setImages(null, mPath)
                        .share(TakePhotoActivity.this);
                reportTaskData(1100);
                dismiss();
            }
            catch (ShareException e)
            {
                ToastHelper.makeInfoTextResource(getContext(), R.string.no_qq_share_tips, Toast.LENGTH_LONG).showToast();

            }
        }

        /**
         * Same flow as onQQSession with channel code 2; on result 0 the task data is sent before
         * the success event, and a ShareException shows this channel's own tip.
         */
        private void onWXSession(WeChatShareFactory factory)
        {
            ReportUtils.reportCommEvent("groupPhoto", null, pageName, "sharingchannel", "wechatfriends", null, "2", templateId, null, null, itemId, source);
            try
            {
                factory.imageShare()
                        .setImagePath(mPath)
                        .setListener(new ShareListener()
                        {
                            @Override
                            public void onResult(int what, String msg)
                            {
                                if (what == 0)
                                {
                                    reportTaskData(1100);
                                    ReportUtils.reportCommEvent("groupPhoto", null, pageName, "sharingsuccess", "result", null, "2", templateId, null, null, itemId, null);
                                }
                            }
                        })
                        .share(TakePhotoActivity.this);
                dismiss();
            }
            catch (ShareException e)
            {
                ToastHelper.makeInfoTextResource(getContext(), R.string.no_wechat_share_tips, Toast.LENGTH_LONG).showToast();
            }
        }

        /**
         * Same flow as onWXSession with channel code 3 on both the click and success reports.
         */
        private void onWXTimeline(WeChatShareFactory factory)
        {
            ReportUtils.reportCommEvent("groupPhoto", null, pageName, "sharingchannel", "wechatquan", null, "3", templateId, null, null, itemId, source);
            try
            {
                factory.imageShare()
                        .setImagePath(mPath)
                        .setListener(new ShareListener()
                        {
                            @Override
                            public void onResult(int what, String msg)
                            {
                                if (what == 0)
                                {
                                    reportTaskData(1100);
                                    ReportUtils.reportCommEvent("groupPhoto", null, pageName, "sharingsuccess", "result", null, "3", templateId, null, null, itemId, null);
                                }
                            }
                        })
                        .share(TakePhotoActivity.this);
                dismiss();
            }
            catch (ShareException e)
            {
                ToastHelper.makeInfoTextResource(getContext(), R.string.no_wechat_share_tips, Toast.LENGTH_LONG).showToast();
            }
        }
    }

    /**
     * Sends two entries in one request, both with count 1, the current uid and the filtered uids:
     * one with the given event id and one with baseEvent + uids.size() + 1. For example 1100 with
     * two other participants yields ids 1100 and 1103; with none it yields 1100 and 1101.
     */
    private void reportTaskData(int baseEvent)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.log(tag, 2, "reportTaskData, baseEvent=", baseEvent,
                    ", mUids=", uids);
        }
        protocol.CmShowTask.TaskData currentTaskData =
                (protocol.CmShowTask.TaskData)
                        protocol.CmShowTask.TaskData.newBuilder()
                                .setEventId(baseEvent)
                                .setCount(1L)
                                .setUid(AccountManager.getInstance().getUid())
                                .addAllUids(uids)
                                .build();
        protocol.CmShowTask.TaskData lastTaskData =
                (protocol.CmShowTask.TaskData)
                        protocol.CmShowTask.TaskData.newBuilder()
                                .setEventId(baseEvent + uids.size() + 1)
                                .setCount(1L)
                                .setUid(AccountManager.getInstance().getUid())
                                .addAllUids(uids)
                                .build();
        protocol.CmShowTask.TaskDataReportReq reportRequest =
                (protocol.CmShowTask.TaskDataReportReq)
                        protocol.CmShowTask.TaskDataReportReq.newBuilder()
                                .addTaskData(currentTaskData)
                                .addTaskData(lastTaskData)
                                .build();
        // The call's outcome is not checked here; nothing waits on it.
        WnsRequestSender.getInstance().sendRequest(true, false, "cmshowar_task_data.report", reportRequest, null, null);
    }

    /**
     * These three overrides ask the base activity for an immersive, transparent status bar with
     * color 0.
     */
    @Override
    protected boolean useImmersionBar()
    {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent()
    {
        return true;
    }

    @Override
    public int getStatuBarColor()
    {
        return 0;
    }

    /**
     * This and the lifecycle overrides below only wrap the super call with instrumentation hooks,
     * begin hooks before super and end hooks after.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart()
    {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume()
    {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart()
    {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop()
    {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
