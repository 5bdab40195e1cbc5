/*
 * Shows a remote image, GIF, APNG or MP4 inside a clipping frame layout as a Weex component. The
 * "src", "loopCount" and "autoPlay" props only store values. The download and view building happen
 * later, in bindData. bindData fetches the file with Glide and picks one ContentView strategy by
 * file content and URL suffix. That strategy builds the child view and handles play, pause and
 * release. The strategies report back through fireLoadEvent and fireFinishEvent, which reach JS as
 * "load" and "finish" events and the optional end callback.
 */
package com.tencent.weex.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.ijkplayer.video.StandardVideoPlayer;
import com.tencent.image.ApngDrawable;
import com.tencent.image.ApngImage;
import com.tencent.kapu.R;
import com.tencent.util.CompatHelper;
import com.tencent.util.GlideOptions;
import com.tencent.view.ClipPathFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * 通用图片显示，支持GIF，PNG，JPEG，WEBP等
 */
public class KPImageView extends WXComponent<ClipPathFrameLayout> {

    private static final String TAG = "KPImageView";

    /**
     * The strategy whose view sits in the host. It stays null until a download has produced a
     * view, and it goes back to null in destroyContent.
     */
    private ContentView mContent;
    private boolean mAutoPlay = true;
    /**
     * Passed unchanged to each strategy's createView. For video, 0 turns on endless looping, and
     * finish events fire only when the value is above 0.
     */
    private int mLoopCount;
    private JSCallback mCallback;
    /**
     * Set once a download has started for the current mSrc, so repeated bindData calls do not
     * download again. setSrc clears it whenever the stored source changes.
     */
    private boolean mBindData;
    private String mSrc;

    /**
     * Callers use it in this order: createView once, then play and pause any number of times, then
     * release once before the view is removed.
     */
    private interface ContentView {
        View createView(ViewGroup container, File file, int loopCount);

        void play();

        void pause();

        void release();
    }

    public KPImageView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public KPImageView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public KPImageView(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public KPImageView(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);

    }

    @Override
    protected ClipPathFrameLayout initComponentHostView(Context context) {
        return new ClipPathFrameLayout(context);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        String oldSrc = mSrc;
        // Stores the value returned by CompatHelper.echo, which may differ from the raw prop. All
        // later comparisons and the download use this stored value.
        mSrc = CompatHelper.echo(src);
        // Compares the old and new stored values, so setting the same source again keeps mBindData
        // and avoids a second download.
        if (!TextUtils.equals(oldSrc, mSrc)) {
            mBindData = false;
        }
        // Logs at level 1 when the stored value differs from the prop. Otherwise it only traces
        // when debug logging is on.
        if (mSrc != null && !mSrc.equals(src)) {
            Logger.log(TAG, 1, "src replaced, src=", src, ", mSrc=", mSrc, ", ", this);
        } else if (Logger.isDebugEnabled()) {
            Logger.log(TAG, 2, "setSrc, src=", src, ", ", this);
        }
    }

    @WXComponentProp(name = "loopCount")
    public void setLoopCount(int loopCount) {
        mLoopCount = loopCount;
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, 2, "setLoopCount, loopCount=", loopCount, ", ", this);
        }
    }

    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(int autoPlay) {
        // Any nonzero value enables autoplay. Default is true; 0 disables it.
        mAutoPlay = (autoPlay != 0);
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, 2, "setAutoPlay, autoPlay=", autoPlay, ", ", this);
        }
    }

    @JSMethod
    public void start() {
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, 2, "start, mContent=", mContent, ", ", this);
        }
        // Before the download finishes there is no content, so the call is dropped. It does not
        // defer playback; only mAutoPlay starts new content.
        if (mContent != null) {
            mContent.play();
        }
    }

    @JSMethod
    public void stop() {
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, 2, "stop, mContent=", mContent, ", ", this);
        }
        if (mContent != null) {
            mContent.pause();
        }
    }

    @JSMethod
    public void setEndCallback(JSCallback callback) {
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, 2, "setEndCallback, mContent=", mContent, ", ", this);
        }
        // Kept for the component's lifetime and may be invoked many times, once per finish.
        mCallback = callback;
    }

    @Override
    public void updateProperties(Map<String, Object> props) {
        super.updateProperties(props);
    }

    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, 2, "bindData, mSrc=", mSrc, ", ", this);
        }
        // An empty or null source clears whatever is shown. It does not reset mBindData.
        if (TextUtils.isEmpty(mSrc)) {
            destroyContent();
        } else if (mBindData == false) {
            mBindData = true;
            // Downloads the raw file to a local File instead of decoding it, because each strategy
            // decodes the file in its own way.
            Glide.with(getHostView()).downloadOnly().load(GlideOptions.glideUrlWithCookie(mSrc)).into(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File file, Transition<? super File> transition) {
                    // The component may have been destroyed while the download ran. Building views
                    // then would attach them to a dead host.
                    if (isDestoryed()) {
                        return;
                    }

                    ContentView contentView = null;
                    try {
                        // APNG is detected from the file's bytes first, because its URL may end in
                        // ".png". Only after that are the ".mp4" and ".gif" suffixes of mSrc
                        // checked, and anything else becomes a static image.
                        if (ApngDrawable.isApng(file)) {
                            contentView = new ApngContent();
                        } else if (mSrc.endsWith(".mp4")) {
                            contentView = new VideoContent();
                        } else if (mSrc.endsWith(".gif")) {
                            contentView = new GifContent();
                        } else {
                            contentView = new ImageContent();
                        }
                    } catch (IOException e) {
                        // isApng can throw an IOException. When it does, contentView stays null
                        // and the current content is left on screen.
                        Logger.log(TAG, 1, e, new Object[0]);
                    }

                    if (Logger.isDebugEnabled()) {
                        Logger.log(TAG, 2, "bindData, content=", contentView, ", mAutoPlay=", mAutoPlay, ", ", KPImageView.this);
                    }
                    if (contentView != null) {
                        View contentViewImpl = contentView.createView(getHostView(), file, mLoopCount);
                        // Old content is released only once the new view exists, so a failed build
                        // keeps the previous image. Removing the old views before addView keeps
                        // the host to a single child.
                        if (contentViewImpl != null) {
                            destroyContent();
                            getHostView().addView(contentViewImpl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            mContent = contentView;
                            // Autoplay starts right after attaching. Otherwise content stays
                            // paused until JS calls start.
                            if (mAutoPlay) {
                                mContent.play();
                            }
                        }
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    Logger.log(TAG, 1, new Object[]{"onLoadFailed: ", mSrc});
                }
            });
        }
    }

    @JSMethod
    @Override
    public void destroy() {
        super.destroy();
        destroyContent();
    }

    /**
     * Fires "load" only if JS registered for it, which avoids sending an event nobody listens to.
     */
    private void fireLoadEvent() {
        if (containsEvent("load")) {
            fireEvent("load");
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "fireLoadEvent, content=", mContent, ", ", this);
            }
        }
    }

    /**
     * Sends the "finish" event when registered, and then also calls the end callback. The callback
     * runs even when no "finish" listener exists.
     */
    private void fireFinishEvent() {
        if (containsEvent("finish")) {
            fireEvent("finish");
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 2, "fireFinishEvent, content=", mContent, ", ", this);
            }
        }
        if (mCallback != null) {
            // invokeAndKeepAlive keeps the callback usable, so later loops or replays can report
            // again.
            mCallback.invokeAndKeepAlive(null);
        }
    }

    /**
     * Releases the strategy before removing views, so the player or drawables stop before
     * detaching. With no content, host children are left untouched.
     */
    private void destroyContent() {
        if (mContent != null) {
            mContent.release();
            mContent = null;
            getHostView().removeAllViews();
        }
    }

    /**
     * Plays a downloaded MP4 in a player with its controls hidden and touches blocked. It counts
     * completions to emulate a finite loopCount.
     */
    private class VideoContent implements ContentView {
        private int loopCount;
        /**
         * Number of completed plays. It is compared against loopCount in onAutoComplete.
         */
        private int currentLoop;
        private StandardVideoPlayer player;
        private View startButton;

        /**
         * Set when the player shows its completion UI. play() uses it to choose between resuming
         * and starting again.
         */
        private boolean completed;

        @Override
        public View createView(ViewGroup container, File file, int loopCount) {
            this.loopCount = loopCount;
            // Every UI-state override hides the start button again, because the player's state
            // changes would otherwise show it over the content.
            player = new StandardVideoPlayer(container.getContext()) {

                @Override
                public void changeUiToNormal() {
                    super.changeUiToNormal();
                    hideStartButton();
                }

                @Override
                protected void changeUiToPreparingShow() {
                    super.changeUiToPreparingShow();
                    hideStartButton();
                }

                @Override
                protected void changeUiToPlayingShow() {
                    super.changeUiToPlayingShow();
                    hideStartButton();
                }

                @Override
                protected void changeUiToCompleteShow() {
                    super.changeUiToCompleteShow();
                    hideStartButton();
                    completed = true;
                }

                @Override
                protected void changeUiToPauseShow() {
                    super.changeUiToPauseShow();
                    hideStartButton();
                }

                @Override
                protected void changeUiToError() {
                    super.changeUiToError();
                    hideStartButton();
                }

                @Override
                protected void changeUiToPlayingBufferingShow() {
                    super.changeUiToPlayingBufferingShow();
                    hideStartButton();
                }

                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    // 屏蔽点击事件
                    return false;
                }
            };
            // Hides the back button and remaining-time display, so only the video frame is
            // visible.
            if (player.getBackButton() != null) {
                player.getBackButton().setVisibility(View.GONE);
            }
            player.setHideLeftTime(true);
            player.setListVideo(true);
            startButton = player.findViewById(R.id.start);

            // The local file URI serves as both the video and the cover image URL.
            String url = Uri.fromFile(file).toString();
            // Native looping is turned on only when loopCount is 0. For a positive count,
            // onAutoComplete restarts playback by hand. onPrepared turns player readiness into the
            // component's "load" event.
            new com.tencent.ijkplayer.builder.VideoOptionsBuilder()
                    .setForcePlay(true)
                    .setChangeCodec(true)
                    .setBufferingEnable(false)
                    .setAccurateSeek(true)
                    .setDelayHighScreen(false)
                    .setSurfaceView(true)
                    .setUrl(url)
                    .setCoverUrl(url)
                    .setShowFullAnimation(false)
                    .setNetCheck(4)
                    .setMute(false)
                    .setLooping(loopCount == 0)
                    .setVideoCallback(new com.tencent.ijkplayer.listener.PlayerCallbackAdapter() {
                        @Override
                        public void onPrepared(String url, Object... objects) {
                            fireLoadEvent();
                        }

                        @Override
                        public void onAutoComplete(String url, Object... objects) {
                            super.onAutoComplete(url, objects);
                            if (Logger.isDebugEnabled()) {
                                Logger.log(TAG, 2, "onAutoComplete, mCurrentLoop=", currentLoop, ", mLoopCount=", VideoContent.this.loopCount, ", ", KPImageView.this);
                            }
                            // Example with loopCount 3: completions 1 and 2 restart playback, and
                            // completion 3 fires finish, so the video plays three times in total.
                            currentLoop++;
                            if (currentLoop < VideoContent.this.loopCount) {
                                player.startPlay();
                            } else if (VideoContent.this.loopCount > 0) {
                                fireFinishEvent();
                            }
                        }
                    })
                    .build(player);
            return player;
        }

        @Override
        public void play() {
            if (player != null) {
                // Acts on the player's numeric state code. State 0 starts playback. State 5
                // resumes if the completed flag is set and starts otherwise. States 6 and 7 clear
                // the flag and start again. Every other state is ignored.
                switch (player.getCurrentState()) {
                    case 0:
                        player.startPlay();
                        break;
                    case 5:
                        if (completed) {
                            player.onVideoResume();
                        } else {
                            player.startPlay();
                        }
                        break;
                    case 6:
                    case 7:
                        completed = false;
                        player.startPlay();
                        break;
                }
            }
        }

        @Override
        public void pause() {
            if (player != null) {
                // Pauses the player in place, so a later play() can continue from the same
                // position.
                player.onVideoPause();
            }
        }

        @Override
        public void release() {
            if (player != null) {
                player.releaseVideo();
            }
        }

        private void hideStartButton() {
            if (startButton != null) {
                startButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Decodes an APNG on a background thread, shows a plain ImageView at once, and swaps the
     * drawable in on the main thread when decoding finishes.
     */
    private class ApngContent implements ContentView {
        private ImageView imageView;
        /**
         * Both fields are volatile because the background and main threads read them. running
         * records play/pause calls made before the drawable exists.
         */
        private volatile ApngDrawable apngDrawable;
        private volatile boolean running;

        @Override
        public View createView(ViewGroup container, final File file, final int loopCount) {
            // Decoding runs on the executor so a large APNG does not block the UI thread. The view
            // is returned immediately and stays empty until the posted runnable runs.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle config = new Bundle();
                        // Passes loopCount to the decoder under "key_loop".
                        config.putInt("key_loop", loopCount);
                        final ApngImage apngImage = new ApngImage(file, true, config);
                        final ApngDrawable apngDrawable = new ApngDrawable(apngImage, getHostView().getResources());
                        // A repeat listener is attached only for a positive loopCount. Endless
                        // animations never report finish.
                        if (loopCount > 0) {
                            apngDrawable.setOnPlayRepeatListener(new ApngDrawable.RepeatListener() {
                                @Override
                                public void onPlayRepeat(int i) {
                                    if (Logger.isDebugEnabled()) {
                                        Logger.log(TAG, 2, "onPlayRepeat, repeatTimes=", i, ", loopCount=", loopCount, ", ", KPImageView.this);
                                    }
                                    // Fires finish exactly once, when the reported repeat count
                                    // equals loopCount. The listener may be called off the main
                                    // thread, so the event is posted to the main handler.
                                    if (i == loopCount) {
                                        TaskExecutor.getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fireFinishEvent();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        // Runs on the main thread, which is required for touching the ImageView.
                        // It applies the latest running flag, so a play() or pause() that came
                        // during decoding still takes effect.
                        TaskExecutor.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                fireLoadEvent();
                                imageView.setImageDrawable(apngDrawable);
                                // The drawable is published to the field only after its state is
                                // set, so play and pause calls before this point only change
                                // running.
                                if (running) {
                                    apngDrawable.start();
                                } else {
                                    apngDrawable.stop();
                                }
                                ApngContent.this.apngDrawable = apngDrawable;
                            }
                        });
                    } catch (Throwable e) {
                        Logger.log(TAG, 1, "load apng error:", e);
                    }
                }
            });

            imageView = new ImageView(container.getContext());
            return imageView;
        }

        @Override
        public void play() {
            // Records the intent first, so a drawable that is still decoding picks it up when it
            // arrives.
            running = true;
            if (apngDrawable != null) {
                apngDrawable.start();
            }
        }

        @Override
        public void pause() {
            running = false;
            if (apngDrawable != null) {
                apngDrawable.stop();
            }
        }

        @Override
        public void release() {
            if (apngDrawable != null) {
                apngDrawable.stop();
            }
            // Detaches the drawable from the view so the view stops referencing it once removed.
            imageView.setImageDrawable(null);
        }

    }

    /**
     * Plays a GIF with a GIF drawable, honoring loopCount and replaying from the start after a
     * finished run.
     */
    private class GifContent implements ContentView {
        private pl.droidsonroids.gif.GifDrawable gifDrawable;
        private GifImageView gifView;
        private boolean finished;

        @Override
        public View createView(ViewGroup container, File file, final int loopCount) {
            mLoopCount = loopCount;
            gifView = new GifImageView(container.getContext());
            gifView.setImageURI(Uri.fromFile(file));
            // The cast depends on GifImageView having decoded the file URI into a GifDrawable
            // during setImageURI.
            gifDrawable = (pl.droidsonroids.gif.GifDrawable) gifView.getDrawable();
            // 0 means endless looping for this drawable, and then no finish event fires.
            gifDrawable.setLoopCount(loopCount);
            pl.droidsonroids.gif.AnimationListener listener = new pl.droidsonroids.gif.AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    finished = true;
                    // finished is set on every completed run. The finish event is fired only for a
                    // positive loopCount.
                    if (loopCount > 0) {
                        fireFinishEvent();
                    }
                }
            };
            gifDrawable.addAnimationListener(listener);

            // Stops the drawable right after setup, so playback waits for play(). Load fires
            // synchronously because decoding has already happened here.
            gifDrawable.stop();
            fireLoadEvent();
            return gifView;
        }

        @Override
        public void play() {
            if (gifDrawable != null && !gifDrawable.isRunning()) {
                // A completed animation is reset rather than started, so it replays from the first
                // frame. The flag is cleared so the next stop-and-start resumes normally.
                if (finished) {
                    finished = false;
                    gifDrawable.reset();
                } else {
                    gifDrawable.start();
                }
            }
        }

        @Override
        public void pause() {
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
        }

        @Override
        public void release() {
            gifDrawable.recycle();
            gifView.setImageDrawable(null);
        }

    }

    /**
     * Shows a static image decoded by Glide, scaled with center-crop to fill the host.
     */
    private class ImageContent implements ContentView {
        private ImageView imageView;

        @Override
        public View createView(ViewGroup container, File file, int loopCount) {
            imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Decoding is asynchronous. "load" fires only once Glide delivers the drawable, just
            // before it is shown.
            Glide.with(getHostView()).load(file).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    fireLoadEvent();
                    imageView.setImageDrawable(resource);
                }
            });
            return imageView;
        }

        /**
         * A static image has nothing to play, so play and pause are no-ops.
         */
        @Override
        public void play() {

        }

        @Override
        public void pause() {

        }

        @Override
        public void release() {
            imageView.setImageDrawable(null);
        }
    }
}
