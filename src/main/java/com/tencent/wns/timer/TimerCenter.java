/*
 * Keeps one shared map of named time windows, each with a start, an end and a wifi-only flag, and
 * stores the whole map as one preference string after every change. The single instance loads the
 * map once when it is created. add, remove and removeByPrefix change the map and then call save,
 * which serializes it, encodes the bytes with IpUtil and writes them, or deletes the key when the
 * map is empty. dispatchExpired walks the entries, reports those whose window contains the current
 * time, and drops and reports those already past their end.
 */
package com.tencent.wns.timer;

import android.text.TextUtils;

import com.tencent.base.codec.IpUtil;
import com.tencent.base.util.StreamUtils;
import com.tencent.wns.data.Preferences;
import com.tencent.wns.log.WnsLog;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按id保存带有效时间段的定时项，并持久化到配置中
 */
public class TimerCenter {
	private static TimerCenter instance = new TimerCenter();

	/**
	 * deserialize replaces this map with the stored one only when that map is non-empty.
	 * ConcurrentHashMap lets the loops below remove keys while they iterate.
	 */
	private ConcurrentHashMap<String, TimerEntry> entries;

	private TimerCenter() {
		entries = new ConcurrentHashMap<String, TimerEntry>();
		load();
	}

	public static TimerCenter getInstance() {
		return instance;
	}

	private void load() {
		// When the key is absent the empty default is returned, so a first run starts with an
		// empty map.
		String tss = Preferences.getString("WnsTimerCenter", "");
		if (TextUtils.isEmpty(tss) == false) {
			deserialize(tss);
		}
	}

	private void save() {
		String tss = serialize();
		if (TextUtils.isEmpty(tss) == false) {
			Preferences.putString("WnsTimerCenter", tss).commit();
		} else {
			// Deleting the key when the map is empty stops load from finding old entries after the
			// last one is removed.
			Preferences.remove("WnsTimerCenter").commit();
		}
	}

	private String serialize() {
		if (entries.isEmpty()) {
			return null;
		} else {
			byte[] data;
			try {
				data = StreamUtils.serialize(entries);
				if (null != data) {
					return IpUtil.encode(data);
				}
			} catch (IOException e) {
				WnsLog.logThrowable("WnsTimerCenter", "", e);
			}
		}
		return null;
	}

	private void deserialize(String tss) {
		try {
			byte[] data = IpUtil.decode(tss);
			if (null != data) {
				// A null or empty decoded map leaves the new empty map in place. A read or class
				// error is logged and also leaves it unchanged.
				ConcurrentHashMap<String, TimerEntry> e = (ConcurrentHashMap<String, TimerEntry>) StreamUtils.deserialize(data);
				if (null != e && e.size() > 0) {
					entries = e;
				}
			}
		} catch (OptionalDataException e) {
			WnsLog.logThrowable("WnsTimerCenter", "", e);
		} catch (ClassNotFoundException e) {
			WnsLog.logThrowable("WnsTimerCenter", "", e);
		} catch (IOException e) {
			WnsLog.logThrowable("WnsTimerCenter", "", e);
		}
	}

	/**
	 * Returns -1 for an empty id, for begin not before end, or for an end at or before now.
	 * Otherwise it replaces any entry with the same id and returns 0. A begin in the past is still
	 * accepted, e.g. begin 0 and end now+60000.
	 */
	public synchronized int add(String id, long begin, long end, boolean wifiOnly) {
		if (TextUtils.isEmpty(id)) {
			return -1;
		}
		if (begin >= end) {
			return -1;
		}
		long now = System.currentTimeMillis();
		if (end <= now) {
			return -1;
		}
		TimerEntry e1 = new TimerEntry(id, begin, end, wifiOnly);
		entries.put(id, e1);
		save();
		return 0;
	}

	public synchronized int remove(String id) {
		if (TextUtils.isEmpty(id)) {
			return 0;
		}
		// A trailing asterisk makes the id a prefix match, so "abc*" removes every key starting
		// with "abc" and returns the number removed instead of 0 or -1.
		if (id.endsWith("*")) {
			String preifx = id.substring(0, id.length() - 1);
			return removeByPrefix(preifx);
		}
		TimerEntry e = entries.remove(id);
		if (null != e) {
			save();
		}
		if (null == e) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * An empty prefix removes nothing and returns 0, so remove("*") clears no entries.
	 */
	public synchronized int removeByPrefix(String prefix) {
		if (TextUtils.isEmpty(prefix)) {
			return 0;
		}
		int removed = 0;
		for (String key : entries.keySet()) {
			if (key.startsWith(prefix)) {
				TimerEntry e = entries.remove(key);
				if (null != e) {
					removed++;
				}
			}
		}
		if (removed > 0) {
			save();
		}
		return removed;
	}

	public synchronized int dispatchExpired(ExpireListener el) {
		if (null == el) {
			return -1;
		}
		boolean changed = false;
		int dispatched = 0;
		long now = System.currentTimeMillis();
		for (TimerEntry e : entries.values()) {
			// Both ends are inclusive. With start 1000 and end 2000, now 2000 still reports
			// expired=false, and only at now 2001 is the entry removed and reported with
			// expired=true. Entries whose start is still ahead are skipped and not counted.
			if (now >= e.start && now <= e.end) {
				el.onExpired(e.id, false, e.wifiOnly);
				dispatched++;
			} else if (now > e.end) {
				// The entry is removed before the listener runs, so a listener that calls contains
				// with this id finds it gone.
				entries.remove(e.id);
				el.onExpired(e.id, true, e.wifiOnly);
				changed = true;
				dispatched++;
			} else {
				continue;
			}
		}
		if (changed) {
			save();
		}
		return dispatched;
	}

	public synchronized boolean contains(String id) {
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		if (id.endsWith("*")) {
			String preifx = id.substring(0, id.length() - 1);
			return hasPrefix(preifx);
		} else {
			return hasKey(id);
		}
	}

	private boolean hasPrefix(String preifx) {
		for (String key : entries.keySet()) {
			if (key.startsWith(preifx)) {
				return true;
			}
		}
		return false;
	}

	private boolean hasKey(String id) {
		return entries.containsKey(id);
	}

	public interface ExpireListener {
		/* expired为true时该项已过期并被移除 */
		public void onExpired(String entryId, boolean expired, boolean wifiOnly);
	}
}
