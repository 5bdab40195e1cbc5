/*
 * Records page-load timestamps by name in a map, along with flags and TimingEvent objects. The
 * constructor fills the keys of four key lists with 0. recordTime stores a value only when the key
 * is absent or still 0, so the first nonzero value wins for every key. Example: recordTime("k",
 * 500) then recordTime("k", 800) leaves 500, but recordTime("k", 0) then recordTime("k", 700)
 * gives 700. recordNow uses uptime milliseconds. Flags, by contrast, are overwritten on each
 * setFlag call.
 */
package com.tencent.hybrid.timing;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimeRecorderImpl implements TimeRecorder {
    private static final String[] pageTimeKeys = {"pageClickTime", "webViewActivityOnCreateTime", "createBuilderTime",
            "startLoadUrlTime", "pageStartTime", "pageEndTime", "pageFinishTime"};

    private static final String[] webTimeKeys = {"webPageClickTime", "webActivityCreateTime", "webCreateBuilderTime",
            "webStartLoadUrlTime", "webPageHeadStartTime", "webPageShowTime", "webPageEndTime"};

    private static final String[] layoutTimeKeys = {"pageClickTime", "buildLayoutTime", "initPluginEngineTime",
            "buildWebViewTime", "bindWebViewClientTime", "bindWebChromeClientTime", "initWebViewSettingTime",
            "initWebViewTime", "composeViewTime", "webViewPreInitTime", "webViewGetKeyTime"};

    private static final String[] loadTimeKeys = {"pageClickTime", "webViewActivityOnCreateTime", "buildLayoutTime",
            "initPluginEngineTime", "buildWebViewTime", "bindWebViewClientTime",
            "bindWebChromeClientTime", "initWebViewSettingTime", "webViewGetKeyTime", "startLoadUrlTime",
            "composeViewTime", "pageStartTime", "pageEndTime", "pageFinishTime"};

    private static final String[] x5TimeKeys = {"x5DnsTimeCost", "x5SSLHandshakeTimeCost", "x5ConnectTimeCost",
            "x5ReceiveTimeCost", "x5WebRenderTimeCost"};

    private boolean reported = false;
    private int loadCount = 0;
    /**
     * A copy-on-write list lets events be added while another thread iterates it.
     */
    private final List<TimingEvent> timingEvents = new CopyOnWriteArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();

    protected HashMap<String, Long> timestamps = new HashMap<>();//记录的时间，key为事件，val为手机时间，单位ms
    protected HashMap<String, Boolean> flags = new HashMap<>();//一些布尔变量，标记一些状态

    public TimeRecorderImpl() {
        initTimestamps();
    }

    /**
     * Keys repeated across lists, such as pageClickTime, are simply put again with 0.
     */
    private void initTimestamps() {
        // 初始化属性值
        for (String key : pageTimeKeys) {
            timestamps.put(key, 0L);
        }

        for (String key : webTimeKeys) {
            timestamps.put(key, 0L);
        }

        for (String key : layoutTimeKeys) {
            timestamps.put(key, 0L);
        }

        for (String key : loadTimeKeys) {
            timestamps.put(key, 0L);
        }
    }

    @Override
    public void recordNow(String key) {
        recordTime(key, SystemClock.uptimeMillis());
    }

    @Override
    public void recordTime(String key, long time) {
        if (timestamps.containsKey(key)) {
            // Auto-unboxing; a stored 0 counts as not yet recorded.
            if (timestamps.get(key) == 0) { // 只有没赋值的时候才允许记录
                timestamps.put(key, time);
            }
        } else {
            timestamps.put(key, time);
        }
    }

    @Override
    public void setFlag(String key, boolean flag) {
        // Later calls replace earlier values, unlike timestamps.
        flags.put(key, flag);
    }

    @Override
    public void addEvent(TimingEvent event) {
        timingEvents.add(event);
    }
}
