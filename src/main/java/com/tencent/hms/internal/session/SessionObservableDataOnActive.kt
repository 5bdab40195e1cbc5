/*
 * Listens for session table change logs and refetches one observable session when a change touches
 * it.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.internal.repository.model.Session_table_log

internal class SessionObservableDataOnActive(
    private val data: SessionManager.SessionObservableData
): (List<Session_table_log>) -> Unit {
    override fun invoke(it: List<Session_table_log>) {
        // Any number of matching rows triggers exactly one fetch.
        if (it.any { it.sid == data.sid }) {
            data.fetch()
        }
    }
}
