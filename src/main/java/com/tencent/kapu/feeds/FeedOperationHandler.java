/*
 * Turns cell actions (delete, resend, praise, unpraise) into requests through MoodFeedManager or
 * FeedPublisher. It hands each outcome to abstract apply hooks that subclasses implement. The four
 * entry points are final, so the optional listener's onStart and onEnd wrap every operation. When
 * a request is sent, onEnd fires from the async result callback. An mStatus of 1 settles delete
 * and both praise paths locally, without a request.
 */
package com.tencent.kapu.feeds;

import com.tencent.kapu.R;
import com.tencent.kapu.feeds.publish.FeedPublisher;
import com.tencent.kapu.feeds.publish.PublishException;
import com.tencent.kapu.feeds.view.FeedCellLayout;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.utils.ResultCallback2;
import com.tencent.kapu.view.ToastHelper;

/**
 * 对feed上操作(点赞，评论)的统一处理
 */
public abstract class FeedOperationHandler implements FeedCellLayout.CellListener {

    /**
     * Lets a host show and hide progress around each operation.
     */
    public interface OperationListener {
        void onStart();

        void onEnd();
    }

    private OperationListener listener;
    /**
     * Sent only with addZan requests; it stays null unless setUid was called.
     */
    private String uid;

    public FeedOperationHandler() {
    }

    public FeedOperationHandler(OperationListener listener) {
        this.listener = listener;
    }

    public void setOnOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public final void onDelete(FeedCellLayout cell, FeedItem item) {
        onStart();
        // With mStatus 1 no server delete is made and applyDeleted is told it succeeded at once;
        // otherwise success is whatever deleteFeed reports.
        if (item.mStatus == 1) {
            applyDeleted(cell, item, true);
            onEnd();
        } else {
            MoodFeedManager.deleteFeed(item, new ResultCallback2<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    applyDeleted(cell, item, aBoolean);
                    onEnd();
                }
            });
        }
    }

    @Override
    public final void onResend(FeedCellLayout cell, FeedItem item) {
        onStart();
        // An mStatus of 0 is settled at once: applyRetry gets sync true and retry id 0, and
        // nothing is republished.
        if (item.mStatus == 0) {
            applyRetry(cell, item, true, 0);
            onEnd();
            return;
        }

        // If no publisher exists for the item, nothing is republished, but applyRetry still runs
        // with sync false and retry id -1.
        FeedPublisher publisher = FeedPublisher.takePublisherOf(item);
        if (publisher != null) {
            try {
                publisher.publish(true);
            } catch (PublishException e) {
                ToastHelper.makeTextResource(cell.getContext(), 0,
                        R.string.mood_feeds_publishing, 1).showToast();
            }
        }

        applyRetry(cell, item, false, -1);
        onEnd();
    }

    @Override
    public final void onPraiseAdded(FeedCellLayout cell, FeedItem item, int type) {
        onStart();
        // With mStatus 1 no zan request is sent and applyPraiseAdded is given false.
        if (item.mStatus == 1) {
            applyPraiseAdded(cell, item, type, false);
            onEnd();
            return;
        }
        // The item's createKey identifies the feed; type and uid pass to the request unchanged.
        MoodFeedManager.addZan(item.createKey(), type, uid,
                new ResultCallback2<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        applyPraiseAdded(cell, item, type, aBoolean);
                        onEnd();
                    }
                });
    }

    @Override
    public final void onPraiseRemoved(FeedCellLayout cell, FeedItem item) {
        onStart();
        // With mStatus 1 no cancel request is sent and applyPraiseRemoved is given false.
        if (item.mStatus == 1) {
            applyPraiseRemoved(cell, item, false);
            onEnd();
            return;
        }
        MoodFeedManager.cancelZan(item.createKey(), new ResultCallback2<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                applyPraiseRemoved(cell, item, aBoolean);
                onEnd();
            }
        });
    }

    protected abstract void applyDeleted(FeedCellLayout cell, FeedItem item, boolean succ);

    protected abstract void applyPraiseAdded(FeedCellLayout cell, FeedItem item, int type
            , boolean succ);

    protected abstract void applyRetry(FeedCellLayout cell, FeedItem item, boolean sync
            , long retryId);

    protected abstract void applyPraiseRemoved(FeedCellLayout cell, FeedItem item, boolean succ);

    /**
     * Null-checked, so handlers built with the no-arg constructor work without a listener.
     */
    private void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    private void onEnd() {
        if (listener != null) {
            listener.onEnd();
        }
    }
}
