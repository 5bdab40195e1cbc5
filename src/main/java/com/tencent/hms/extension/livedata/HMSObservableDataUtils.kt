/*
 * Wraps an HMSObservableData in a LiveData that observes it only while active, and stores the
 * wrapper on the observable so later calls return the same one.
 */
package com.tencent.hms.extension.livedata

import androidx.lifecycle.LiveData
import com.tencent.hms.HMSObservableData

/** Shows an [HMSObservableData] to the app as a LiveData; one LiveData per observable. */
object HMSObservableDataUtils {
    @JvmStatic
    fun <T : Any> asLiveData(data: HMSObservableData<T>): LiveData<T> {
        @Suppress("UNCHECKED_CAST")
        (data.interal_use_only_ext_LiveData as? LiveData<T>)?.let { return it }
        val liveData = object : LiveData<T>() {
            // One fixed observer instance, so removeObserver finds the same one that observe
            // added.
            private val observer: (T) -> Unit = { value = it }
            override fun onActive() = data.observe(observer)
            override fun onInactive() = data.removeObserver(observer)
        }
        data.interal_use_only_ext_LiveData = liveData
        return liveData
    }
}
