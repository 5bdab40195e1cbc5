/*
 * Saves one user-in-session membership record locally by wrapping it in a single-element list for
 * the batch insertOrUpdateUserInSessions helper.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.internal.protocol.UserInSession
import com.tencent.hms.internal.repository.insertOrUpdateUserInSessions

internal suspend fun SessionManager.updaterUserInSessionData(
    userInSession: UserInSession,
    remark: String?,
    businessBuffer: ByteArray?,
    sessionID: String,
    uid: String
) {
    val userInSessionDBQueries = hmsCore.database.userInSessionDBQueries
    userInSessionDBQueries.insertOrUpdateUserInSessions(listOf(userInSession))
}
