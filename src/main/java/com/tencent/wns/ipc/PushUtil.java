/*
 * Handles push intents. For a push batch it drops entries already seen by checking two stored
 * watermarks: push time, kept per uin, and add time, kept per name. It hands the remaining pushes
 * to the listener, and only after they are accepted does it advance both watermarks and ack the
 * server. System pushes, marked by flag bit 0, pass both filters and are left out when the
 * watermarks are computed. Other intent types carry raw push data or a refresh request.
 */
package com.tencent.wns.ipc;

import android.content.Intent;

import com.tencent.wns.client.ClientLog;
import com.tencent.wns.data.PushData;
import com.tencent.wns.data.PushTimePrefs;
import com.tencent.wns.data.store.AddTimeStore;
import com.tencent.wns.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PushUtil {

    public static boolean isSystemPush(PushData push) {
        // Bit 0x1 of the flags marks a system push; a null push counts as not system.
        if (push != null && (push.getFlags() & 0x1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for an empty batch or one holding only system pushes; for example, times 5, 9 and
     * 7 give 9.
     */
    public static long latestPushTime(PushData[] pushes) {
        long time = -1;
        for (PushData push : pushes) {
            if (isSystemPush(push)) {
                continue;
            }
            if (time < push.getTime()) {
                time = push.getTime();
            }
        }
        return time;
    }

    /**
     * Same scan as latestPushTime but over add times, so the result is also -1 when no non-system
     * push is present.
     */
    public static long latestAddTime(PushData[] pushes) {
        long time = -1;
        for (PushData push : pushes) {
            if (isSystemPush(push)) {
                continue;
            }
            if (time < push.getAddTime()) {
                time = push.getAddTime();
            }
        }
        return time;
    }

    public static PushData[] filterByCacheTime(PushData[] pushes, long uin) {
        // push.time > last push time
        long last = PushUtil.loadLastPushTime(uin);
        List<PushData> list = new ArrayList<PushData>();
        for (int i = 0; i < pushes.length; i++) {
            // Keeps system pushes and any push strictly newer than the stored time; with a stored
            // 100, times 100 and 101 keep only 101.
            if (!isSystemPush(pushes[i]) && pushes[i].getTime() <= last) {
                ClientLog.info("PushUtil", "filterByCacheTime push.time =" + pushes[i].getTime() + ",lastTime=" + last);
                continue;
            }
            list.add(pushes[i]);
        }
        return list.toArray(new PushData[0]);

    }

    public static PushData[] filterByAddTime(PushData[] pushes, String name, PushListener listener) {
        long last = AddTimeStore.getInstance().getAddTime(name);
        List<PushData> list = new ArrayList<PushData>();
        for (int i = 0; i < pushes.length; i++) {
            if (!isSystemPush(pushes[i]) && pushes[i].getAddTime() <= last) {
                ClientLog.info("PushUtil", "filterByAddTime push.time =" + pushes[i].getAddTime() + ",lastTime=" + last);
                // Each dropped push reports one message to the listener.
                listener.onMessage("push.filter.addtime", "ret", "0");
                continue;
            }
            list.add(pushes[i]);
        }
        return list.toArray(new PushData[0]);

    }

    public static void updateLastPushTime(long time, long uin) {
        long last = PushUtil.loadLastPushTime(uin);
        // Only moves forward, so an older time never overwrites a newer watermark.
        if (last < time) {
            PushUtil.saveLastPushTime(uin, time);
        }
    }

    public static void updateAddTime(long time, String name) {
        long last = AddTimeStore.getInstance().getAddTime(name);
        if (last < time) {
            AddTimeStore.getInstance().setAddTime(name, time);
        }
    }

    public static void handlePushIntent(PushListener listener, Intent intent) {
        // Ignores a null intent or one carrying another process's action.
        if (intent == null || !PushListener.ACTION.equals(intent.getAction())) {
            Logger.log(4, "PushUtil", "recv unknown intent = " + intent, null);
            return;
        }
        try {
            int type = intent.getIntExtra("push.type", 0);
            if (type == 1) {
                long uin = intent.getLongExtra("uin", 0);
                PushData[] pushes = PushData.fromIntent(intent);
                // Taken before filtering, so the ack covers the whole batch, including pushes
                // dropped as duplicates.
                long pushTime = latestPushTime(pushes);
                // filter by cache time
                int n = pushes.length;
                pushes = filterByCacheTime(pushes, uin);
                Logger.log(4, "PushUtil", "cache filterByCacheTime dupcount = " + n + ", push count=" + (n - pushes.length), null);

                // filter by add time
                n = pushes.length;
                // The add-time key is the uin followed by mainShare, the same key updateAddTime
                // uses below.
                pushes = filterByAddTime(pushes, uin + "mainShare", listener);
                Logger.log(4, "PushUtil", "filterByAddTime push count=" + (n - pushes.length), null);

                boolean ack = listener.onPushes(pushes);
                // Acks when the listener accepted the pushes or filtering left none; a pushTime of
                // -1 skips the ack. Example: three pushes that are all duplicates leave length 0,
                // so the batch is still acked and the server stops resending it.
                if (pushTime > 0 && (ack || pushes.length == 0)) {
                    updateLastPushTime(pushTime, uin);
                    // Uses the filtered pushes; if none remain this yields -1, and updateAddTime
                    // then leaves the stored value unchanged.
                    updateAddTime(latestAddTime(pushes), uin + "mainShare");
                    Logger.log(4, "PushUtil", "acking push time = " + pushTime + ",uin=" + uin, null);
                    listener.getStore().ackPush(pushTime, uin);
                } else {
                    Logger.log(4, "PushUtil", "didn't send ack to wns, ack=" + ack + ",pushes.len=" + pushes.length + ", time = " + pushTime, null);
                }

            } else if (type == 3) {
                // Type 3 carries one string payload with an expired flag, passed straight to the
                // listener.
                boolean expired = intent.getBooleanExtra("push.expired", false);
                String data = intent.getStringExtra("push.data");
                listener.onPushData(data, expired);
            } else if (type == 2) {
                // onrefresh
                listener.onRefresh();
            }
        } catch (Throwable e) {
            // Any failure, including one thrown by a listener callback, is logged at priority 16
            // and swallowed rather than passed to the handler.
            Logger.log(16, "PushUtil", "", e);
        }
    }

    private static long loadLastPushTime(long uin) {
        // A missing key reads as 0, so the first batch for a uin passes any positive push time.
        return PushTimePrefs.getLong("last_push_time" + uin, 0);

    }

    private static void saveLastPushTime(long uin, long time) {
        // The key is the uin appended to a fixed prefix, one watermark per account.
        PushTimePrefs.putLong("last_push_time" + uin, time).commit();
    }

}
