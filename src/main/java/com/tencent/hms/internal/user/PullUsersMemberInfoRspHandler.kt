/*
 * Stores a session member-info reply by upserting the user-in-session record and the user record
 * that each member carries into their own tables.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.internal.protocol.GetSessionMemberInfoByUidsRsp
import com.tencent.hms.internal.repository.insertOrUpdateUserInSessions
import com.tencent.hms.internal.repository.insertOrUpdateUsers
import kotlin.coroutines.Continuation

internal class PullUsersMemberInfoRspHandler(
    private val reply: GetSessionMemberInfoByUidsRsp,
    private val manager: UserManager,
    private val continuation: Continuation<*>,
    private val sid: String,
    private val uids: List<String>
) {

    fun process() {
        // mapNotNull drops members that lack that part, so a member that has only a user still
        // updates the user table.
        manager.hmsCore.database.userInSessionDBQueries.insertOrUpdateUserInSessions(reply.memberList.mapNotNull { it.userInSession })
        manager.hmsCore.database.userDBQueries.insertOrUpdateUsers(reply.memberList.mapNotNull { it.user })
    }
}
