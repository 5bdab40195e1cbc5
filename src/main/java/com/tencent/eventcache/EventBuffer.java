/*
 * Buffers events handed to add in urgentQueue and writes them all to EventUploader.logEvent in one
 * pass, while sendImmediately writes a single event at once. EventHandlerThread calls both from
 * its looper thread.
 */
package com.tencent.eventcache;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.tencent.eventcon.model.Event;
import com.tencent.eventcon.util.Log2;

/**
 * 事件缓存区
 */
public class EventBuffer {

	public static final String TAG = "h";
	public final int TYPE_NORMAL = 1;
	public final int TYPE_URGENT = 2;
	private long lastFlushTime = System.currentTimeMillis();
	private Queue<Event> normalQueue = null;
	private Queue<Event> urgentQueue = null;

	private EventBuffer() {
		normalQueue = new ConcurrentLinkedQueue<Event>();
		urgentQueue = new ConcurrentLinkedQueue<Event>();
	}

	private static class InstanceHolder {
		private static final EventBuffer INSTANCE = new EventBuffer();
	}

	public static EventBuffer getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 入队，超过15条或超时则全部写入
	 * @param event 事件
	 */
	public void add(Event event){
		urgentQueue.offer(event);
		int size = urgentQueue.size();
		Log2.debug(TAG, "log size 2:" + size);
		// Flushes once the queue holds more than 15 events or over 15 seconds have passed since
		// the last flush, so the 16th queued event triggers a write. The time is only checked when
		// an event arrives.
		if(!(size > 15 || isTimeout())){
			Log2.debug(TAG, "go on 2");
			return;
		}
		if(size <= 15){
			Log2.debug(TAG, "overtime ! :" + size);
		}
		while (!urgentQueue.isEmpty()){
			EventUploader.logEvent(urgentQueue.poll());
		}
		lastFlushTime = System.currentTimeMillis();
	}

	/**
	 * 高优先级直接上报
	 */
	public void sendImmediately(Event event){
		EventUploader.logEvent(event);
	}

	private boolean isTimeout() {
		if(System.currentTimeMillis() - lastFlushTime > 15000){//列队超过15秒自动上报
		    return true;
        }
        return false;
	}
}
