/*
 * Maps integer group ids to concrete startup tasks, and builds a composite task when several ids
 * must run in sequence.
 */
package com.tencent.kapu.startup;

public class TaskFactory {

    public static final int GROUP_PRE_INIT = 1;
    public static final int GROUP_INIT_WNS = 2;
    public static final int GROUP_INIT_BASE = 3;

    public static final int GROUP_WEEX = 4;
    public static final int GROUP_BACKGROUND = 5;
    public static final int GROUP_X5WEBVIEW = 6;
    public static final int GROUP_EXTRA = 7;

    /**
     * Array order is execution order, not numeric order: ids run as 2, 3, 7, 4, 5, 6.
     */
    public static final int[] MAIN_PROCESS_GROUP = new int[]{GROUP_INIT_WNS,
            GROUP_INIT_BASE,
            GROUP_EXTRA,
            GROUP_WEEX,
            GROUP_BACKGROUND,
            GROUP_X5WEBVIEW};
    public static final int[] WNS_PROCESS_GROUP = new int[]{GROUP_INIT_WNS,
            GROUP_INIT_BASE};

    /**
     * Each call builds a new instance and an unknown id returns null. The id is stored as a
     * one-element taskIds with runSequentially false, so the base doTask will not iterate over it.
     */
    public static Task createTask(int taskId) {
        Task task = null;
        switch (taskId) {
            case GROUP_PRE_INIT:
                task = new PreInitTask();
                break;
            case GROUP_INIT_WNS:
                task = new WnsTask();
                break;
            case GROUP_INIT_BASE:
                task = new OtherProcessTask();
                break;
            case GROUP_WEEX:
                task = new WeexInitTask();
                break;
            case GROUP_X5WEBVIEW:
                task = new WebViewInitTask();
                break;
            case GROUP_BACKGROUND:
                task = new BackgroundInitTask();
                break;
            case GROUP_EXTRA:
                task = new ExtraInitTask();
                break;
        }

        if (null != task) {
            task.runSequentially = false;
            task.taskIds = new int[]{taskId};
        }
        return task;
    }

    /**
     * A null or empty array gives null, and a single id returns that id's own task, which is null
     * for an unknown id. Two or more ids give a plain Task that walks the array itself, e.g.
     * WNS_PROCESS_GROUP yields WnsTask then OtherProcessTask.
     */
    public static Task createTaskGroup(int[] taskIds) {
        Task task = null;
        if (null != taskIds && taskIds.length > 0) {
            if (taskIds.length > 1) {
                task = new Task();
                task.runSequentially = true;
                task.taskIds = taskIds;
            } else {
                task = createTask(taskIds[0]);
            }
        }
        return task;
    }

}
