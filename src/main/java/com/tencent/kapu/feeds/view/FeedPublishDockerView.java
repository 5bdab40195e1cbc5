/*
 * Shows a small banner for the feed publish task announced by FeedPublisherManager, with the
 * task's image and progress, success or failure text. While attached to a window it listens to the
 * manager, and each announced publisher is bound by loading its image with Glide and registering
 * as its observer. Progress updates show the percentage; success or failure shows the final text,
 * then hides the banner and clears the icon after 1.5 seconds. Detaching unregisters from the
 * manager and unbinds the task. The banner starts hidden.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.tencent.kapu.R;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.feeds.publish.FeedPublisher;
import com.tencent.kapu.feeds.publish.FeedPublisherManager;
import com.tencent.util.DisplayUtil;
import com.tencent.view.ClipPathFrameLayout;

public class FeedPublishDockerView extends RelativeLayout{

    private ClipPathFrameLayout iconContainer;
    private ImageView iconView;
    private TextView descView;

    /**
     * The single publisher being observed; bindPublish moves the observer from the old task to the
     * new one so callbacks only come from this one.
     */
    private FeedPublisher publishTask;

    private String processingText;
    private String successText;
    private String failedText;

    public FeedPublishDockerView(Context context) {
        super(context);
        initView();
    }

    public FeedPublishDockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.feeds_publish_docker_frame, this);
        descView = (TextView)findViewById(R.id.feeds_publish_desp);
        iconView = (ImageView) findViewById(R.id.feeds_publish_icon);
        iconContainer = (ClipPathFrameLayout) findViewById(R.id.feeds_publish_icon_container);
        // Corner radius of 10 dp, applied equally to all four corners of the icon clip.
        final int radius = DisplayUtil.dpToPx(getContext(), 10.f);
        iconContainer.setPathProvider(new ClipPathFrameLayout.PathProvider() {
            @Override
            public void buildPath(ClipPathFrameLayout clipPathFrameLayout, Path path) {
                path.addRoundRect(new RectF(0f,0f, clipPathFrameLayout.getWidth(), clipPathFrameLayout.getHeight()),radius,radius, Path.Direction.CW);
            }
        });
        setVisibility(GONE);
        // Used as a format string filled with the integer percent in onStatusChanged.
        processingText = getResources().getString(R.string.feeds_publish_processing);
        successText = getResources().getString(R.string.feeds_publish_succ);
        failedText = getResources().getString(R.string.feeds_publish_failed);
        ViewCompat.setElevation(this, DisplayUtil.dpToPx(getContext(),1.f));

    }

    /**
     * Registered with the manager only between attach and detach; every announced publisher goes
     * through bindPublish.
     */
    private ValueConsumer<FeedPublisher> publishListener = new ValueConsumer<FeedPublisher>() {
        @Override
        public void accept(FeedPublisher publisher) {
            bindPublish(publisher);
        }
    };

    private void bindPublish(FeedPublisher feedPublisher){
        // Rebinding the same instance, including null over null, is a no-op, so the observer is
        // never added twice to one task.
        if(feedPublisher==publishTask){
            return;
        }
        if(this.publishTask!=null){
            this.publishTask.removeObserver(publishCallback);
        }
        if(feedPublisher!=null){
            String url = feedPublisher.getTitle();
            // Binding needs a non-empty title, which is loaded as the icon image URL. With an
            // empty title nothing is bound to the new publisher.
            if(!TextUtils.isEmpty(url)) {
                publishTask = feedPublisher;
                Glide.with(iconView).load(url).into(iconView);
                publishTask.addObserverAndNotify(publishCallback, false);
            }
        }else{
            publishTask = null;
        }
    }

    private FeedPublisher.PublishObserver publishCallback = new FeedPublisher.PublishObserver() {
        @Override
        public void onSucceeded(FeedPublisher publisher, String resultFeedId, long rightCount, String extra, String target) {
            setVisibility(VISIBLE);
            descView.setText(successText);
            // Schedules the hide 1500 ms later; the banner stays visible with the success text
            // until then.
            postDelayed(hideRunnable, 1500);
        }

        @Override
        public void onStatusChanged(FeedPublisher publisher, int percent) {
            // Any progress update makes the banner visible, even after a hide.
            setVisibility(VISIBLE);
            descView.setText(String.format(processingText, percent));
        }

        @Override
        public void onFailed(FeedPublisher publisher, int code, long wrongCount, String errMsg) {
            setVisibility(VISIBLE);
            descView.setText(failedText);
            // Failure follows the same 1500 ms delayed hide as success.
            postDelayed(hideRunnable, 1500);
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            // The icon is cleared so the next bound task does not briefly show the previous image.
            iconView.setImageDrawable(null);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FeedPublisherManager.getInstance().addListener(publishListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FeedPublisherManager.getInstance().removeListener(publishListener);
        // Binding null removes the observer from the current task and clears publishTask, so a
        // detached view gets no more task callbacks.
        bindPublish(null);
    }
}
