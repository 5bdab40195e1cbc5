/*
 * Stand-in for WCDB's SQLiteDatabase (the maker's database library, not used here): only named
 * by DatabaseErrorHandler; the HMS database itself is Android's android.database.sqlite.
 */
package com.tencent.wcdb.database;

/**
 * This class is empty here, unlike WCDB's, which opens and queries a database.
 */
public class SQLiteDatabase {
}
