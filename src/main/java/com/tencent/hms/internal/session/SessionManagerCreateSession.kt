/*
 * Saves a newly created session locally in one transaction. For C2C sessions, it also links the
 * session to the peer uid and may remove it again when it holds no messages.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.internal.protocol.Session
import com.tencent.hms.internal.protocol.SessionType
import com.tencent.hms.internal.repository.insertOrUpdate
import okio.ByteString

internal fun SessionManager.saveSessionAfterCreate(
    session: Session,
    sid: String,
    type: SessionType,
    uids: List<String>,
    avatar: String,
    name: String,
    businessBuffer: ByteString?
) {
    // Running these steps in one transaction makes the insert, the uid update and any delete apply
    // together.
    hmsCore.database.sessionDBQueries.transaction {
        hmsCore.database.sessionDBQueries.insertOrUpdate(session)
        if (type == SessionType.C2C) {
            // uids[0] is taken as the peer, so an empty uids list throws
            // IndexOutOfBoundsException.
            hmsCore.database.sessionDBQueries.updateC2CSessionUid(
                uids[0],
                sid
            )
            // if not `empty C2C session show`, delete local session if message is empty
            if (!hmsCore.isEmptyC2CSessionShow) {
                hmsCore.database.messageDBQueries
                    .queryMessageCountBySid(sid)
                    .executeAsOneOrNull()
                    .let { if (it == null || it <= 0L) {
                        hmsCore.database.sessionDBQueries.deleteSessionBysSids(listOf(sid))
                    } }
            }
        }
    }
}
