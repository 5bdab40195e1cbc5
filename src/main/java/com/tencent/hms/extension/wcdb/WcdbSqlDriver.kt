package com.tencent.hms.extension.wcdb

import android.content.Context
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.wcdb.DatabaseErrorHandler
import com.tencent.wcdb.database.SQLiteCipherSpec

/**
 * The SDK's driver for an encrypted database. The engine here is Android's SQLite (through
 * SQLDelight's Android driver), which keeps the data unencrypted; password and cipher are kept
 * for the caller's sake only.
 */
class WcdbSqlDriver(
    schema: SqlDriver.Schema,
    context: Context,
    name: String,
    password: ByteArray?,
    cipherSpec: SQLiteCipherSpec?,
    errorHandler: DatabaseErrorHandler?
) : SqlDriver by AndroidSqliteDriver(schema, context, name)
