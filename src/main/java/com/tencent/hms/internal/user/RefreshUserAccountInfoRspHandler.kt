/*
 * Saves every user profile in the reply's map to the user table as an insert or update, and
 * ignores the map keys.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.internal.protocol.GetUserProfileRsp
import com.tencent.hms.internal.repository.insertOrUpdateUsers
import kotlin.coroutines.Continuation

internal class RefreshUserAccountInfoRspHandler(
    private val reply: GetUserProfileRsp,
    private val manager: UserManager,
    private val continuation: Continuation<*>
) {
    fun process() {
        manager.hmsCore.database.userDBQueries.insertOrUpdateUsers(reply.mapSessionInfo.entries.map { it.value })
    }
}
