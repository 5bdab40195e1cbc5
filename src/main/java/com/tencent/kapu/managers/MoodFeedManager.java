/*
 * Keeps, for each uid, a cached list of mood feed items. The list is filled from paged server
 * queries, stored in SharedPreferences as Base64 text of a Java-serialized list, and reloaded on a
 * background executor when the manager is built. Instances come from a static map keyed by uid
 * through getInstance and leave it through release. A second list holds this account's freshly
 * published items, which arrive as FeedEvent posts on the EventBus. That list is merged into the
 * first page of each from-begin query until the server returns those items or they are more than
 * 60 seconds old. One lock object guards all instance state, and query callbacks run outside it;
 * static helpers send single WNS requests and keep a sorted banner list.
 */
package com.tencent.kapu.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.event.FeedEvent;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.request.FeedListCommand;
import com.tencent.kapu.feeds.request.PagingResult;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.fragment.MoodSingleFragment;
import com.tencent.kapu.utils.ResultCallback2;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import proto.moments.feeds.AddZanRequest;
import proto.moments.feeds.AddZanResponse;
import proto.moments.feeds.CancelZanRequest;
import proto.moments.feeds.CancelZanResponse;
import proto.moments.feeds.DelFeedRequest;
import proto.moments.feeds.DelFeedResponse;
import proto.feeds.model.FeedPublishResult;
import proto.moments.feeds.HasNewFeedRequest;
import proto.moments.feeds.HasNewFeedResponse;
import proto.moments.feeds.QueryFeedRequest;
import proto.moments.feeds.QueryFeedResponse;

public class MoodFeedManager {

    /**
     * A null or empty uid means the all-feeds view: it picks the storage key and makes matchesUid
     * accept any author.
     */
    private final String uid;
    private final Context context;
    /**
     * SharedPreferences key for the serialized feeds list, fixed at construction.
     */
    private final String feedsKey;
    /**
     * Key under which publishedFeeds is saved and loaded; the constructor picks it from the viewed
     * uid and the logged-in account.
     */
    private final String publishedKey;

    /**
     * Paging token taken from roundParam of the last successful query. While it is empty,
     * fetchFeeds treats any request as a from-begin request.
     */
    private String cursor = "";
    /**
     * Guarded by lock. getFeeds hands out copies, and loadFeeds may replace the whole list
     * reference.
     */
    private List<FeedItem> feeds = new ArrayList<>();
    private String errorMessage = "";
    /**
     * Guards feeds, publishedFeeds, cursor, the paging fields and the error fields; both save
     * tasks also take it while serializing.
     */
    private final Object lock = new Object();
    private long errorCode;
    /**
     * Holds PagingResult.over as received and is reset to false when a query starts from the
     * beginning.
     */
    private boolean hasMore;
    /**
     * Holds PagingResult.total as received and is reset to 0 when a query starts from the
     * beginning.
     */
    private long nextCursor;

    /**
     * Newest-first list of this account's own published items. onFeedEvent inserts at index 0, and
     * mergePublishedItems and removeFeed prune it.
     */
    private List<FeedItem> publishedFeeds = new ArrayList<>();

    static {
        // Runs once when the class is first initialized, before any instance exists.
        MoodSingleFragment.registerEntranceListener();
    }

    /**
     * Handles the reply to one paged query. fromBegin and callback are captured when the request
     * is sent, so each reply is applied in the mode of its own request.
     */
    private class FeedsQueryListener implements FollowCallbacks.Callback<PagingResult<FeedItem>> {

        final boolean fromBegin;
        final FeedsCallback callback;

        public FeedsQueryListener(boolean fromBegin, FeedsCallback callback) {
            this.fromBegin = fromBegin;
            this.callback = callback;
        }

        @Override
        public void onSuccess(PagingResult<FeedItem> result) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, Log.VERBOSE, "query succ=", result);
            }

            // insertPos stays -1 when nothing is inserted, and newElems ends up null when the
            // cached list is kept, which tells the callback there are no new items.
            int insertPos = -1;
            boolean needRefresh = false;
            boolean noMore;
            long total;
            List<FeedItem> newElems;
            List<FeedItem> allElems;
            List<FeedItem> elems = result.itemList;
            synchronized (lock) {
                // Only the first page gets published items merged in. A non-null result.itemList
                // may be changed in place; a null one becomes a new list if any published items
                // remain.
                if (fromBegin) {
                    elems = mergePublishedItems(elems);
                }
                if (elems != null) {
                    if (fromBegin) {
                        // Replace the cached list unless it already starts with exactly the same items
                        boolean needMerge = false;
                        // A cache shorter than the page cannot start with the page, so it is
                        // replaced without comparing; this also keeps feeds.get(i) in range in the
                        // loop below.
                        if (feeds.size() < elems.size()) {
                            needMerge = true;
                        } else {
                            for (int i = 0; i < elems.size(); i++) {
                                if (!elems.get(i).fullEquals(feeds.get(i))) {
                                    needMerge = true;
                                    break;
                                }
                            }
                        }
                        // Example: a cache of 5 items and a page of 3 that differs at index 1
                        // leaves the cache holding exactly the 3 new items, with insertPos 0 and
                        // refresh true.
                        if (needMerge) {
                            feeds.clear();
                            feeds.addAll(0, elems);
                            needRefresh = true;
                            insertPos = 0;
                        } else {
                            // Example: a cache of 30 items whose first 20 match a 20-item page has
                            // items 20 to 29 dropped, so the cache equals the fresh first page;
                            // refresh is true and newElems is null.
                            if (feeds.size() != elems.size()) {
                                feeds.subList(elems.size(), feeds.size()).clear();
                                needRefresh = true;
                            }
                            // Nothing was inserted, so the callback receives no new items.
                            elems = null;
                        }
                    } else {
                        // Later pages are appended. Example: 20 cached items plus a page of 10
                        // gives insertPos 20 and a cache of 30.
                        insertPos = feeds.size();
                        feeds.addAll(insertPos, elems);
                        needRefresh = true;
                    }
                }
                // Any successful reply clears the last error, even when the cache was left
                // unchanged.
                errorCode = 0L;
                errorMessage = "";
                // getFeeds takes the same reentrant lock and returns a copy, so later changes do
                // not alter the list the callback receives; the merged cache is not persisted
                // here, so saveFeeds must be called separately.
                allElems = getFeeds();

                // The paging values are stored even when elems is null. noMore and total are
                // copies taken under the lock so the callback sees values that belong together.
                cursor = result.roundParam;
                hasMore = result.over;
                nextCursor = result.total;
                noMore = hasMore;
                total = nextCursor;
                newElems = elems;
            }
            // Called outside the lock, so the callback may call back into this manager.
            if (callback != null) {
                callback.onFeeds(allElems, insertPos, newElems, needRefresh, noMore, total);
            }
        }

        @Override
        public void onFailure(long jceResultCode, String errorMsg) {
            // On failure the cached feeds and paging state are kept; only the error fields change.
            Logger.error(TAG, 1, "query failed, retCode=", jceResultCode, ", errMsg=", errorMsg);
            boolean hasMore;
            long nextCursor;
            List<FeedItem> allElems;
            synchronized (lock) {
                errorCode = jceResultCode;
                errorMessage = errorMsg;

                hasMore = MoodFeedManager.this.hasMore;
                allElems = MoodFeedManager.this.getFeeds();
                nextCursor = MoodFeedManager.this.nextCursor;
            }
            if (callback != null) {
                // Reports no insert, no new items and no refresh, with paging flags left from the
                // last success.
                callback.onFeeds(allElems, -1, null, false, hasMore, nextCursor);
            }
            // The toast appears only when nothing is cached to show, so a failed reload over
            // existing content stays silent.
            if (allElems.size() == 0) {
                showError(jceResultCode, errorMsg);
            }
        }
    }

    /**
     * Sorts newest first: when r has the later publish time the result is positive, so l is placed
     * after r.
     */
    private static final Comparator<FeedItem> publishTimeComparator = new Comparator<FeedItem>() {

        @Override
        public int compare(FeedItem l, FeedItem r) {
            return (int) (r.mPublishTime - l.mPublishTime);
        }
    };

    /**
     * The keys and the context must be set before refreshFeeds and loadPublishedFeeds, because
     * their background tasks read them. Both loads are asynchronous, so the lists may still be
     * empty when getInstance returns. Keys use the account uid at construction time and do not
     * change if the account changes later.
     */
    private MoodFeedManager(String uid) {
        this.uid = uid;

        if (TextUtils.isEmpty(this.uid)) {
            // The all-feeds cache is keyed by the logged-in account, so different accounts on one
            // device keep separate caches.
            this.feedsKey = "all_feeds_" + AccountManager.getInstance().getUid();
        } else {
            this.feedsKey = "feeds_" + this.uid;
        }

        // Only the all-feeds view and the logged-in user's own profile get a per-account published
        // key.
        if (!TextUtils.isEmpty(this.uid) && !this.uid.equals(AccountManager.getInstance().getUid())) {
            this.publishedKey = "";
        } else {
            this.publishedKey = "publish_feeds_" + AccountManager.getInstance().getUid();
        }

        context = BaseApplication.getContext();
        refreshFeeds(false, null);
        loadPublishedFeeds();
        EventBus.getDefault().register(this);
    }

    /**
     * Created lazily in getInstance and guarded by the class monitor; holds one manager per uid
     * value.
     */
    private static Map<String, MoodFeedManager> instances;

    /**
     * Guarded by synchronizing on the list itself.
     */
    private static final List<Banner> banners = new ArrayList<>();

    /**
     * Volatile, so a change made by setEnabled on any thread is seen by fetchFeeds and checkHasNew
     * without locking.
     */
    private static volatile boolean enabled = true;

    /**
     * allFeeds is a snapshot copy. insertPos is -1 and newFeeds is null when nothing was inserted.
     * noMore carries PagingResult.over and nextCursor carries PagingResult.total.
     */
    public interface FeedsCallback {

        void onFeeds(List<FeedItem> allFeeds, int insertPos, List<FeedItem> newFeeds, boolean refresh,
                     boolean noMore, long nextCursor);
    }

    /**
     * success is false when the request failed, and hasNew is then always false.
     */
    public interface HasNewCallback {

        void onResult(boolean success, boolean hasNew);
    }

    /**
     * On success item may be null with errorCode 0 when the server returned no feed; on failure
     * item is null and errorCode holds the failure code.
     */
    public interface FeedCallback {

        void onFeed(FeedItem item, long errorCode);
    }

    private static final String TAG = "feed_MoodManager";

    /**
     * Returns without calling the callback when logged out, or when disabled and needAck is true;
     * with needAck false the query still runs while disabled. The reply reaches the caller through
     * FeedsQueryListener.
     */
    public void fetchFeeds(boolean fromBegin, int count, boolean needAck, final FeedsCallback callback) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        if (!isEnabled() && needAck) {
            return;
        }

        // Without a cursor there is no next page to continue from, so the request is switched to
        // first-page handling, which includes the merge and the cache replacement.
        if (!fromBegin && "".equals(cursor)) {
            Logger.debug(TAG, Log.VERBOSE, "updateFeeds, force fromBegin=true");
            fromBegin = true;
        }

        final FeedListCommand request;
        // The reset and the read of cursor for the request happen under one lock, so the request
        // never pairs an old cursor with a reset.
        synchronized (lock) {
            if (fromBegin) {
                cursor = "";
                hasMore = false;
                nextCursor = 0L;
            }
            request = new FeedListCommand(uid, cursor, count, needAck);
        }

        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, Log.VERBOSE,
                    "updateFeeds, fromBegin=", fromBegin, ", ack=", needAck, ", uid=", uid);
        }
        request.send(new FeedsQueryListener(fromBegin, callback));
    }

    /**
     * position must lie within 0 to size, or ArrayList.add throws IndexOutOfBoundsException. Here
     * needRefresh only decides whether the cache is persisted.
     */
    public void addFeed(int position, FeedItem feedItem, boolean needRefresh) {
        synchronized (lock) {
            this.feeds.add(position, feedItem);
            if (needRefresh) {
                saveFeeds();
            }
        }
    }

    /**
     * Matching uses FeedItem.equals. A removal from the cache is saved only when needSave is true,
     * but a removal from the published list is always saved.
     */
    public void removeFeed(FeedItem feed, boolean needSave) {
        synchronized (lock) {
            if (feeds.remove(feed)) {
                if (needSave) {
                    saveFeeds();
                }
            }
            if (publishedFeeds.remove(feed)) {
                savePublished();
                if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, Log.VERBOSE, "remove publish item: ", feed);
                }
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    public List<FeedItem> getFeeds() {
        synchronized (lock) {
            return new ArrayList<>(this.feeds);
        }
    }

    /**
     * Read without the lock, so it may not reflect a query whose reply is being applied at the
     * same moment.
     */
    public String getCursor() {
        return this.cursor;
    }

    /**
     * After release, getInstance(uid) builds a fresh manager, and this object no longer receives
     * FeedEvents.
     */
    public void release() {
        synchronized (MoodFeedManager.class) {
            instances.remove(uid);
        }
        EventBus.getDefault().unregister(this);
    }

    public long getErrorCode() {
        synchronized (lock) {
            return errorCode;
        }
    }

    public String getErrorMessage() {
        synchronized (lock) {
            return errorMessage;
        }
    }


    /**
     * ASYNC delivery runs on an EventBus background thread, so the list is changed only under the
     * lock. Only type 1 events with status 0 from a matching author are kept, and contains keeps
     * duplicates out.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFeedEvent(FeedEvent event) {
        if (event == null || event.feed == null) {
            return;
        }

        if (event.type == 1 && event.feed.mStatus == 0L && matchesUid(event.feed.mUserId)) {
            synchronized (lock) {
                if (!publishedFeeds.contains(event.feed)) {
                    publishedFeeds.add(0, event.feed);
                    savePublished();
                    if (Logger.isDebugEnabled()) {
                        Logger.log(TAG, Log.VERBOSE, "add publish item: ", event.feed);
                    }
                }
            }
        }
    }

    /**
     * The all-feeds view matches every uid, null included.
     */
    public boolean matchesUid(String uid) {
        return TextUtils.isEmpty(this.uid) || this.uid.equals(uid);
    }

    // Drops published items older than 60 seconds or already returned by the server, then merges the rest in
    private List<FeedItem> mergePublishedItems(List<FeedItem> elems) {
        boolean changed = false;
        // Publish times are compared in seconds. Example: an item published 61 seconds ago is
        // dropped, while one published 30 seconds ago and absent from the page is kept and merged.
        long now = System.currentTimeMillis() / 1000L;
        Iterator<FeedItem> iter = this.publishedFeeds.iterator();
        while (iter.hasNext()) {
            FeedItem item = iter.next();
            boolean del = now - item.mPublishTime > 60L;
            // Once the server returns an item, the local copy is dropped so the item is not shown
            // twice.
            if (del || elems != null && elems.contains(item)) {
                if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, Log.VERBOSE, "remove publish item: ", item, ", expired=", del);
                }
                iter.remove();
                changed = true;
            }
        }
        if (changed) {
            savePublished();
        }
        // With nothing left to merge, the page is returned unchanged and its server order is kept.
        if (this.publishedFeeds.size() == 0) {
            return elems;
        }
        if (elems == null) {
            elems = new ArrayList<>();
        }
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, Log.VERBOSE, "mergePublishedItems: ", this.publishedFeeds);
        }
        // Published items are put in front and then the whole page is sorted newest first, so they
        // fall among the server items by publish time.
        elems.addAll(0, this.publishedFeeds);
        Collections.sort(elems, publishTimeComparator);
        return elems;
    }

    /**
     * The remove and execute pair runs under the task's monitor, so two callers cannot interleave
     * it.
     */
    private void savePublished() {
        synchronized (savePublishedTask) {
            TaskExecutor.getInstance().remove(savePublishedTask);
            TaskExecutor.getInstance().execute(savePublishedTask);
        }
    }

    /**
     * Serializes the whole list under the lock so it cannot change mid-write. Base64 is used
     * because SharedPreferences stores strings, and commit writes synchronously on the executor
     * thread. An IOException is logged and the write is not retried.
     */
    private Runnable savePublishedTask = new Runnable() {
        @Override
        public void run() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                final ObjectOutputStream oos = new ObjectOutputStream(baos);
                synchronized (lock) {
                    oos.writeObject(publishedFeeds);
                }
                byte[] buffer = baos.toByteArray();
                final String s64 = new String(Base64.encode(buffer, Base64.DEFAULT));
                baos.close();
                oos.close();
                SharedPreferences preferences = context.getSharedPreferences("dynamic_feeds_sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString(publishedKey, s64);
                edit.commit();
            } catch (IOException e) {
                Logger.error(TAG, 1, "savePublishedFeeds failed!!!", e);
            }
        }
    };

    /**
     * Returns without calling the callback when disabled or logged out. It does not touch any
     * instance cache.
     */
    public static void checkHasNew(final HasNewCallback callback) {
        if (!MoodFeedManager.isEnabled() || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, Log.VERBOSE, "hasNewFeed");
        }

        HasNewFeedRequest request = HasNewFeedRequest.newBuilder().setType(1).build();

        WnsRequestSender.getInstance().sendRequest(
                "cmshowar_moments_rd.has_new_feed",
                request, HasNewFeedResponse.newBuilder().build(), new WnsRequestListener<HasNewFeedResponse>() {

                    @Override
                    public void notifyResult(RequestFlags flags, int seqNo, Object reqData, HasNewFeedResponse result) {
                        if (callback != null) {
                            // hasNew is true only when the server field equals 1.
                            callback.onResult(true, result.getHasNew() == 1);
                        }

                        if (Logger.isDebugEnabled()) {
                            Logger.log(TAG, Log.VERBOSE, "hasNewFeed succ, hasNew=", result.getHasNew());
                        }
                    }

                    @Override
                    public void notifyEvent(RequestFlags flags, int seqNo, long errorCode, String errorInfo, Object reqData) {
                        if (callback != null) {
                            callback.onResult(false, false);
                        }
                        Logger.error(TAG, 1, "hasNewFeed failed, retCode=", errorCode);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }

    /**
     * Removes a deleted feed from its author's manager and from the manager stored under the uid
     * "" that getInstance("") creates, asking each to save. Holding the class monitor keeps
     * release and getInstance from changing the map meanwhile.
     */
    private static void removeFromCaches(FeedItem feed) {
        synchronized (MoodFeedManager.class) {
            MoodFeedManager manager = instances.get(feed.mUserId);
            if (manager != null) {
                manager.removeFeed(feed, true);
            }
            manager = instances.get("");
            if (manager != null) {
                manager.removeFeed(feed, true);
            }
        }
    }

    /**
     * Local caches change only after the server confirms the delete. On failure the caches stay as
     * they are and a toast is shown.
     */
    public static void deleteFeed(final FeedItem feedItem, final ResultCallback2 callback) {
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, Log.VERBOSE, "delFeed: ", feedItem);
        }

        DelFeedRequest delRequest = DelFeedRequest.newBuilder().setFeedKey(feedItem.createFeedKey()).build();

        WnsRequestSender.getInstance().sendRequest("cmshowar_moments_op_core.del",
                delRequest, DelFeedResponse.newBuilder().build(),
                new WnsRequestListener<DelFeedResponse>() {

                    @Override
                    public void notifyResult(RequestFlags flags, int seqNo, Object reqData, DelFeedResponse result) {
                        removeFromCaches(feedItem);
                        if (callback != null) {
                            callback.onResult(true);
                        }

                        if (Logger.isDebugEnabled()) {
                            Logger.info(TAG, Log.VERBOSE, "delFeed, succ");
                        }
                    }

                    @Override
                    public void notifyEvent(RequestFlags flags, int seqNo, long errorCode, String errorInfo, Object reqData) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        // reqData is the request object that was sent, cast back here to log its
                        // feed id.
                        DelFeedRequest request = (DelFeedRequest) reqData;
                        Logger.error(TAG, 1, "delFeed failed, retCode=", errorCode, ", feedId=",
                                request.getFeedKey().getFeedId());
                        showError(errorCode, errorInfo);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }

    /**
     * mid is sent only when non-empty. No local item or cache is updated, so the caller must
     * reflect the new like state itself.
     */
    public static void addZan(FeedItem.Key key, int extra, String mid, final ResultCallback2 callback) {
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, Log.VERBOSE, "addZan, ", key);
        }
        FeedPublishResult result = key.toProto();
        AddZanRequest.Builder builder = AddZanRequest.newBuilder().setFeedKey(result).setExtra(extra);
        if (!TextUtils.isEmpty(mid)) {
            builder.setMid(mid);
        }
        WnsRequestSender.getInstance().sendRequest("cmshowar_moments_op_extend.add_zan",
                builder.build(), AddZanResponse.newBuilder().build(),
                new WnsRequestListener<AddZanResponse>() {

                    @Override
                    public void notifyResult(RequestFlags flags, int seqNo, Object reqData, AddZanResponse result) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        if (Logger.isDebugEnabled()) {
                            Logger.info(TAG, Log.VERBOSE, "addZan succ");
                        }
                    }

                    @Override
                    public void notifyEvent(RequestFlags flags, int seqNo, long errorCode, String errorInfo, Object reqData) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        Logger.error(TAG, 1, "addZan failed, retCode=", errorCode);
                        showError(errorCode, errorInfo);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }

    /**
     * Like addZan, this changes no local state; the callback reports only whether the server
     * accepted the request.
     */
    public static void cancelZan(FeedItem.Key key, final ResultCallback2 callback) {
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, Log.VERBOSE, "cancelZan, ", key);
        }

        final FeedPublishResult feedPublishResult = key.toProto();
        CancelZanRequest request = CancelZanRequest.newBuilder().setFeedKey(feedPublishResult).build();
        WnsRequestSender.getInstance().sendRequest("cmshowar_moments_op_extend.cancel_zan", request,
                CancelZanResponse.newBuilder().build(),
                new WnsRequestListener<CancelZanResponse>() {

                    @Override
                    public void notifyResult(RequestFlags flags, int seqNo, Object reqData, CancelZanResponse result) {
                        if (callback != null) {
                            callback.onResult(true);
                        }

                        if (Logger.isDebugEnabled()) {
                            Logger.info(TAG, Log.VERBOSE, "cancelZan succ");
                        }
                    }

                    @Override
                    public void notifyEvent(RequestFlags flags, int seqNo, long errorCode, String errorInfo, Object reqData) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                        Logger.error(TAG, 1, "cancelZan failed, retCode=", errorCode);
                        showError(errorCode, errorInfo);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }

    /**
     * Only the first returned feed is used. A successful reply with no feeds reaches the callback
     * as a null item with code 0.
     */
    public static void queryFeedByKey(FeedItem.Key key, final FeedCallback callback) {
        FeedPublishResult feedPublishResult = key.toProto();
        QueryFeedRequest request = QueryFeedRequest.newBuilder().setFeedKey(feedPublishResult).build();

        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, Log.VERBOSE, "queryFeedByFeedKey, ", key);
        }

        WnsRequestSender.getInstance().sendRequest("cmshowar_moments_rd.qry_feed",
                request, QueryFeedResponse.newBuilder().build(), new WnsRequestListener<QueryFeedResponse>() {
                    @Override
                    public void notifyResult(RequestFlags flags, int seqNo, Object reqData, QueryFeedResponse result) {
                        FeedItem feedItem = null;
                        if (result.getFeedsCount() > 0) {
                            feedItem = new FeedItem(result.getFeeds(0));
                        } else {
                            Logger.error(TAG, 1, "queryFeedByFeedKey onUISuccess count == 0");
                        }
                        if (callback != null) {
                            callback.onFeed(feedItem, 0);
                        }
                        if (Logger.isDebugEnabled()) {
                            Logger.log(TAG, Log.VERBOSE, "queryFeedByFeedKey succ, feedItem=", feedItem);
                        }
                    }

                    @Override
                    public void notifyEvent(RequestFlags flags, int seqNo, long errorCode, String errorInfo, Object reqData) {
                        Logger.error(TAG, 1, "queryFeedByFeedKey onUIFailed" + errorInfo + " retCode:" + errorCode);
                        if (callback != null) {
                            callback.onFeed(null, errorCode);
                        }
                        showError(errorCode, errorInfo);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }

    /**
     * Asks for a single item from the start, with ack off and no cursor, and leaves every
     * instance's paging state alone. A failure is reported only through the callback, without a
     * toast.
     */
    public static void getLastMood(String uid, final FeedCallback callback) {
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, Log.VERBOSE, "getLastMood, uid=", uid);
        }

        final FeedListCommand request = new FeedListCommand(uid, "", 1, false);
        request.send(new FollowCallbacks.Callback<PagingResult<FeedItem>>() {

            @Override
            public void onSuccess(PagingResult<FeedItem> result) {
                FeedItem feedItem = null;
                if (result.itemList != null && result.itemList.size() > 0) {
                    feedItem = result.itemList.get(0);
                }
                if (callback != null) {
                    callback.onFeed(feedItem, 0);
                }
                if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, Log.VERBOSE, "getLastMood, result=", feedItem);
                }
            }

            @Override
            public void onFailure(long retCode, String errorMessage) {
                if (callback != null) {
                    callback.onFeed(null, retCode);
                }
            }
        });
    }

    /**
     * Null and "" are separate keys, since HashMap allows a null key. The constructor runs under
     * the class monitor but only queues its loads, so the lock is not held during disk work.
     */
    public static MoodFeedManager getInstance(String uid) {
        synchronized (MoodFeedManager.class) {
            if (instances == null) {
                instances = new HashMap<>();
            }
            MoodFeedManager moodFeedManager = instances.get(uid);
            if (moodFeedManager == null) {
                moodFeedManager = new MoodFeedManager(uid);
                instances.put(uid, moodFeedManager);
            }
            return moodFeedManager;
        }
    }

    /**
     * Public so callers can persist the cache after success callbacks, which do not save on their
     * own.
     */
    public void saveFeeds() {
        synchronized (saveFeedsTask) {
            TaskExecutor.getInstance().remove(saveFeedsTask);
            TaskExecutor.getInstance().execute(saveFeedsTask);
        }
    }

    /**
     * Same scheme as savePublishedTask, writing the feeds list under feedsKey.
     */
    private Runnable saveFeedsTask = new Runnable() {
        @Override
        public void run() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                final ObjectOutputStream oos = new ObjectOutputStream(baos);
                synchronized (lock) {
                    oos.writeObject(feeds);
                }
                byte[] buffer = baos.toByteArray();
                final String s64 = new String(Base64.encode(buffer, Base64.DEFAULT));
                baos.close();
                oos.close();
                SharedPreferences preferences = context.getSharedPreferences("dynamic_feeds_sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString(feedsKey, s64);
                edit.commit();
            } catch (IOException e) {
                Logger.error(TAG, 1, "saveFeeds failed!!!", e);
            }
        }
    };

    /**
     * fromBegin is passed on as forceUpdate. The callback runs on the executor thread after the
     * load attempt, even when nothing was stored or decoding failed.
     */
    public void refreshFeeds(final boolean fromBegin, final Runnable callback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadFeeds(fromBegin);
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadFeeds(boolean forceUpdate) {
        SharedPreferences sp = context.getSharedPreferences("dynamic_feeds_sp", Context.MODE_PRIVATE);
        String data = sp.getString(feedsKey, "");
        if (!TextUtils.isEmpty(data)) {
            byte[] base64Bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                Object result = ois.readObject();
                bais.close();
                ois.close();

                synchronized (lock) {
                    // Stored data replaces the list reference rather than being merged. With
                    // forceUpdate false it only fills an empty cache, so if a query filled feeds
                    // before this load finished, the stored copy is ignored.
                    if (forceUpdate || feeds.size() == 0) {
                        feeds = (List<FeedItem>) result;
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, 1, "restoreFeeds failed!!!", e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void loadPublishedFeeds() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = context.getSharedPreferences("dynamic_feeds_sp", Context.MODE_PRIVATE);
                String data = sp.getString(publishedKey, "");
                if (!TextUtils.isEmpty(data)) {
                    byte[] base64Bytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
                    ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                    try {
                        ObjectInputStream ois = new ObjectInputStream(bais);
                        Object result = ois.readObject();
                        bais.close();
                        ois.close();
                        synchronized (lock) {
                            if (result != null) {
                                publishedFeeds = (List<FeedItem>) result;
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, 1, "restorePublishedFeeds failed!!!", e);
                    }
                }
            }
        });
    }

    /**
     * A null array keeps the previous banners; otherwise the list is rebuilt from scratch. The
     * sort puts default banners last, and Collections.sort is stable, so the input order is
     * otherwise kept.
     */
    public static void setBanners(JSONArray banners) {
        if (banners == null) {
            return;
        }
        synchronized (MoodFeedManager.banners) {
            MoodFeedManager.banners.clear();
            for (int i = 0; i < banners.length(); i++) {
                JSONObject object = banners.optJSONObject(i);
                MoodFeedManager.banners.add(new Banner(object));
            }
            Collections.sort(MoodFeedManager.banners, new Comparator<Banner>() {
                @Override
                public int compare(Banner lhs, Banner rhs) {
                    if (lhs.isDefault == rhs.isDefault) {
                        return 0;
                    } else if (lhs.isDefault) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
        }
    }

    /**
     * Returns the text of the first banner that is a default or whose inclusive millisecond window
     * contains now, or "" if there is none. Because defaults sort last, a timed banner in its
     * window wins. Example: a window of 1000 to 2000 at now 1500 gives its text; at 2500 the first
     * default is used.
     */
    public static String getBannerText() {
        synchronized (banners) {
            for (int i = 0; i < banners.size(); i++) {
                Banner banner = banners.get(i);
                if (banner.isDefault) {
                    return banner.text;
                }
                long now = System.currentTimeMillis();
                if (banner.showStartTime <= now && now <= banner.showEndTime) {
                    return banner.text;
                }
            }
            return "";
        }
    }

    private static class Banner {

        /**
         * Missing fields take the org.json defaults: empty text, not default, and both times 0.
         */
        public Banner(JSONObject object) {
            this.text = object.optString("text");
            this.isDefault = object.optInt("isDefault") == 1;
            this.showStartTime = object.optLong("showStartTime");
            this.showEndTime = object.optLong("showEndTime");
        }

        public String text;
        public boolean isDefault;
        public long showStartTime;
        public long showEndTime;
    }

    /**
     * Code 519 or an empty message shows the generic network-error string; otherwise the server's
     * message is shown as given.
     */
    private static void showError(long code, String msg) {
        if (code == 519 || TextUtils.isEmpty(msg)) {
            ToastHelper.makeTextResource(BaseApplication.getContext(), 1,
                    R.string.mood_feeds_net_error, Toast.LENGTH_SHORT).showToast();
        } else {
            ToastHelper.makeText(BaseApplication.getContext(), 1,
                    msg, Toast.LENGTH_SHORT).showToast();
        }
    }

    /**
     * While disabled, checkHasNew does nothing, and fetchFeeds skips only requests with needAck
     * set.
     */
    public static void setEnabled(boolean enabled) {
        MoodFeedManager.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

}
