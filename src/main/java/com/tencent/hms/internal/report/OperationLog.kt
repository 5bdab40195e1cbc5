/*
 * Times database statements and reports the failed or slow ones. OperationLog gives each statement
 * an Operation with a rising cookie, later marks it failed or finished by that cookie, and keeps
 * only the latest twenty. slowQueryOrException picks the ones ReportLogManager writes as report
 * rows.
 */
package com.tencent.hms.internal.report

import com.tencent.hms.HMSCore
import com.tencent.hms.internal.BuildConfig
import com.tencent.hms.internal.HMSLogger

/** One database statement: what ran, how long it took and how it failed, if it did. */
class Operation(val mCookie: Int, val kind: String, val sql: String) {
    val startTime: Long = System.currentTimeMillis()
    var endTime: Long = 0L
    var exception: Throwable? = null

    /**
     * Zero until the statement has ended; then the wall-clock milliseconds between start and end.
     */
    val timeCost: Long
        get() = if (endTime == 0L) 0L else endTime - startTime

    fun describe(builder: StringBuilder) {
        builder.append(kind).append(" took ").append(timeCost).append("ms: ").append(sql)
        exception?.let { builder.append(", failed: ").append(it) }
    }
}

/** The last statements run on the database, kept for the verbose log and slow-query reports. */
class OperationLog(private val logger: HMSLogger) {
    private val operations = ArrayList<Operation>()
    private var nextCookie = 0

    @Synchronized
    fun beginOperation(kind: String, sql: String, callback: Any?): Operation {
        // Cookies count up from 0, one per call.
        val operation = Operation(nextCookie++, kind, sql)
        operations.add(operation)
        // Once a 21st entry is added the oldest is dropped; later fail or end calls for it find
        // nothing to change, though failOperation still logs.
        if (operations.size > MAX_OPERATIONS) operations.removeAt(0)
        return operation
    }

    @Synchronized
    fun failOperation(cookie: Int, e: Throwable) {
        operations.find { it.mCookie == cookie }?.exception = e
        logger.e(TAG, "sql fail", e)
    }

    @Synchronized
    fun endOperation(cookie: Int) {
        operations.find { it.mCookie == cookie }?.endTime = System.currentTimeMillis()
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while statements keep being
     * recorded.
     */
    @Synchronized
    fun asList(): List<Operation> = ArrayList(operations)

    /**
     * Example: a statement that took 301 ms qualifies and one of exactly 300 ms does not; a
     * recorded exception qualifies at any duration.
     */
    fun slowQueryOrException(op: Operation): Boolean =
        op.exception != null || op.timeCost > SLOW_QUERY_MILLIS

    companion object {
        private const val TAG = "OperationLog"
        private const val MAX_OPERATIONS = 20
        private const val SLOW_QUERY_MILLIS = 300L
    }
}

/** Writes the events the SDK reports (slow or failed statements) into the reportLog table. */
class ReportLogManager(private val hmsCore: HMSCore) {
    fun reportSQLiteLog(op: Operation) {
        // Failed statements get error code "-4" and the exception text; the rest get "0" and no
        // message. The row starts with send status 0.
        hmsCore.database.reportLogQueries.addReportLog(
            app_id = hmsCore.appId,
            uid = hmsCore.uid,
            ip = null,
            device_info = null,
            sdk_version = BuildConfig.VERSION_NAME,
            send_status = 0L,
            event_id = "sqlite",
            event_info = op.sql,
            timestamp = op.startTime,
            time_cost = op.timeCost,
            error_code = if (op.exception != null) "-4" else "0",
            error_message = op.exception?.toString()
        )
    }
}
