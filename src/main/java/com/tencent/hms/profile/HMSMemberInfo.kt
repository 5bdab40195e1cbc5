package com.tencent.hms.profile

import com.tencent.hms.HMSSerializer
import com.tencent.hms.internal.protocol.User
import com.tencent.hms.internal.protocol.UserInSession
import com.tencent.hms.internal.repository.model.UserDB
import com.tencent.hms.internal.repository.model.UserInSessionDB

/**
 * Detailed information of the members within a group
 */
data class HMSMemberInfo internal constructor(
    val user: HMSUser,
    val userInSession: HMSUserInSession?
) {
    /**
     * [HMSUser.remark] first, then [HMSUserInSession.remark], then [HMSUser.name]. Use [HMSUser.uid] if none is valid
     *
     * @return the name of user to show in session
     */
    val nameInSession: String
        get() = user.remark ?: userInSession?.remark ?: user.name ?: user.uid

    companion object {
        /**
         * The member's session data stays null when no session record is given. HMSUser.fromNet
         * throws if the network user has no uid.
         */
        internal fun fromNet(user: User, session: UserInSession?, serializer: HMSSerializer) =
            HMSMemberInfo(HMSUser.fromNet(user, serializer), session?.let { HMSUserInSession.fromNet(it, serializer) })

        internal fun fromDB(user: UserDB, db: UserInSessionDB?, serializer: HMSSerializer) =
            HMSMemberInfo(HMSUser.fromDB(user, serializer), db?.let { HMSUserInSession.fromDB(it, serializer) })

        /**
         * Placeholder holding only the uid. With remark and name null, nameInSession shows the
         * uid.
         */
        internal fun fake(uid: String) = HMSMemberInfo(HMSUser.fake(uid), null)
    }
}
