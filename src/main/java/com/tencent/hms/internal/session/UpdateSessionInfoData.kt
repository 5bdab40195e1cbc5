/*
 * Persists the session returned in an update-session-info reply, writing it locally with the
 * insertOrUpdate helper.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.internal.protocol.UpdateSessionInfoRsp
import com.tencent.hms.internal.repository.insertOrUpdate

internal suspend fun SessionManager.updateSessionInfoData(
    reply: UpdateSessionInfoRsp,
    name: String,
    avatar: String,
    busiBuffer: ByteArray?,
    sid: String,
) {
    val sessionDBQueries = hmsCore.database.sessionDBQueries
    // The stored values come from the server reply.
    val session = reply.session
    sessionDBQueries.insertOrUpdate(session)
}
