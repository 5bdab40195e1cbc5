/*
 * Shared request limits, negative internal error codes and the name of the database write thread.
 */
package com.tencent.hms.internal

internal const val REQUEST_RETRY_COUNT = 3
/**
 * 60,000 ms, which is one minute.
 */
internal const val REQUEST_TIMEOUT_MILLIS = 1000L * 60L * 1

internal const val COMMON_ERROR_CODE = -1
internal const val COROUTINE_ERROR_CODE = -2
internal const val MESSAGE_HOLE_ERROR_CODE = -3
internal const val SQLite_ERROR_CODE = -4

internal const val INVALID_SESSION_ERROR_CODE = -10001

internal const val HMS_DB_WRITE_THREAD_NAME = "HmsDbWrite"
