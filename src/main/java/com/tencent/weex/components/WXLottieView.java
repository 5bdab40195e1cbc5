/*
 * Hosts a Lottie animation in a Weex component, inside a RelativeLayout that fills its parent. JS
 * loads the animation JSON either from a resource path or as an inline string. Parsing runs on the
 * shared task executor, and only setComposition is posted back to the main handler. The result
 * reaches JS as a map with "ret" set to "0" or "-1". Playback calls pass straight to the view. The
 * listeners attached in initComponentHostView read the update, start and end callback fields each
 * time an event fires, so JS may register those callbacks before or after playback starts.
 */
package com.tencent.weex.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.weex.js.JsManager;

import java.util.HashMap;
import java.util.Map;

public class WXLottieView extends WXComponent<RelativeLayout> {
    public static final String TAG = "CHSLottieView";

    /**
     * Built in the constructor, before initComponentHostView, because the host view adds this same
     * instance as its only child. Image assets that a composition refers to are looked up in the
     * "lottie_res" asset folder.
     */
    private LottieAnimationView mLottieView;

    private RelativeLayout mContent;

    /**
     * These stay null until JS calls the matching setter, and the listeners skip a null callback.
     * A later setter call replaces the earlier callback.
     */
    private JSCallback mUpdateCallback;
    private JSCallback mStartCallback;
    private JSCallback mEndCallback;

    public WXLottieView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData){
        super(instance, parent, basicComponentData);
        mLottieView = new LottieAnimationView(parent.getContext());

        mLottieView.setImageAssetsFolder("lottie_res");

    }

    @Override
    protected RelativeLayout initComponentHostView(final Context context) {
        mContent = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContent.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams lottieViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContent.addView(mLottieView, lottieViewParams);
        // The listeners are attached to the same view that was just added, so events reach JS only
        // after the host view exists.
        setAnimListener();
        Logger.log(TAG, 2, "initComponentHostView");
        return mContent;
    }

    @JSMethod(uiThread = true)
    public void setJsonWithFile(final String path, final JSCallback callback){
        Logger.log(TAG, 2, "setJsonWithFile " + "path:" + path);

        // Both the resource load and the JSON parse run on the executor. This keeps file I/O and
        // parsing off the UI thread that called this method.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty result is reported as "file not exist". A non-empty string that
                // fails to parse is reported as "json is error".
                String json = JsManager.getInstance().loadResource(path);
                Map<String, String> resultMap;
                if (!TextUtils.isEmpty(json)) {
                    final LottieComposition composition = LottieComposition.Factory.fromJsonSync(json);
                    if (composition == null) {
                        resultMap = new HashMap<>();
                        resultMap.put("ret", "-1");
                        resultMap.put("error", "json is error");
                        // Error results are delivered from the executor thread. Success results
                        // are delivered from the main thread after the composition is set.
                        callback.invoke(resultMap);
                        return;
                    }
                    TaskExecutor.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mLottieView.setComposition(composition);
                            Map<String, String> resultMap = new HashMap<>();
                            resultMap.put("ret", "0");
                            callback.invoke(resultMap);
                        }
                    });
                } else {
                    resultMap = new HashMap<>();
                    resultMap.put("ret", "-1");
                    resultMap.put("error", "file not exist");
                    callback.invoke(resultMap);
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void setJson(final String json, final JSCallback callback){
        // One map is shared by every branch and both nested runnables. Each path writes "ret" once
        // and then invokes the callback.
        final Map<String, String> resultMap = new HashMap<>();

        // The try guards only the synchronous part. The parse itself runs later on the executor,
        // outside this block.
        try {
            if (!TextUtils.isEmpty(json)) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final LottieComposition composition = LottieComposition.Factory.fromJsonSync(json);
                        if (composition == null) {
                            resultMap.put("ret", "-1");
                            resultMap.put("error", "json is error");
                            callback.invoke(resultMap);
                            return;
                        }
                        TaskExecutor.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mLottieView.setComposition(composition);
                                resultMap.put("ret", "0");
                                callback.invoke(resultMap);
                            }
                        });
                    }
                });
            } else {
                resultMap.put("ret", "-1");
                resultMap.put("error", "json is null");
                callback.invoke(resultMap);
            }
        } catch(Exception e){
            resultMap.put("ret", "-1");
            resultMap.put("error", "json is error");
            callback.invoke(resultMap);
        }
    }

    @JSMethod
    public void start(){
        Logger.log(TAG, 2, "start");
        mLottieView.playAnimation();
    }

    @JSMethod
    public void setFrame(int frame) {
        mLottieView.setFrame(frame);
    }

    @JSMethod
    public void getFrame(JSCallback callback) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("frame", mLottieView.getFrame());
        callback.invoke(resultMap);
    }

    /**
     * Restricts playback to the range 0..end and starts it. For example, end 0.5 plays the first
     * half. The range stays in force for later plays until another call changes it.
     */
    @JSMethod
    public void playToProgress(float end) {
        mLottieView.setMinProgress(0);
        mLottieView.setMaxProgress(end);
        mLottieView.playAnimation();
    }

    @JSMethod
    public void playFromProgress(float start){
        // Max is reset to 1 first, so an end left by playToProgress no longer caps the range. For
        // example, start 0.3 then plays from 30% to the end.
        mLottieView.setMaxProgress(1);
        mLottieView.setMinProgress(start);

        mLottieView.playAnimation();
    }

    @JSMethod
    public void setStartProgress(float start){
        mLottieView.setMinProgress(start);
    }

    @JSMethod
    public void setEndProgress(float end){
        mLottieView.setMaxProgress(end);
    }

    @JSMethod
    public void pause(){
        mLottieView.pauseAnimation();
    }

    @JSMethod
    public void resume(){
        mLottieView.resumeAnimation();
    }

    /**
     * Takes no argument and only turns looping on. Nothing in this component turns it off again.
     */
    @JSMethod
    public void setLoop(){
        mLottieView.loop(true);
    }

    @JSMethod
    public void setProgress(float progress) {
        mLottieView.setProgress(progress);
    }

    @JSMethod
    public void getProgress(JSCallback callback){
        // The raw progress value is passed directly, not wrapped in a map as getFrame does.
        callback.invoke(mLottieView.getProgress());
    }

    @JSMethod
    public void getMaxFrame(JSCallback callback){
        callback.invoke(mLottieView.getMaxFrame());
    }

    @JSMethod
    public void setSpeed(float speed) {
        mLottieView.setSpeed(speed);
    }

    /**
     * Only stores the callback. The listeners installed by setAnimListener pick up the new value
     * at the next event.
     */
    @JSMethod(uiThread = true)
    public void setUpdateCallback(JSCallback callback) {
        this.mUpdateCallback = callback;
    }

    @JSMethod(uiThread = true)
    public void setStartCallback(JSCallback callback){
        this.mStartCallback = callback;
    }

    @JSMethod(uiThread = true)
    public void setEndCallback(JSCallback callback){
        this.mEndCallback = callback;
    }

    public void setAnimListener(){
        mLottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only Float animated values are forwarded, and they are passed to JS unchanged.
                if(animation != null && animation.getAnimatedValue() instanceof Float){
                    Float data = (Float) animation.getAnimatedValue();
                    if (mUpdateCallback != null) {
                        // invokeAndKeepAlive lets the same JS callback fire on every frame. A
                        // plain invoke would fire it only once.
                        mUpdateCallback.invokeAndKeepAlive(data);
                    }
                }
            }
        });

        mLottieView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (mStartCallback != null) {
                    mStartCallback.invokeAndKeepAlive(null);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mEndCallback != null) {
                    mEndCallback.invokeAndKeepAlive(null);
                }
            }

            // Cancel and repeat events are not forwarded. Each repeat of a looping animation
            // therefore sends JS no start or end notice.
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

}
