/*
 * Relays another observable's values through a caller-supplied observer, and attaches that
 * observer to the source only while this instance has observers of its own. onActive and
 * onInactive plug and unplug it.
 */
package com.tencent.hms

import com.tencent.hms.internal.HMSExecutors

/**
 * Observable data that follows a single source; the source is only observed
 * while this instance itself has observers.
 */
internal open class HMSMediatorObservableData<T : Any>(hmsExecutors: HMSExecutors) :
    HMSObservableData<T>(hmsExecutors) {
    private var source: Source<*>? = null

    fun <S : Any> setSource(source: HMSObservableData<S>, observer: (S) -> Unit) {
        // Detaching the old source first keeps at most one source plugged, so a replaced source
        // stops forwarding.
        removeSource()
        val s = Source(source, observer)
        this.source = s
        if (this.hasObservers()) {
            s.plug()
        }
    }

    fun removeSource() {
        this.source?.let {
            // While inactive, the source was never plugged, so there is nothing to remove and only
            // the reference is cleared.
            if (this.hasObservers()) {
                it.unplug()
            }
            this.source = null
        }
    }


    override fun onActive() {
        this.source?.plug()
    }

    override fun onInactive() {
        this.source?.unplug()
    }

    private class Source<S : Any>(
        val observable: HMSObservableData<S>,
        val observer: (S) -> Unit
    ) {

        fun plug() {
            observable.observe(observer)
        }

        fun unplug() {
            observable.removeObserver(observer)
        }

    }
}
