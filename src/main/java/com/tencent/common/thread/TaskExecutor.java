/*
 * Gives one process-wide place to run work. execute uses a cached thread pool for parallel
 * background jobs. post, postDelayed and remove all go through a single lazily started
 * HandlerThread, so those runnables run one at a time in posting order. The main-thread Handler is
 * also created lazily and shared.
 */
package com.tencent.common.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads: a pool for background work, one worker thread for ordered and delayed posts,
 * and the main thread.
 */
public class TaskExecutor {
    /**
     * Double-checked locking: volatile makes sure a thread that sees the instance sees it fully
     * built.
     */
    private static volatile TaskExecutor sInstance;
    private static Handler sMainHandler;

    /**
     * A cached pool grows a thread for each job when none is idle, so there is no queueing limit
     * on execute.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private Handler worker;

    public static TaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (TaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new TaskExecutor();
                }
            }
        }
        return sInstance;
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /**
     * The worker thread starts on first use and is then reused for all posts, so its runnables
     * never run concurrently with each other.
     */
    private synchronized Handler worker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("TaskExecutor-worker");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    public void post(Runnable runnable) {
        worker().post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        worker().postDelayed(runnable, delayMillis);
    }

    /**
     * Removes only pending worker posts of that exact runnable; anything passed to execute or to
     * the main handler is unaffected.
     */
    public void remove(Runnable runnable) {
        worker().removeCallbacks(runnable);
    }

    public void runOnUiThread(Runnable runnable) {
        // Already on the main thread, the runnable runs inline, before this call returns;
        // otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public void postToMainThread(Runnable runnable) {
        // Unlike runOnUiThread, this always queues, so even from the main thread the runnable runs
        // after the current message finishes.
        getMainHandler().post(runnable);
    }
}
