/*
 * Stand-in for WCDB's DatabaseErrorHandler (the maker's database library, not used here): the
 * HMS database runs on Android's SQLite, which calls no such handler.
 */
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase db);
}
