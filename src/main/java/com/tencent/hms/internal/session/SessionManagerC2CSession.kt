/*
 * Persists the session carried by a get-C2C-session-by-uid reply into the local session table.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.internal.protocol.GetC2CSessionByToUidRsp
import com.tencent.hms.internal.repository.insertOrUpdate

internal fun SessionManager.saveC2CSession(reply: GetC2CSessionByToUidRsp, toUid: String) {
    // Requires reply.session to be non-null, otherwise the !! throws a NullPointerException.
    hmsCore.database.sessionDBQueries.insertOrUpdate(reply.session!!)
}
