/*
 * Internal plumbing for the SDK. HMSExecutors turns the app's executor delegate into coroutine
 * dispatchers plus a private write thread, and HMSLogger forwards levelled logs to the app's
 * delegate. WeakCache keeps created values only while something else holds them strongly, and
 * SerialCoroutineExecutor runs queued blocks one at a time inside a scope. HMSCore's scope runs on
 * dbWrite and delivers results through main.
 */
package com.tencent.hms.internal

import com.tencent.hms.HMSException
import com.tencent.hms.HMSExecutorDelegate
import com.tencent.hms.HMSLogDelegate
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext

class HMSProtocolException(message: String, cause: Throwable? = null) :
    HMSException(COMMON_ERROR_CODE, message, cause)

/** The SDK's threads: the app's main thread and workers, and one thread for database writes. */
class HMSExecutors(private val delegate: HMSExecutorDelegate) {
    val isMainThread: Boolean
        get() = delegate.isMainThread()

    fun postToMainThread(action: () -> Unit) = delegate.postToMainThread(action)

    fun assertMainThread() {
        check(isMainThread) { "must be called on the main thread" }
    }

    val main: CoroutineDispatcher = object : CoroutineDispatcher() {
        // On the main thread the block runs in place without a post; on any other thread it is
        // posted through the delegate.
        override fun isDispatchNeeded(context: CoroutineContext): Boolean = !delegate.isMainThread()
        override fun dispatch(context: CoroutineContext, block: Runnable) =
            delegate.postToMainThread { block.run() }
    }

    val worker: CoroutineDispatcher = object : CoroutineDispatcher() {
        // Without an isDispatchNeeded override every resumption is posted to the delegate's
        // worker, even from a worker thread.
        override fun dispatch(context: CoroutineContext, block: Runnable) =
            delegate.postToWorker { block.run() }
    }

    /**
     * A single daemon thread, so database writes never run in parallel and the thread does not
     * keep the process alive.
     */
    private val dbWriteExecutor = Executors.newSingleThreadExecutor { r ->
        Thread(r, HMS_DB_WRITE_THREAD_NAME).apply { isDaemon = true }
    }

    val dbWrite: CoroutineDispatcher = dbWriteExecutor.asCoroutineDispatcher()

    /**
     * Already queued tasks still finish, but the executor rejects anything dispatched to dbWrite
     * afterwards.
     */
    internal fun shutdown() = dbWriteExecutor.shutdown()
}

class HMSLogger(val proxy: HMSLogDelegate) {
    val verbose: Boolean
        get() = proxy.verbose

    fun d(tag: String, msg: String) = proxy.log(HMSLogDelegate.LogLevel.DEBUG, tag, msg, null)
    fun i(tag: String, msg: String) = proxy.log(HMSLogDelegate.LogLevel.INFO, tag, msg, null)
    fun w(tag: String, msg: String, tr: Throwable? = null) = proxy.log(HMSLogDelegate.LogLevel.WARNING, tag, msg, tr)
    fun e(tag: String, msg: String, tr: Throwable? = null) = proxy.log(HMSLogDelegate.LogLevel.ERROR, tag, msg, tr)
}

/** Values built on demand and kept while someone else still holds them. */
abstract class WeakCache<K, V : Any> {
    private val map = HashMap<K, WeakReference<V>>()

    abstract fun createMany(keys: List<K>): Map<K, V>

    @Synchronized
    operator fun get(key: K): V? = getMany(listOf(key))[key]

    @Synchronized
    fun getMany(keys: List<K>): Map<K, V> {
        val result = LinkedHashMap<K, V>()
        val missing = ArrayList<K>()
        keys.forEach { key ->
            val value = map[key]?.get()
            if (value != null) result[key] = value else missing.add(key)
        }
        if (missing.isNotEmpty()) {
            createMany(missing).forEach { (key, value) ->
                map[key] = WeakReference(value)
                result[key] = value
            }
        }
        return result
    }

    @Synchronized
    fun remove(key: K) {
        map.remove(key)
    }
}

/** Runs the blocks it is given one after another, in the order they were given. */
class SerialCoroutineExecutor(private val scope: CoroutineScope) {
    /**
     * With unlimited capacity, offer always succeeds while the channel is open, so execute never
     * suspends or drops a block.
     */
    private val channel = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (block in channel) {
                try {
                    block()
                } catch (e: Exception) {
                    // Cancellation is rethrown only when this loop's own coroutine is no longer
                    // active, which ends the queue; a cancellation raised inside a block while the
                    // loop is active is handled like any other failure.
                    if (e is kotlinx.coroutines.CancellationException && !isActive) throw e
                    // A failed step is logged by the coroutine handler; later steps still run.
                    scope.coroutineContext[kotlinx.coroutines.CoroutineExceptionHandler]
                        ?.handleException(scope.coroutineContext, e)
                }
            }
        }
    }

    fun execute(block: suspend () -> Unit) {
        channel.offer(block)
    }

    fun execute(context: CoroutineContext, block: suspend () -> Unit) {
        // The context switch happens inside the queued step, so the next block still waits until
        // this one returns.
        channel.offer { kotlinx.coroutines.withContext(context) { block() } }
    }
}
