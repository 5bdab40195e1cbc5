/*
 * Holds one process-wide LogWrapper through a lazily loaded holder class: setLogger replaces it,
 * and getLogger creates one around an error-level Android logger if none was set.
 */
package com.tencent.kapu.logging;

import android.util.Log;

public class LogManager {
    private LogWrapper wrapper;

    public void setLogger(Logger log) {
        wrapper = new LogWrapper(log);
    }

    public LogWrapper getLogger(){
        if(wrapper==null){
            wrapper = new LogWrapper(new AndroidLogger());
        }
        return wrapper;
    }

    public static class LogManagerHolder {
        public static LogManager instance = new LogManager();
    }

    public static LogManager getInstance() {
        return LogManagerHolder.instance;
    }

    public class AndroidLogger implements Logger {
        @Override
        public void log(String tag, String msg, Throwable ex) {
            // The throwable's text is appended directly after msg, and a null ex appends null.
            Log.e(tag, msg + ex);
        }
    }

}
