/*
 * Clears local data for a session the current user is leaving, deleting the session row and the
 * user's own membership row.
 */
package com.tencent.hms.internal.session

internal suspend fun SessionManager.quitSessionData(sessionID: String) {
    val sessionDBQueries = hmsCore.database.sessionDBQueries
    val sessionDB = sessionDBQueries.queryDisableStorageBySids(
        sid = listOf(sessionID)
    ).executeAsOneOrNull()
    // Messages are deleted only when this query matched a row.
    if (sessionDB != null) {
        hmsCore.database.messageDBQueries.deleteLocalMessagesBySid(sessionDB.sid)
    }
    hmsCore.database.sessionDBQueries.deleteSessionBysSids(listOf(sessionID))
    hmsCore.database.userInSessionDBQueries.deleteUserInSessionBySid(sid = sessionID, uid = hmsCore.uid)
}
