/*
 * Removes only the session row for sessionID and leaves its local messages in place.
 */
package com.tencent.hms.internal.session

internal fun SessionManager.destroySessionData(sessionID: String) {
    hmsCore.database.sessionDBQueries.deleteSessionBysSids(listOf(sessionID))
}
