/*
 * Drives one feed post through three asynchronous stages and reports progress, success or failure
 * to registered PublishObserver instances. publish resets state, marks the publisher in progress
 * and calls the subclass's preProcess. Its value goes to createRequest, and the RequestBuilder
 * that comes back is sent by sendRequest through WnsRequestSender as a create request. Each stage
 * sets a status code that a failure reports as its stage, and observers added later get the
 * current status replayed. Mutable state is guarded by lock, which is the instance itself, and a
 * static weak map pairs a FeedItem with its publisher.
 */
package com.tencent.kapu.feeds.publish;

import android.content.Context;
import android.database.Observable;
import android.os.Looper;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import proto.moments.core.CreateRequest;
import proto.moments.core.CreateResponse;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedPublishResult;

public abstract class FeedPublisher<R> extends Observable {

    /**
     * Wraps a FeedPost.Builder prepared by a subclass; toString must describe the request, because
     * TracedFeedPublisher attaches it to a trace step.
     */
    abstract class RequestBuilder {
        private final FeedPost.Builder builder;

        public RequestBuilder(FeedPost.Builder builder) {
            this.builder = builder;
        }

        public FeedPost build() {
            return (FeedPost) builder.build();
        }

        @Override
        public abstract String toString();
    }

    /**
     * Static, so these three threads are shared by every publisher instance.
     */
    protected static ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Callbacks from the notify methods below are delivered on the main thread; those replayed by
     * addObserverAndNotify run on the registering thread while lock is held.
     */
    public interface PublishObserver {
        void onStatusChanged(FeedPublisher pub, int progress);
        void onSucceeded(FeedPublisher pub, String feedId, long time, String msg, String shareId);
        void onFailed(FeedPublisher pub, int stage, long code, String message);
    }

    /**
     * The raw Observable overrides route to the typed methods, so every registration takes lock
     * and replays status; a receiver of another type throws ClassCastException.
     */
    @Override
    public void registerObserver(Object receiver) {
        addObserver((PublishObserver) receiver);
    }

    @Override
    public void unregisterObserver(Object receiver) {
        removeObserver((PublishObserver) receiver);
    }

    /**
     * Status codes: 0 not started, 1 in progress, 2 preProcess failed, 3 createRequest failed, 4
     * send failed, 5 succeeded. A failure reports this value as its stage.
     */
    protected int status = 0;
    protected int progress;
    protected FeedPublishResult result;
    protected String shareId;
    /**
     * Set by subclasses through setError before they hand null to a callback, so stage 2 and 3
     * failures report them; stage 4 overwrites them with the server's values.
     */
    protected long errorCode;
    protected String errorMessage;
    private int state;
    private boolean publishToSquare;
    private final Object lock;

    /**
     * Weak keys let an entry disappear once its FeedItem is no longer strongly reachable, and the
     * synchronized wrapper lets the static map be used from any thread. Lookups use FeedItem's
     * equals and hashCode.
     */
    private static Map<FeedItem, FeedPublisher> publishersByItem =
            Collections.synchronizedMap(new WeakHashMap<FeedItem, FeedPublisher>());

    public FeedPublisher(Context context) {
        // Keeping only the application context stops the publisher from holding the caller's
        // Activity or other short-lived context.
        appContext = context.getApplicationContext();
        // Because the instance is the lock, synchronized methods such as getStatistics share this
        // monitor.
        lock = this;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setPublishToSquare(boolean isPublishToSquare) {
        publishToSquare = isPublishToSquare;
    }

    public boolean isPublishToSquare() {
        return publishToSquare;
    }

    protected abstract FeedItem createFeedItem();

    public abstract String getTitle();

    private final Context appContext;

    /**
     * The implementation must call the consumer: null fails the attempt with stage 2, and any
     * other value is passed on to createRequest.
     */
    protected abstract void preProcess(ValueConsumer<R> r);
    /**
     * Likewise must call back: null fails with stage 3, and a builder is sent while lock is held.
     */
    protected abstract void createRequest(R r, ValueConsumer<RequestBuilder> callback);

    protected Context getAppContext() {
        return appContext;
    }


    private com.tencent.kapu.feeds.AvatarFetcher statistics;

    /**
     * Lazily creates one AvatarFetcher per publisher, synchronized on this, which is the same
     * monitor as lock.
     */
    protected
    synchronized
    com.tencent.kapu.feeds.AvatarFetcher getStatistics() {
        if (statistics == null) {
            statistics = new com.tencent.kapu.feeds.AvatarFetcher();
        }
        return statistics;
    }

    protected abstract int getType();

    public JSONObject toJson(Object extra) throws JSONException {
        // getFeedItem runs createFeedItem under lock and builds the key from that item. The two
        // added fields encode square publishing as 1 or 0 and the subclass's type.
        JSONObject json = getFeedItem().createKey().toJson(null);
        json.put("publish_to_square", isPublishToSquare() ? 1 : 0);
        json.put("type", getType());
        return json;
    }

    private PublishObserver[] getObserversArray() {
        PublishObserver[] observers = null;
        synchronized (lock) {
            // Copying under lock lets the notify loops iterate a snapshot, so an observer that
            // removes itself during a callback cannot disturb the iteration.
            // FeedPublisherManager's listener does exactly that.
            observers = (PublishObserver[]) mObservers.toArray(new PublishObserver[mObservers.size()]);
        }
        return observers;
    }

    private void notifyFinished(final String feedId, final long time, final String msg,
                                final String shareIdM) {
        final PublishObserver[] observers = getObserversArray();
        Runnable notifier = new Runnable() {
            @Override
            public void run() {
                for (PublishObserver observer : observers) {
                    observer.onSucceeded(FeedPublisher.this, feedId, time, msg, shareIdM);
                }
            }
        };
        // Runs inline on the main thread; from any other thread it hands the work to
        // TaskExecutor's runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifier.run();
        } else {
            TaskExecutor.getInstance().runOnUiThread(notifier);
        }
    }

    protected void setProgress(final int progress) {
        // Values outside 0..100 are dropped silently. An unchanged value returns early, so
        // setProgress(40) called twice notifies only once.
        if (progress >= 0 && progress <= 100) {
            synchronized (lock) {
                if (this.progress == progress) {
                    return;
                }
                this.progress = progress;
            }
            // Notification happens outside the lock, and the notifier captures the parameter
            // rather than the field, so a later update cannot change what it reports.
            final PublishObserver[] observers = getObserversArray();
            Runnable notifier = new Runnable() {
                @Override
                public void run() {
                    for (PublishObserver observer : observers) {
                        observer.onStatusChanged(FeedPublisher.this, progress);
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifier.run();
            } else {
                TaskExecutor.getInstance().runOnUiThread(notifier);
            }
        }
    }

    private void notifyFailed(final int stages, final long code, final String msg) {
        // Same dispatch as notifyFinished; stages is the status code 2, 3 or 4 at the moment of
        // failure.
        final PublishObserver[] observers = getObserversArray();
        Runnable notifier = new Runnable() {
            @Override
            public void run() {
                for (PublishObserver observer : observers) {
                    observer.onFailed(FeedPublisher.this, stages, code, msg);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifier.run();
        } else {
            TaskExecutor.getInstance().runOnUiThread(notifier);
        }

    }

    public void addObserver(PublishObserver observer) {
        addObserverAndNotify(observer, true);
    }

    /**
     * Registration and replay happen in one hold of lock, so no status change can slip between
     * them. Passing notify false skips the replay, as FeedPublisherManager.start does. Android's
     * Observable throws if the observer is null or already registered.
     */
    public void addObserverAndNotify(PublishObserver observer, boolean notify) {
        synchronized (lock) {
            super.registerObserver(observer);
            if (notify) {
                // 1: in progress, 5: succeeded, 0: not started, others: failed at that stage
                if (status == 1) {
                    observer.onStatusChanged(this, progress);
                } else
                if (status == 5) {
                    // result is set together with status 5 in the success handler, so it is
                    // non-null here.
                    observer.onSucceeded(this,
                            result.getFeedId(),
                            result.getCtime(),
                            result.getMessage(),
                            shareId);
                } else
                if (status != 0) {
                    // Statuses 2 to 4 replay as a failure at that stage with the stored error.
                    observer.onFailed(
                            this,
                            status,
                            errorCode,
                            errorMessage);
                }
            }
        }
    }

    /**
     * Observable throws IllegalStateException for an observer that is not registered, so removing
     * the same observer twice fails.
     */
    public void removeObserver(PublishObserver observer) {
        synchronized (lock) {
            super.unregisterObserver(observer);
        }
    }

    @Override
    public void unregisterAll() {
        synchronized (lock) {
            super.unregisterAll();
        }
    }

    /**
     * PublishException comes only from FeedPublisherManager.start, when another publisher is
     * active; with start false the manager is bypassed.
     */
    public void publish(boolean start) throws PublishException {
        // if publish is already running or has succeeded, just ignore this call!
        synchronized (lock) {
            // A failed publisher (status 2 to 4) passes this check and can be published again.
            if (status == 1 || status == 5) {
                return;
            }
        }
        // Runs before resetState, so if the manager rejects this publisher, the previous status
        // and error stay intact.
        if (start) {
            FeedPublisherManager.getInstance().start(this);
        }

        synchronized (lock) {
            // Clears the previous attempt's progress, result and error, then lets subclasses reset
            // through onReset.
            resetState();
            status = 1;
        }

        setProgress(0);

        preProcess(new ValueConsumer<R>() {
            @Override
            public void accept(R object) {
                // A null result from preProcess ends the attempt with stage 2, reporting whatever
                // error setError stored.
                if (object == null) {
                    synchronized (lock) {
                        // pre process failed!
                        status = 2;
                        notifyFailed(status, errorCode, errorMessage);
                    }
                } else {
                    Logger.info("FeedPublisher", 1,
                            "preProcess succeed");
                    createRequest(object, new ValueConsumer<RequestBuilder>() {
                        @Override
                        public void accept(RequestBuilder builder) {
                            if (builder == null) {
                                synchronized (lock) {
                                    // create request failed!
                                    status = 3;
                                    notifyFailed(status, errorCode, errorMessage);
                                }
                            } else {
                                // The response handlers also take lock, so their status updates
                                // are serialized with this send.
                                synchronized (lock) {
                                    sendRequest(builder);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    protected void setError(long code, String msg) {
        synchronized (lock) {
            errorCode = code;
            errorMessage = msg;
        }
    }

    protected void sendRequest(RequestBuilder builder) {
        FeedPost post = builder.build();
        if (Logger.isDebugEnabled()) {
            Logger.debug("FeedPublisher", 2, "sendRequest, type=", post.getContentType());
        }
        // Sets op type 1 and the square flag (1 or 0); the post itself comes from the subclass's
        // builder.
        CreateRequest request = (CreateRequest) CreateRequest.newBuilder()
                .setOpType(1)
                .setPost(post)
                .setPublishToSquare(isPublishToSquare() ? 1 : 0)
                .build();

        WnsRequestSender.getInstance().sendRequest(false,
                "cmshowar_moments_op_core.create",
                request,
                CreateResponse.newBuilder().build(),
                new WnsRequestListener<CreateResponse>() {

                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int cmdType,
                                             Object extra, CreateResponse response) {

                        Logger.info("FeedPublisher", 1,
                                "feed publish succeed!!!");

                        final String shareIdM = response.getShareId();
                        final FeedPublishResult result = response.getResult();

                        synchronized (lock) {
                            // Setting status 5 makes later publish calls return at once and makes
                            // new observers get the success replayed.
                            status = 5;
                            progress = 100;
                            FeedPublisher.this.result = result;
                            FeedPublisher.this.shareId = shareIdM;
                            setProgress(progress);
                            notifyFinished(result.getFeedId(), result.getCtime(), result.getMessage(), shareId);
                        }
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }

                    // Failure handler: sets stage 4, and the server's code and message replace any
                    // earlier error.
                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int timeout,
                                            long retCode, String errMsg, Object extra) {
                        Logger.error("FeedPublisher", 1,
                                "[onUIFailed], retCode:" + retCode + ",errMsg:" + errMsg);

                        synchronized (lock) {
                            status = 4;
                            FeedPublisher.this.errorCode = retCode;
                            FeedPublisher.this.errorMessage = errMsg;
                            notifyFailed(status, retCode, errMsg);
                        }
                    }
                });
    }


    public FeedItem getFeedItem() {
        FeedItem feedItem;
        synchronized (lock) {
            // Runs under lock so subclasses read their fields consistently with the other state
            // changes.
            feedItem = createFeedItem();
        }
        return feedItem;
    }

    /**
     * Called only under lock from publish; errorMessage resets to an empty string, not null.
     */
    private void resetState() {
        progress = 0;
        result = null;
        shareId = null;
        errorCode = 0;
        errorMessage = "";
        onReset();
    }

    /**
     * Hook for subclasses to clear their own per-attempt state; it runs while lock is held.
     */
    protected void onReset() {

    }

    public static void bindToItem(FeedItem item, FeedPublisher publisher) {
        // Replaces any publisher already bound to an equal item.
        publishersByItem.put(item, publisher);
    }

    public static FeedPublisher takePublisherOf(FeedItem item) {
        // Removing while returning means a second call for the same item returns null.
        return publishersByItem.remove(item);
    }
}
