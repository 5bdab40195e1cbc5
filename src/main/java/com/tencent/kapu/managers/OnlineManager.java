/*
 * Keeps the server told that the client is online. start sends one online report and then starts a
 * main-thread tick every 3000 ms. Each tick sends another report once interval has passed since
 * lastReportTime, and the response callback may lengthen interval. stop sends an offline report
 * and cancels the pending tick. Because start removes any queued tick first, calling it twice
 * still leaves one tick loop.
 */
package com.tencent.kapu.managers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.log.Logger;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import online.proto.OnlineProto;

public class OnlineManager {

    protected final int heartbeatMsg = 1;
    protected final int heartbeatDelay = 3000;
    /**
     * Floor for the reporting interval: a server response can only raise interval above this
     * value.
     */
    protected final int defaultInterval = 60 * 1000;

    protected int interval = defaultInterval;
    /**
     * Epoch milliseconds of the last report. reportOffline sets it to zero, so the next tick
     * treats the interval as already elapsed.
     */
    protected long lastReportTime;

    protected interface OnlineManagerHolder {
        OnlineManager instance = new OnlineManager();
    }

    private OnlineManager() {
    }

    public static OnlineManager getInstance() {
        return OnlineManager.OnlineManagerHolder.instance;
    }

    public void start() {
        reportOnline();
        handler.removeMessages(heartbeatMsg);
        handler.sendEmptyMessageDelayed(heartbeatMsg, heartbeatDelay);
    }

    public void stop() {
        reportOffline();
        handler.removeMessages(heartbeatMsg);
    }

    /**
     * Heartbeat ticks go through here, so the tick loop keeps running while logged out and just
     * skips sending.
     */
    public void reportIfLoggedIn() {
        if (AccountManager.getInstance().isReady()) {
            reportOnline();
        }
    }

    protected void reportOnline() {
        Logger.info("OnlineManager", 3, "reportOnline");
        // Stamped before sending rather than on success, so a failed report still waits a full
        // interval before the next try.
        lastReportTime = System.currentTimeMillis();
        OnlineProto.OnlineRequest req = (OnlineProto.OnlineRequest) OnlineProto.OnlineRequest.newBuilder().build();
        WnsRequestSender.getInstance().sendRequest(true, false, "cmshowar_online.hb", req, OnlineProto.OnlineResponse.newBuilder().build(), new WnsRequestListener<OnlineProto.OnlineResponse>() {
            @Override
            public void notifyResult(RequestFlags requestFlags, int requestId, Object requestParams, OnlineProto.OnlineResponse rspObj) {
                Logger.info("OnlineManager", 3, "reportOnline onUISuccess rspObj" + rspObj);
                // Only values above the 60000 ms default are taken. A response of 30000 is ignored
                // and 120000 replaces the interval; a later 90000 would replace it again.
                if (rspObj != null && rspObj.getInterval() > defaultInterval) {
                    interval = rspObj.getInterval();
                }
            }

            @Override
            public void notifyEvent(RequestFlags requestFlags, int requestId, long retCode, String errMsg, Object requestParams) {
                Logger.error("OnlineManager", 1, "reportOnline failure retCode:" + retCode + " errMsg:" + errMsg);
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }

    protected void reportOffline() {
        Logger.info("OnlineManager", 3, "reportOffline");
        lastReportTime = 0;
        OnlineProto.OfflineRequest req = (OnlineProto.OfflineRequest) OnlineProto.OfflineRequest.newBuilder().build();
        WnsRequestSender.getInstance().sendRequest(true, false, "cmshowar_online.leave", req, OnlineProto.OfflineResponse.newBuilder().build(), new WnsRequestListener<OnlineProto.OfflineResponse>() {
            @Override
            public void notifyResult(RequestFlags requestFlags, int requestId, Object requestParams, OnlineProto.OfflineResponse rspObj) {
                Logger.info("OnlineManager", 3, "reportOffline onUISuccess");
            }

            @Override
            public void notifyEvent(RequestFlags requestFlags, int requestId, long retCode, String errMsg, Object requestParams) {
                Logger.error("OnlineManager", 1, "reportOffline failure retCode:" + retCode + " errMsg:" + errMsg);
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == heartbeatMsg) {
                long time = System.currentTimeMillis();
                // A stamp in the future means the system clock moved back. Resetting it to now
                // restarts the elapsed check instead of waiting out the gap.
                if (lastReportTime > time) {
                    lastReportTime = time;
                } else if (time - lastReportTime >= interval) {
                    lastReportTime = time;
                    reportIfLoggedIn();
                }

                // Requeue so exactly one tick stays pending; stop removes it to end the loop.
                handler.removeMessages(heartbeatMsg);
                handler.sendEmptyMessageDelayed(heartbeatMsg, heartbeatDelay);
            }
        }
    };
}
