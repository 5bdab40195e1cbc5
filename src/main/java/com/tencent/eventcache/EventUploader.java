/*
 * Writes events to log files through EventLogger and uploads finished log files via EventReporter,
 * deleting them after a successful upload. EventHandlerThread and EventBuffer call logEvent, and
 * message 1002 triggers uploadLogFiles with LogConfig's log path.
 */
package com.tencent.eventcache;

import java.io.File;
import java.io.FileFilter;

import com.tencent.b.eventlog.EventLogger;
import com.tencent.eventcon.model.Event;
import com.tencent.eventcon.util.Log2;
import com.tencent.util.net.NetworkUtil;
import com.tencent.eventcon.util.TimeUtil;
import com.tencent.b.report.EventReporter;
import com.tencent.b.report.Uploader;

/**
 * 日志入口类
 * 
 * <ul>
 * <li>写入日志文件</li>
 * <li>上传到Athena后台</li>
 * <li>上传成功后，删除文件</li>
 * </ul>
 */
public class EventUploader {

    /**
     * 日志落地
     * 
     * @param event 事件
     * @return 是否写入成功
     */
    public static boolean logEvent(Event event) {
        if (event == null || event.getFile() == null) {
            Log2.debug("EventController", "event is empty");
            return false;
        }

        Log2.debug("EventController", "to log file:" + event.getFile().toString());
        // Only the event's file string is queued; the return value is what EventLogger.enqueue
        // reports.
        return (event != null && EventLogger.getInstance().enqueue(event.getFile().toString()));
    }

    /**
     * 非实时上报日志文件
     */
    public static boolean uploadLogFiles(String logPath) {
        // 没有网络的情况下，如果是实时模式，则直接返回
        if (!NetworkUtil.isNetworkAvailable() && CacheConfig.isRealtimeEnabled()) {
            // With no network and realtime mode on, nothing is attempted; with realtime off, the
            // upload is still tried.
            return false;
        }

        if (!CacheConfig.isUploadEnabled()) {
            return false;
        }

        // 日志目录
        File dir = new File(logPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return false;
        }

        // 获取需要上传的文件列表
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                int hour = EventLogger.getInstance().parseEventHour(name);

				// A file qualifies only if it ends in .log, is non-empty, and the hour parsed from
				// its name is positive and no later than TimeUtil.getHourOffset for minus the log
				// level (1 by default).
				return name.endsWith(".log")
						&& pathname.length() > 0
						&& hour > 0
						&& hour <= TimeUtil.getHourOffset(-CacheConfig
								.getLogLevel());
            }
        });

        if (files == null || files.length <= 0) {
            return false;
        }

        // 记录上传的文件的绝对路径，用于上传成功后删除这些文件
        final String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }

        // 上传到后台
        EventReporter.getInstance().reportFiles(paths, new Uploader.UploadCallback() {
            @Override
            public void onSuccess() {
                for (String path : paths) {
                    (new File(path)).delete();
                }
            }

            @Override
            public void onFailure(long timeUse, int code, String msg, String detail) {
                // On failure the files stay on disk and can be picked up again by a later call.
                Log2.error("EventController", "upload fail: uploadtime：" + timeUse + "，error_code：" + code + "，error_msg：" + msg);
            }
        });

        // True means an upload was started, not that it succeeded.
        return true;
    }


}
