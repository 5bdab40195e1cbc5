/*
 * Stand-in for WCDB's cipher settings (the maker's database library, not used here); the HMS
 * database runs on Android's SQLite without encryption, so nothing reads them.
 */
package com.tencent.wcdb.database;

/**
 * This class is empty here, unlike WCDB's, which holds cipher settings such as the page size.
 */
public class SQLiteCipherSpec {
}
