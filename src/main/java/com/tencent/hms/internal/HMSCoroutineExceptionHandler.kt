/*
 * Reports exceptions that escape coroutines running with this context element. An HMSException is
 * only logged as a warning. Any other throwable is logged as an error and then passed to the
 * thread's uncaught-exception handler.
 */
package com.tencent.hms.internal

import com.tencent.hms.HMSException
import com.tencent.hms.HMSLogDelegate
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName

internal class HMSCoroutineExceptionHandler (
  private val logger: HMSLogger
): AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    when(exception) {
      is HMSException -> {
        // The new Throwable records the stack at the point of handling and keeps the original
        // exception as its cause.
        logger.w(LOGTAG, "hms logic error inside coroutine:" + context[CoroutineName], Throwable("BacktraceRecorder", exception)
        )
      }
      else -> {
        logger.e(LOGTAG, "fatal error inside coroutine:" + context[CoroutineName], Throwable(
          "BacktraceRecorder", exception))
        // Uses the process-wide default handler when the thread has none; if both are null, the
        // exception is only logged.
        val uncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = Thread.currentThread().uncaughtExceptionHandler
          ?: Thread.getDefaultUncaughtExceptionHandler()
        uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), exception)
      }
    }
  }
}

private const val LOGTAG = "HMSCoroutineExceptionHandler"
