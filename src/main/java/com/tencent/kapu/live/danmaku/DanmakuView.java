/*
 * Runs a polling loop on the main handler: start posts the poll runnable, each poll asks
 * LiveDataManager for danmaku newer than lastTimestamp, and every answer, success or failure,
 * schedules the next poll three seconds later while running is true. onReceived sends gift danmaku
 * to the room controller and appends ordinary ones to the RecyclerView. Danmaku the user sends are
 * shown at once and their ids kept in sentIds so the poll does not show them a second time.
 * release stops the loop by clearing running and removing any pending poll.
 */
package com.tencent.kapu.live.danmaku;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.live.LiveRoomController;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;
import com.tencent.kapu.live.danmaku.message.GiftDanmakuMessage;
import com.tencent.kapu.live.info.GiftOrder;
import com.tencent.kapu.live.info.LiveDataManager;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.utils.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The live room's danmaku list: it polls the room's new danmaku from the live service while the
 * room is open, sends the user's own, and hands gift danmaku to the room for their animations.
 */
public class DanmakuView {
    private static final String TAG = "liveR_DanmakuView";
    /**
     * Milliseconds from one poll's answer to the next poll.
     */
    static final long POLL_INTERVAL = 3000;

    private final RecyclerView listView;
    private final DanmakuAdapter adapter;
    private final LiveRoomController room;
    private LiveRoom liveInfo;
    /**
     * Highest message timestamp seen; each poll asks only for danmaku after it, and the first poll
     * passes 0.
     */
    private long lastTimestamp;
    /** The user's own danmaku, shown when sent: the poll brings them back and they show once. */
    private final Set<String> sentIds = new HashSet<>();
    /**
     * Checked both in the poll and in schedule, so an answer arriving after release schedules
     * nothing more.
     */
    private boolean running;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // A poll posted before any room is set, or one left from before release, ends here
            // without a query.
            if (!running || liveInfo == null) {
                return;
            }
            LiveDataManager.getInstance().queryDanmaku(liveInfo.anchorId, liveInfo.beginTs, lastTimestamp,
                    new ResultCallback<List<DanmakuMessage>>() {
                        @Override
                        public void onSuccess(final List<DanmakuMessage> result) {
                            // The list is touched only on the main handler, whatever thread the
                            // callback runs on.
                            TaskExecutor.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onReceived(result);
                                }
                            });
                            schedule();
                        }

                        @Override
                        public void onFail(long errCode, String errMsg, Throwable error) {
                            Logger.error(TAG, 1, "poll failed ", errCode, " ", errMsg);
                            // Failures keep the loop going too; the next poll asks again from the
                            // same lastTimestamp.
                            schedule();
                        }
                    });
        }
    };

    public DanmakuView(Context context, ViewGroup parent, LiveRoomController room) {
        this.room = room;
        this.listView = parent.findViewById(R.id.live_danmaku_rv);
        this.adapter = new DanmakuAdapter(context, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps the items anchored to the bottom of the list.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
    }

    private void schedule() {
        if (running) {
            // The next poll is queued only while running.
            TaskExecutor.getMainHandler().postDelayed(poll, POLL_INTERVAL);
        }
    }

    public void start(LiveRoom liveInfo) {
        this.liveInfo = liveInfo;
        running = true;
        // Drops any pending poll before posting a new one, so a poll already queued does not run
        // as well.
        TaskExecutor.getMainHandler().removeCallbacks(poll);
        TaskExecutor.getMainHandler().post(poll);
    }

    void onReceived(List<DanmakuMessage> messages) {
        List<DanmakuMessage> shown = new ArrayList<>();
        List<GiftDanmakuMessage> gifts = new ArrayList<>();
        for (DanmakuMessage m : messages) {
            // Moves forward over every message, gifts and hidden ones included, so none is asked
            // for again; e.g. timestamps 5, 9 and 7 leave it at 9.
            lastTimestamp = Math.max(lastTimestamp, m.timestamp);
            // A gift message whose giftInfo failed to parse falls through to the ordinary branch.
            if (m instanceof GiftDanmakuMessage && ((GiftDanmakuMessage) m).giftInfo != null) {
                gifts.add((GiftDanmakuMessage) m);
            } else if (m.show && !sentIds.contains(m.messageId)) {
                shown.add(m);
            }
        }
        if (!shown.isEmpty()) {
            addDanmakuList(shown, false);
        }
        if (!gifts.isEmpty()) {
            room.showGiftMessages(gifts);
        }
    }

    public void sendDanmaku(LiveRoom liveInfo, final DanmakuMessage message) {
        LiveDataManager.getInstance().sendDanmaku(message, new ResultCallback<DanmakuMessage>() {
            @Override
            public void onSuccess(final DanmakuMessage result) {
                TaskExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The id is recorded before showing so the copy the poll brings back is
                        // skipped in onReceived; addNew true scrolls to it.
                        sentIds.add(result.messageId);
                        addDanmakuList(Collections.singletonList(result), true);
                    }
                });
            }

            @Override
            public void onFail(long errCode, String errMsg, Throwable error) {
                Logger.error(TAG, 1, "sendDanmaku failed ", errCode, " ", errMsg);
            }
        });
    }

    public void sendGift(LiveRoom liveInfo, GiftOrder order, ResultCallback<GiftOrder> listener) {
        LiveDataManager.getInstance().sendGift(liveInfo, order, listener);
    }

    /**
     * Appends to the list; the list follows its end for the user's own messages, or when it
     * already showed its end.
     */
    public void addDanmakuList(List<? extends DanmakuMessage> messages, boolean addNew) {
        // Read before adding, since the new items would make the list scrollable downward.
        boolean atEnd = !listView.canScrollVertically(1);
        adapter.addItems(new ArrayList<DanmakuMessage>(messages));
        // A user who scrolled up to read older danmaku is not pulled down by incoming ones, but
        // their own message is always scrolled into view.
        if (addNew || atEnd) {
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void setTopOffset(int offset) {
        // Only the top padding changes; the other three are kept.
        listView.setPadding(listView.getPaddingLeft(), offset, listView.getPaddingRight(), listView.getPaddingBottom());
    }

    /**
     * The keyboard opened or closed: the latest danmaku stay in sight.
     */
    public void onInputChanged() {
        // An empty list has no last position to scroll to.
        if (adapter.getItemCount() > 0) {
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void release() {
        // Cleared first so a poll answer still in flight skips scheduling.
        running = false;
        TaskExecutor.getMainHandler().removeCallbacks(poll);
    }
}
