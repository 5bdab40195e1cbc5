/*
 * Holds one serializable timer window for TimerCenter: an id, start and end times in milliseconds,
 * and a wifi-only flag.
 */
package com.tencent.wns.timer;

import java.io.Serializable;

final class TimerEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	String id;
	long start;
	long end;
	boolean wifiOnly;

	public TimerEntry(String idd, long start, long end, boolean wifiOnly) {
		this.id = idd;
		this.start = start;
		this.end = end;
		this.wifiOnly = wifiOnly;
	}
}
