/*
 * Stores a session member-list reply: it skips members whose user-in-session is null or fails
 * isValid, splits the rest into user and user-in-session lists, logs each uid, then upserts both
 * lists.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.HMSLogDelegate
import com.tencent.hms.internal.protocol.GetSessionMemberListRsp
import com.tencent.hms.internal.protocol.User
import com.tencent.hms.internal.protocol.UserInSession
import com.tencent.hms.internal.repository.insertOrUpdateUserInSessions
import com.tencent.hms.internal.repository.insertOrUpdateUsers
import com.tencent.hms.profile.isValid
import kotlin.coroutines.Continuation

internal class SessionMemberListRspHandler constructor(
    private val reply: GetSessionMemberListRsp,
    private val manager: UserManager,
    private val continuation: Continuation<*>,
    private val sessionID: String
) {

    fun process() {
        val user = ArrayList<User>()
        val userInSession = ArrayList<UserInSession>()
        // A member with a valid session record but no user still adds its session record, and its
        // uid logs as null.
        reply.memberList.filter {
            it.userInSession != null && it.userInSession.isValid()
        }.forEach {
            if (it.user != null) {
                user.add(it.user)
            }
            if (it.userInSession != null) {
                userInSession.add(it.userInSession)
            }

            manager.hmsCore.logger.proxy.log(
                HMSLogDelegate.LogLevel.DEBUG,
                "UserManager",
                "getSessionMemberList: ${it.user?.uid}",
                null
            )
        }
        // Users are written before session records, and both calls run even when no member passed
        // the filter.
        manager.hmsCore.database.userDBQueries.insertOrUpdateUsers(user)
        manager.hmsCore.database.userInSessionDBQueries.insertOrUpdateUserInSessions(userInSession)
    }
}
