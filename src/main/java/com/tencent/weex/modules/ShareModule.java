/*
 * Exposes JS methods that pass titles, URLs and local file paths to QQShareSdk and WeChatShare
 * builders, or open in-app screens that turn a local image or video into a new work or a mood
 * post. Each share call wraps the JS callback in a JsShareListener, and a ShareException raised
 * while building or sharing becomes onError(null) on a new listener around the same callback. The
 * two UGC methods check the path and bring CmShowActivity forward. After a fixed one-second delay
 * on the main handler they open CreateWorksActivity with a LocalMediaInfo for the file, and they
 * tell JS 0 before that delay ends. The mood methods report 0 or 1 from FeedsPublishFragment's
 * boolean result.
 */
package com.tencent.weex.modules;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.share.JsShareListener;
import com.tencent.share.ShareException;
import com.tencent.share.qq.QQShareSdk;
import com.tencent.share.wechat.WeChatShare;
import com.tencent.share.wechat.WeChatShareBuilder;
import com.tencent.util.BitmapUtil;
import com.tencent.kapu.activity.CreateWorksActivity;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.fragment.FeedsPublishFragment;
import com.tencent.kapu.fragment.MainFragment;
import com.tencent.kapu.fragment.WeexPageFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * The host context comes from the inherited mWXSDKInstance and is read at each call, not kept in a
 * field of this class.
 */
public class ShareModule extends BaseModule {

    /**
     * Text share through QQShareSdk.factory(): title, summary and targetUrl go to setText, and
     * imageUrl becomes setArk's first argument with the other two left null.
     */
    @JSMethod(uiThread = true)
    public void shareToQQ(String title, String summary, String targetUrl, String imageUrl, JSCallback callback) {
        try {
            QQShareSdk.factory().textShare().setText(title, summary, targetUrl).setArk(imageUrl, null, null)
                    .setListener(new JsShareListener(callback)).share(this.mWXSDKInstance.getContext());
        } catch (ShareException e) {
            // Any ShareException from the chain, share() included, reaches JS as onError(null), so
            // the callback gets no detail about which step failed.
            new JsShareListener(callback).onError(null);
        }
    }

    /**
     * Article share through qzoneFactory(). imageUrl is the only argument to setImages, and
     * setArticle takes title, summary and targetUrl in the same order as shareToQQ.
     */
    @JSMethod(uiThread = true)
    public void shareToQZone(String title, String summary, String targetUrl, String imageUrl, JSCallback callback) {
        try {
            QQShareSdk.qzoneFactory().articleShare().setArticle(title, summary, targetUrl).setImages(imageUrl)
                    .setListener(new JsShareListener(callback)).share(this.mWXSDKInstance.getContext());
        } catch (ShareException e) {
            new JsShareListener(callback).onError(null);
        }
    }

    /**
     * The share itself happens in onThumbnailReady, not here, so nothing is sent until
     * loadThumbnail calls back with the builder it was chained from.
     */
    @JSMethod(uiThread = true)
    public void shareToWeiXin(String title, String description, String url, String thumbUrl, final JSCallback callback) {
        WeChatShare.imageShare().webpageShare().setWebpageUrl(url).setTitle(title).setDescription(description).loadThumbnail(this.mWXSDKInstance.getContext(), thumbUrl, new WeChatShareBuilder.ThumbnailListener() {
            @Override
            public void onThumbnailReady(WeChatShareBuilder weChatShareBuilder, boolean success) {
                // The context is read again when the thumbnail is ready; if it has become null,
                // the callback returns without calling JS at all.
                if (ShareModule.this.mWXSDKInstance.getContext() != null) {
                    if (success) {
                        weChatShareBuilder.setListener(new JsShareListener(callback));
                        try {
                            weChatShareBuilder.share(ShareModule.this.mWXSDKInstance.getContext());
                        } catch (ShareException e) {
                            new JsShareListener(callback).onError(null);
                        }
                    } else {
                        // When the thumbnail fails, nothing is shared and JS is told
                        // onSuccess(null) rather than onError.
                        new JsShareListener(callback).onSuccess(null);
                    }
                }
            }
        });
    }

    /**
     * Same thumbnail-then-share flow as shareToWeiXin. Only the entry point differs:
     * WeChatShare.webpageShare() here and imageShare() there, both followed by the same
     * webpageShare() step.
     */
    @JSMethod(uiThread = true)
    public void shareToWeiXinMoment(String title, String description, String url, String thumbUrl, final JSCallback callback) {
        WeChatShare.webpageShare().webpageShare().setWebpageUrl(url).setTitle(title).setDescription(description).loadThumbnail(this.mWXSDKInstance.getContext(), thumbUrl, new WeChatShareBuilder.ThumbnailListener() {
            @Override
            public void onThumbnailReady(WeChatShareBuilder weChatShareBuilder, boolean success) {
                if (ShareModule.this.mWXSDKInstance.getContext() != null) {
                    if (success) {
                        weChatShareBuilder.setListener(new JsShareListener(callback));
                        try {
                            weChatShareBuilder.share(ShareModule.this.mWXSDKInstance.getContext());
                        } catch (ShareException e) {
                            new JsShareListener(callback).onError(null);
                        }
                    } else {
                        new JsShareListener(callback).onSuccess(null);
                    }
                }
            }
        });
    }

    /**
     * The argument order differs from shareToQQ: imageUrl comes before targetUrl, and arkJson goes
     * in as setArk's third argument where shareToQQ passes null.
     */
    @JSMethod(uiThread = true)
    public void shareArkToQQ(String title, String summary, String imageUrl, String targetUrl, String arkJson, JSCallback callback) {
        try {
            QQShareSdk.factory().textShare().setText(title, summary, targetUrl).setArk(imageUrl, null, arkJson)
                    .setListener(new JsShareListener(callback)).share(this.mWXSDKInstance.getContext());
        } catch (ShareException e) {
            new JsShareListener(callback).onError(null);
        }
    }

    /**
     * imagePath goes straight to setImageUrl; unlike the UGC methods, nothing here checks that the
     * path is non-empty or that the file exists.
     */
    @JSMethod(uiThread = true)
    public void shareImageToQQ(String imagePath, JSCallback callback) {
        try {
            QQShareSdk.factory().imageShare().setImageUrl(imagePath)
                    .setListener(new JsShareListener(callback)).share(this.mWXSDKInstance.getContext());
        } catch (ShareException e) {
            new JsShareListener(callback).onError(null);
        }
    }

    @JSMethod(uiThread = true)
    public void shareImageToQZone(String imagePath, JSCallback callback) {
        try {
            // QZone takes the path through setImages with a null first argument, unlike the
            // setImageUrl call in shareImageToQQ.
            QQShareSdk.qzoneFactory().imageShare().setImages(null, imagePath)
                    .setListener(new JsShareListener(callback)).share(this.mWXSDKInstance.getContext());
        } catch (ShareException e) {
            new JsShareListener(callback).onError(null);
        }
    }

    /**
     * Session and timeline sharing differ only in the WeChatShare entry point: imageShare() here
     * and webpageShare() in shareImageToWXTimeline. Both hand the path to setImagePath.
     */
    @JSMethod(uiThread = true)
    public void shareImageToWXSession(String imagePath, JSCallback callback) {
        try {
            WeChatShare.imageShare().imageShare().setImagePath(imagePath)
                    .setListener(new JsShareListener(callback)).share(this.mWXSDKInstance.getContext());
        } catch (ShareException e) {
            new JsShareListener(callback).onError(null);
        }
    }

    @JSMethod(uiThread = true)
    public void shareImageToWXTimeline(String imagePath, JSCallback callback) {
        try {
            WeChatShare.webpageShare().imageShare().setImagePath(imagePath)
                    .setListener(new JsShareListener(callback)).share(this.mWXSDKInstance.getContext());
        } catch (ShareException e) {
            new JsShareListener(callback).onError(null);
        }
    }

    /**
     * Uses the same null-first argument form as shareImageToQZone, with videoPath as setVideo's
     * second argument.
     */
    @JSMethod(uiThread = true)
    public void shareVideoToQZone(String videoPath, JSCallback callback) {
        try {
            QQShareSdk.qzoneFactory().videoShare().setVideo(null, videoPath)
                    .setListener(new JsShareListener(callback)).share(this.mWXSDKInstance.getContext());
        } catch (ShareException e) {
            new JsShareListener(callback).onError(null);
        }
    }

    /**
     * An empty path or a missing file is reported through onSuccess with a message string, not
     * onError, and only when callback is non-null. In those cases no activity starts and no
     * delayed task is posted.
     */
    @JSMethod(uiThread = true)
    public void shareImageToUGC(final String localImagePath, final JSCallback callback) {
        Logger.debug(this.TAG, 1, "shareImageToUGC, localImagePath=", localImagePath);
        if (TextUtils.isEmpty(localImagePath)) {
            if (callback != null) {
                new JsShareListener(callback).onSuccess("image path empty");
            }
        } else if (!new File(localImagePath).exists()) {
            Logger.error(this.TAG, 1, "shareImageToUGC, image file not exist");
            if (callback != null) {
                new JsShareListener(callback).onSuccess("image file not exist");
            }
        } else {
            // The delayed runnable below uses this captured context, not a later read of
            // mWXSDKInstance.
            final Context context = this.mWXSDKInstance.getContext();
            // First step: bring CmShowActivity up with the clear-top extras naming MainFragment as
            // the specific fragment tag, and tag a WeexPageFragment with the page script URL,
            // before the editor opens on top.
            Intent intent = new Intent(context, CmShowActivity.class);
            intent.setFlags(67108864);
            intent.putExtra("extra_key_clear_top", true);
            intent.putExtra("extra_key_clear_top_is_new", true);
            intent.putExtra("extra_key_clear_top_from_specific_fragment_tag", MainFragment.class.getSimpleName());
            CmShowFragmentInfo.addTaggedFragmentInfo(intent, WeexPageFragment.class, "https://h5.app.example/weex/dist/pages/home_v3/find/index.js");
            JumpUtils.startIntent(context, intent);
            // The editor opens only after a fixed 1000 ms on the main handler; the wait is not
            // tied to CmShowActivity finishing its start.
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    LocalMediaInfo localMediaInfo = new LocalMediaInfo();
                    localMediaInfo.path = localImagePath;
                    localMediaInfo.mMimeType = "image/*";
                    localMediaInfo.orientation = BitmapUtil.getOrientation(localImagePath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decode: decodeFile fills outWidth and outHeight without loading
                    // pixels. If decodeFile throws, mediaWidth and mediaHeight keep
                    // LocalMediaInfo's own values and the editor still opens.
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeFile(localImagePath, options);
                        localMediaInfo.mediaWidth = options.outWidth;
                        localMediaInfo.mediaHeight = options.outHeight;
                    } catch (Throwable t) {
                        Logger.error(ShareModule.this.TAG, 1, "shareVideoToUGC parse exception=", t);
                    }
                    Logger.debug(ShareModule.this.TAG, 1, "shareImageToUGC width=",
                            Integer.valueOf(localMediaInfo.mediaWidth), ", height=", Integer.valueOf(localMediaInfo.mediaHeight),
                            ", orientation=", Integer.valueOf(localMediaInfo.orientation));
                    // CreateWorksActivity receives a one-item list of LocalMediaInfo under
                    // PhotoConst.SELECTED_PATHS. PhotoConst.SOURCE is shareImage here and
                    // shareVideo in shareVideoToUGC.
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(localMediaInfo);
                    intent.putExtra("PhotoConst.SELECTED_PATHS", arrayList);
                    intent.setClass(context, CreateWorksActivity.class);
                    intent.putExtra("PhotoConst.SOURCE", "shareImage");
                    intent.addFlags(603979776);
                    // This launch calls context.startActivity directly, whereas the first intent
                    // went through JumpUtils.startIntent.
                    context.startActivity(intent);
                }
            }, 1000L);
            // JS gets result 0 at once, before the delayed runnable has run, so a failure inside
            // that runnable never reaches the callback.
            new JsShareListener(callback).onResult(0, "");
        }
    }

    /**
     * Same path checks, CmShowActivity step and one-second delay as shareImageToUGC. The delayed
     * step reads duration, width and height from MediaMetadataRetriever instead of BitmapFactory,
     * and sets the mime type to video/mp4.
     */
    @JSMethod(uiThread = true)
    public void shareVideoToUGC(final String localVideoPath, final JSCallback callback) {
        Logger.debug(this.TAG, 1, "shareVideoToUGC, localVideoPath=", localVideoPath);
        if (TextUtils.isEmpty(localVideoPath)) {
            if (callback != null) {
                new JsShareListener(callback).onSuccess("video path empty");
            }
        } else if (!new File(localVideoPath).exists()) {
            Logger.error(this.TAG, 1, "shareVideoToUGC, video file not exist");
            if (callback != null) {
                new JsShareListener(callback).onSuccess("video file not exist");
            }
        } else {
            final Context context = this.mWXSDKInstance.getContext();
            Intent intent = new Intent(context, CmShowActivity.class);
            intent.setFlags(67108864);
            intent.putExtra("extra_key_clear_top", true);
            intent.putExtra("extra_key_clear_top_is_new", true);
            intent.putExtra("extra_key_clear_top_from_specific_fragment_tag", MainFragment.class.getSimpleName());
            CmShowFragmentInfo.addTaggedFragmentInfo(intent, WeexPageFragment.class, "https://h5.app.example/weex/dist/pages/home_v3/find/index.js");
            JumpUtils.startIntent(context, intent);
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        LocalMediaInfo localMediaInfo = new LocalMediaInfo();
                        localMediaInfo.path = localVideoPath;
                        localMediaInfo.mMimeType = "video/mp4";
                        // All three metadata strings are read and the retriever is released before
                        // any parsing, so a parse error below happens after release().
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(localVideoPath);
                        String durationText = mediaMetadataRetriever.extractMetadata(9);
                        String widthText = mediaMetadataRetriever.extractMetadata(18);
                        String heightText = mediaMetadataRetriever.extractMetadata(19);
                        mediaMetadataRetriever.release();
                        Logger.debug(ShareModule.this.TAG, 1, "shareVideoToUGC width=", widthText, ", height=", heightText,
                                ", duration=", durationText);
                        // One try covers all three parses, in order. With duration "12000", width
                        // "abc" and height "720", mDuration becomes 12000, parseInt throws on
                        // width, and height is never set. An empty or null string just skips its
                        // field.
                        try {
                            if (!TextUtils.isEmpty(durationText)) {
                                localMediaInfo.mDuration = Long.parseLong(durationText);
                            }
                            if (!TextUtils.isEmpty(widthText)) {
                                localMediaInfo.mediaWidth = Integer.parseInt(widthText);
                            }
                            if (!TextUtils.isEmpty(heightText)) {
                                localMediaInfo.mediaHeight = Integer.parseInt(heightText);
                            }
                        } catch (Exception e) {
                            Logger.error(ShareModule.this.TAG, 1, "shareVideoToUGC parse exception=", e);
                        }
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(localMediaInfo);
                        intent.putExtra("PhotoConst.SELECTED_PATHS", arrayList);
                        intent.setClass(context, CreateWorksActivity.class);
                        intent.putExtra("PhotoConst.SOURCE", "shareVideo");
                        intent.addFlags(603979776);
                        context.startActivity(intent);
                    } catch (Throwable t) {
                        // The throwable is logged here rather than passed to the UI executor.
                        // Nothing here reports it to JS, which has already been told 0.
                        Logger.error(ShareModule.this.TAG, 1, "shareVideoToUGC exception=", t);
                    }
                }

                // Passes the throwable on unchanged; release() may declare a checked exception.
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            }, 1000L);
            // As in shareImageToUGC, 0 is sent before the delayed step runs.
            new JsShareListener(callback).onResult(0, "");
        }
    }

    /**
     * The result is 0 when postTopicEvent returns true and 1 otherwise, always with an empty
     * message.
     */
    @JSMethod(uiThread = true)
    public void shareVideoToMood(String videoPath, JSCallback callback) {
        new JsShareListener(callback).onResult(FeedsPublishFragment.postTopicEvent(videoPath) ? 0 : 1, "");
    }

    /**
     * Same 0/1 mapping, from postGroupPhotoEvent called with a null second argument.
     */
    @JSMethod(uiThread = true)
    public void shareImageToMood(String imagePath, JSCallback callback) {
        new JsShareListener(callback).onResult(FeedsPublishFragment.postGroupPhotoEvent(imagePath, null) ? 0 : 1, "");
    }
}
