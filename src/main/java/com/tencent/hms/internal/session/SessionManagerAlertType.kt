/*
 * Stores a session received for an alert-type change in the local session table, inserting or
 * updating it.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.internal.protocol.Session
import com.tencent.hms.internal.repository.insertOrUpdate

internal fun SessionManager.insertSessionForAlertType(session: Session) {
    hmsCore.database.sessionDBQueries.insertOrUpdate(session)
}
