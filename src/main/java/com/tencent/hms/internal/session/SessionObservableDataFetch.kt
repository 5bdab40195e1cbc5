/*
 * Refreshes an observable session from the session list lookup, logging lookup failures instead of
 * propagating them.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.HMSException
import com.tencent.hms.HMSLogDelegate

internal suspend fun SessionManager.fetchSessionFor(data: SessionManager.SessionObservableData) {
    try {
        // Only the first result is used, and an empty result leaves the observable's current data
        // unchanged.
        getSessionListBySids(listOf(data.sid)).firstOrNull()?.let {
            data.setData(it)
        }
    } catch (error: HMSException) {
        hmsCore.logger.proxy.log(
            HMSLogDelegate.LogLevel.WARNING,
            "SessionManager",
            "getSessionListBySids fail: sid: ${data.sid}",
            error
        )
    }
}
