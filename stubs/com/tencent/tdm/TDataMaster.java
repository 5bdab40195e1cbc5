/* Stand-in for the TDM data-reporting SDK (not served): events are logged to logcat, nothing is sent. */
package com.tencent.tdm;

import android.util.Log;

import java.util.Map;

public class TDataMaster {
    private static final TDataMaster sInstance = new TDataMaster();

    public static TDataMaster getInstance() {
        return sInstance;
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> eventInfo) {
        Log.i("TDataMaster", srcId + " " + eventName + " " + eventInfo);
    }
}
