/*
 * Keeps one dump registry per activity in a weak map, so an entry disappears once its activity is
 * garbage collected. Callers fetch or create the registry with getInstance, register listeners
 * with addListener, and dump passes the same prefix, writer and arguments to every listener in the
 * order they were added. The map is guarded by locking the map itself, and each listener list by
 * locking its own registry.
 */
package com.tencent.kapu.activity;

import android.app.Activity;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityDumpRegistry {

    /**
     * 每个activity对应的注册器
     */
    private static Map<Activity, ActivityDumpRegistry> instances = new WeakHashMap<>();
    /**
     * 保存listener
     */
    private List<DumpListener> listeners;

    /**
     * 获取activity对应的注册器
     * @param activity 对应的activity
     * @param create true：不存在时创建；false：不创建，找不到则返回null
     * @return 对应的注册器
     */
    public static ActivityDumpRegistry getInstance(Activity activity, boolean create) {
        synchronized (instances) {
            ActivityDumpRegistry registry = instances.get(activity);
            //不存在且允许创建时新建
            if (null == registry && create) {
                registry = new ActivityDumpRegistry();
                instances.put(activity, registry);
            }
            return registry;
        }
    }

    private ActivityDumpRegistry() {
        listeners = new ArrayList<>();
    }

    /**
     * 添加监听
     * @param listener 监听
     */
    public void addListener(DumpListener listener) {
        if (null == listener) {
            return;
        }
        synchronized (this) {
            //查重
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 分发dump给所有监听
     * @param prefix 前缀
     * @param pw 输出
     * @param args 参数
     */
    public void dump(String prefix, PrintWriter pw, String[] args) {
        DumpListener[] lis;
        // 复制一份，回调在锁外执行
        synchronized (this) {
            // Because the callbacks iterate this array rather than the list, a listener that calls
            // addListener during dump does not change what is being iterated; a listener added
            // that way is first called on the next dump.
            lis = listeners.toArray(new DumpListener[listeners.size()]);
        }
        for (int i = 0; i < lis.length; i++) {
            lis[i].dump(prefix, pw, args);
        }
    }

    /**
     * 监听
     */
    public interface DumpListener {
        void dump(String prefix, PrintWriter pw, String[] args);
    }
}
