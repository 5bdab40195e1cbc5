/*
 * Passes database access through to one SQLiteOpenHelper and applies the write-ahead logging
 * setting when the wrapper is made.
 */
package com.tencent.common.db.orm;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps one database's open helper; {@link #walFlag} says whether the file uses write-ahead
 * logging.
 */
public class SqliteHelperWrapper {

    /**
     * Read only in the constructor, so a change affects wrappers built afterwards, not helpers
     * already wrapped.
     */
    public static boolean walFlag = false;

    private final SQLiteOpenHelper helper;

    public SqliteHelperWrapper(SQLiteOpenHelper helper) {
        this.helper = helper;
        helper.setWriteAheadLoggingEnabled(walFlag);
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }
}
