/*
 * Base unit of the startup pipeline: run delegates to runTask, which wraps doTask with error
 * logging and an optional result message. doTask does nothing for a single task, while for a group
 * it creates and runs each listed id in order; subclasses override doTask with their own work.
 */
package com.tencent.kapu.startup;

import android.os.Handler;

import com.tencent.common.log.Logger;

public class Task implements Runnable {
    public final String taskName = getClass().getSimpleName();

    public int[] taskIds;
    public boolean runSequentially;
    private Handler handler;
    private int messageWhat;

    @Override
    public void run() {
        runTask();
    }

    /**
     * Any throwable from doTask is logged and becomes a false result. When a handler is set, the
     * thread runs at maximum priority during the task, the result is sent as the message object
     * under messageWhat, and the old priority is restored afterwards.
     */
    protected final boolean runTask() {
        Thread curThread;
        int curPriority;

        if (null != handler) {
            curThread = Thread.currentThread();
            curPriority = curThread.getPriority();
            curThread.setPriority(Thread.MAX_PRIORITY);
        } else {
            curThread = null;
            curPriority = Thread.NORM_PRIORITY;
        }

        boolean ok = false;
        try {
            ok = doTask();
        } catch (Throwable e) {
            Logger.exception("TaskFactory", 1, "", e);
        }

        if (null != handler) {
            handler.obtainMessage(messageWhat, ok).sendToTarget();
            curThread.setPriority(curPriority);
        }
        return ok;
    }

    protected boolean doTask() {
        boolean ok = true;
        // Children run through doTask directly, not runTask; ids with no task are skipped and
        // count as success. A child that throws or returns false makes the group false, but later
        // children still run: for ids {2, 99, 3} with task 3 failing, 99 is skipped and the result
        // is false.
        if (this.runSequentially) {
            for (int taskId : this.taskIds) {
                Task task = TaskFactory.createTask(taskId);
                if (null != task) {
                    boolean taskOk = false;
                    try {
                        taskOk = task.doTask();
                    } catch (Throwable e) {
                        Logger.log("TaskFactory", 1, "doTask error:" + e);
                    }
                    if (!taskOk && ok) {
                        ok = false;
                    }
                }
            }
        }
        return ok;
    }

}
