/*
 * Deletes the session row, runs the post-delete visible-seq update for it, then deletes its local
 * messages, all outside a transaction.
 */
package com.tencent.hms.internal.session

internal fun SessionManager.deleteSessionData(sid: String) {
    hmsCore.database.sessionDBQueries.deleteSessionBysSids(listOf(sid))
    hmsCore.database.sessionDBQueries.updateSessionVisibleSeqAfterDelete(listOf(sid))
    hmsCore.database.messageDBQueries.deleteLocalMessagesBySid(sid)
}
