/*
 * Saves the given protocol session into the local session table through the insertOrUpdate helper
 * on the session queries.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.internal.protocol.Session
import com.tencent.hms.internal.repository.insertOrUpdate
import com.tencent.hms.internal.repository.model.SessionDB

internal suspend fun SessionManager.updateSessionFriendTypeData(session: Session, sessionDB: SessionDB) {
    val sessionDBQueries = hmsCore.database.sessionDBQueries
    sessionDBQueries.insertOrUpdate(
        session = session
    )
}
