/*
 * Counts open schema upgrades under one lock so that writers can block on them. Each beginUpgrade
 * must be matched by an endUpgrade, since awaitUpgrade waits until the count is back to zero and
 * endUpgrade's notifyAll is what wakes it.
 */
package com.tencent.common.db.orm;

/**
 * Marks a schema upgrade in progress; entity writes wait until it has ended.
 */
public final class DbTransactionHelper {

    private static final Object LOCK = new Object();
    private static int upgrading;

    private DbTransactionHelper() {
    }

    public static void beginUpgrade() {
        synchronized (LOCK) {
            upgrading++;
        }
    }

    public static void endUpgrade() {
        synchronized (LOCK) {
            upgrading--;
            LOCK.notifyAll();
        }
    }

    public static boolean isUpgrading() {
        synchronized (LOCK) {
            return upgrading > 0;
        }
    }

    public static void awaitUpgrade() {
        synchronized (LOCK) {
            while (upgrading > 0) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
