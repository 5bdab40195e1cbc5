/*
 * Runs a Looper thread whose Handler dispatches message codes 1001 to 1004 to the uploader or the
 * event buffer, so writes happen off the caller's thread. The static handler is shared across
 * instances and stays null until run assigns it.
 */
package com.tencent.eventcache;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.eventcon.model.Event;
import com.tencent.eventcon.util.Log2;

/**
 * 事件处理线程
 */
public class EventHandlerThread extends Thread {
	private static volatile Handler handler;

	@Override
	@SuppressLint("HandlerLeak")
	public void run() {
		boolean prepared = Looper.myLooper() == null;
		if (prepared) {
			Looper.prepare();
		}

		Log2.debug("EventThread", "init handle");
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001: // 写入事件
					EventUploader.logEvent((Event) msg.obj);
					break;
				case 1002: // 上传日志文件
					EventUploader.uploadLogFiles(LogConfig.getLogPath());
					break;
				case 1003: // 缓存事件
					EventBuffer.getInstance().add((Event) msg.obj);
					break;
				case 1004: // 立即处理的事件
					EventBuffer.getInstance().sendImmediately((Event) msg.obj);
					break;
				default:
					Log2.error("EventThread", "can't accept msg.what: " + msg.what);
					break;
				}
			}
		};

		if (prepared) {
			Looper.loop();
		}
	}

	public static boolean sendMessage(Message msg) {
		// Returns false while no thread has created the handler yet, so callers can fall back to
		// writing directly.
		return handler != null && handler.sendMessage(msg);
	}
}
