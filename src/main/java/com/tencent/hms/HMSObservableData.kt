/*
 * Holds a value and calls listener functions when it changes. setData skips values equal to the
 * current one, and observe replays the current value at once. The first listener added triggers
 * onActive, and the last one removed triggers onInactive. map and switchMap use these hooks,
 * through HMSMediatorObservableData, to pull from their source only while observed.
 */
package com.tencent.hms

import com.tencent.hms.internal.HMSExecutors

open class HMSObservableData<T : Any>(private val executor: HMSExecutors, data: T? = null) {
    /**
     * android内部强转使用的字段
     */
    var interal_use_only_ext_LiveData: Any? = null

    var data: T? = data
        private set

    private val observers = ArrayList<(T) -> Unit>()

    internal fun setData(value: T) {
        // Off the main thread, the compare and assign run in a posted task, so data changes and
        // listeners run only on the main thread.
        if (executor.isMainThread) {
            if (this.data != value) {
                this.data = value
                // Iterating a copy lets a listener add or remove observers during notification.
                observers.toList().forEach {
                    it(value)
                }
            }
        } else {
            executor.postToMainThread {
                if (this.data != value) {
                    this.data = value
                    observers.toList().forEach {
                        it(value)
                    }
                }
            }
        }

    }

    fun observe(listener: (data: T) -> Unit) {
        executor.assertMainThread()

        // onActive fires only when the list goes from empty to non-empty, and a listener added
        // twice is stored twice.
        val beforeEmpty = observers.isEmpty()
        observers.add(listener)
        data?.let { listener(it) }
        if (beforeEmpty && observers.isNotEmpty()) {
            onActive()
        }
    }

    fun observe(listener: HMSDisposableCallback<T>) {
        if (listener.isDisposed) return
        val l: (T) -> Unit = { data ->
            listener.callback(data)
        }
        observe(l)

        // The wrapper l is what gets registered, so disposal must remove l, not the callback.
        listener.setDisposeListener {
            removeObserver(l)
        }
    }

    fun hasObservers(): Boolean {
        return observers.isNotEmpty()
    }

    fun removeObserver(listener: (data: T) -> Unit) {
        executor.assertMainThread()

        val before = observers.isNotEmpty()
        observers.remove(listener)
        if (before && observers.isEmpty()) {
            onInactive()
        }
    }

    internal fun <R : Any> map(transformation: (T) -> R): HMSObservableData<R> {
        val result = HMSMediatorObservableData<R>(this.executor)
        result.setSource(this) { t ->
            result.setData(transformation(t))
        }
        return result
    }

    internal fun <R : Any> switchMap(
        transformation: (T) -> HMSObservableData<R>
    ): HMSObservableData<R> {
        val result = HMSMediatorObservableData<R>(this.executor)
        var source: HMSObservableData<R>? = null
        val forward: (R) -> Unit = { r -> result.setData(r) }

        // The mediator's one source stays this; the current inner data is observed directly.
        result.setSource(this) { t ->
            val newLiveData = transformation(t)
            // Skips when transformation returns the same instance, so forward is never registered
            // twice on it.
            if (source === newLiveData) {
                return@setSource
            }
            source?.let {
                it.removeObserver(forward)
            }
            source = newLiveData
            newLiveData.observe(forward)
        }
        return result
    }


    internal open fun onActive() {}

    internal open fun onInactive() {}
}
