/*
 * Collects what HMSCore needs and fills in Android defaults at build time: SQLDelight's Android
 * SQLite driver on the application context, a logcat logger, and an executor delegate built on the
 * main looper and a cached thread pool. appid, uid, networkTransfer and serializer have no
 * default, so build throws IllegalArgumentException naming the first missing one. Each setter
 * returns the builder, so calls chain.
 */
package com.tencent.hms.extension.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.tencent.hms.HMSCore
import com.tencent.hms.HMSExecutorDelegate
import com.tencent.hms.HMSLogDelegate
import com.tencent.hms.HMSNetworkTransfer
import com.tencent.hms.HMSSerializer
import com.tencent.hms.HMSSqlDriverFactory
import java.util.concurrent.Executors

/**
 * Builds [HMSCore.InitializeArguments] on Android: what the app does not set gets Android's own
 * (its SQLite, the main looper, logcat).
 */
class HMSAndroidInitializeArgumentsBuilder(private val context: Context) {
    private var appId: String? = null
    private var uid: String? = null
    private var networkTransfer: HMSNetworkTransfer? = null
    private var sqlDriverFactory: HMSSqlDriverFactory? = null
    private var serializer: HMSSerializer? = null
    private var logDelegate: HMSLogDelegate? = null
    private var executorDelegate: HMSExecutorDelegate? = null

    fun appid(appId: String) = apply { this.appId = appId }
    fun uid(uid: String) = apply { this.uid = uid }
    fun networkTransfer(transfer: HMSNetworkTransfer) = apply { this.networkTransfer = transfer }
    fun sqlDriverFactory(factory: HMSSqlDriverFactory) = apply { this.sqlDriverFactory = factory }
    fun serializer(serializer: HMSSerializer) = apply { this.serializer = serializer }
    fun logDelegate(delegate: HMSLogDelegate) = apply { this.logDelegate = delegate }
    fun executorDelegate(delegate: HMSExecutorDelegate) = apply { this.executorDelegate = delegate }

    /**
     * Defaults are created per build call, so every build without an executor delegate makes a new
     * cached thread pool.
     */
    fun build(): HMSCore.InitializeArguments = HMSCore.InitializeArguments(
        appId = requireNotNull(appId) { "appid is required" },
        uid = requireNotNull(uid) { "uid is required" },
        networkTransfer = requireNotNull(networkTransfer) { "networkTransfer is required" },
        sqlDriverFactory = sqlDriverFactory ?: object : HMSSqlDriverFactory {
            override fun createSqlDriver(callback: com.squareup.sqldelight.db.SqlDriver.Schema, dbName: String) =
                AndroidSqliteDriver(callback, context.applicationContext, dbName)
        },
        serializer = requireNotNull(serializer) { "serializer is required" },
        logDelegate = logDelegate ?: object : HMSLogDelegate {
            override val verbose: Boolean = false
            override fun log(logLevel: HMSLogDelegate.LogLevel, tag: String, msg: String, tr: Throwable?) {
                // The priority is Log.VERBOSE plus the level's ordinal, so VERBOSE through ERROR
                // map to logcat 2 through 6, with WARNING, ordinal 3, giving 5, which is Log.WARN;
                // a throwable's stack trace is appended after a newline.
                Log.println(Log.VERBOSE + logLevel.ordinal, tag, msg + (tr?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
            }
        },
        executorDelegate = executorDelegate ?: object : HMSExecutorDelegate {
            private val main = Handler(Looper.getMainLooper())
            private val worker = Executors.newCachedThreadPool()
            // Compares loopers, so only the main looper's thread counts; a worker thread without a
            // looper gets null and is not main.
            override fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
            override fun postToMainThread(action: () -> Unit) {
                // HMSExecutors.main's dispatcher posts here, so SDK callbacks run through this
                // Handler.
                main.post(action)
            }
            override fun postToWorker(action: () -> Unit) {
                worker.execute(action)
            }
        }
    )
}
