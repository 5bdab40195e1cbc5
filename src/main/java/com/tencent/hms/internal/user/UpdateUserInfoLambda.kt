/*
 * Writes one user record to the local user table and then logs a debug line with the uid and the
 * current change-flag value.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.HMSLogDelegate
import com.tencent.hms.internal.protocol.User
import com.tencent.hms.internal.repository.insertOrUpdateUsers
import kotlin.jvm.internal.Ref

private class UpdateUserInfoLambda(
    private val user: User,
    private val changeFlag: Ref.IntRef,
    private val manager: UserManager,
    private val name: String,
    private val avatar: String,
    private val busibuffer: ByteArray,
    private val uid: String
) {

    fun update() {
        manager.hmsCore.database.userDBQueries.insertOrUpdateUsers(listOf(user))
        // The flag is a shared Ref.IntRef, so the log shows the value it holds now, not when this
        // object was built.
        manager.hmsCore.logger.proxy.log(HMSLogDelegate.LogLevel.DEBUG, "UserManager",
            "update user info  $uid change flag ${changeFlag.element}", null)
    }
}
