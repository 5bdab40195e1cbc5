/*
 * Hands out one StorageHelper per database, built lazily from the helper that the subclass returns
 * for dbName. getStorageHelper and close are synchronized, so concurrent first calls share one
 * instance. After close, the next getStorageHelper builds a fresh one.
 */
package com.tencent.common.db.orm;

import com.tencent.common.db.helper.StorageHelper;

/**
 * One database file, named by the owner given to the constructor; subclasses open it in
 * {@link #getHelper(String)} and create or upgrade its tables.
 */
public abstract class AbstractEntityManagerFactory {

    protected final String dbName;
    private StorageHelper storageHelper;

    public AbstractEntityManagerFactory(String dbName) {
        this.dbName = dbName;
    }

    public abstract SqliteHelperWrapper getHelper(String name);

    public synchronized StorageHelper getStorageHelper() {
        if (storageHelper == null) {
            storageHelper = new StorageHelper(getHelper(dbName));
        }
        return storageHelper;
    }

    public synchronized void close() {
        if (storageHelper != null) {
            storageHelper.release();
            storageHelper = null;
        }
        getHelper(dbName).close();
    }
}
