/*
 * Schedules Runnables to run now, after a delay, or with a priority.
 */
package com.tencent.hybrid.webview;

public interface TaskPoster {

	void post(Runnable r);

	void postDelayed(Runnable r, int delay);

	void execute(Runnable r, int priority);

}
