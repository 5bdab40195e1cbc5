/*
 * Builds the app's record of one member of a session, either from a stored database row or from a
 * protocol message. Both factories take the serializer that turns the member's raw business bytes
 * into the app's own object. A missing buffer leaves businessBuffer null.
 */
package com.tencent.hms.profile

import com.tencent.hms.HMSSerializer
import com.tencent.hms.internal.protocol.UserInSession
import com.tencent.hms.internal.repository.model.UserInSessionDB

data class HMSUserInSession(
    val uid: String,
    val sid: String,
    val remark: String?,
    val businessBuffer: Any?,
    val joinTimestamp: Long,
    val banExpirationTimestamp: Long?,
    val role: HMSUserRole
) {
    companion object {
        /**
         * The stored role is used as an index into HMSUserRole. A null role becomes -1 and, like
         * any index past the last entry, falls back to NORMAL.
         */
        internal fun fromDB(db: UserInSessionDB, serializer: HMSSerializer) = HMSUserInSession(
            uid = db.uid,
            sid = db.sid,
            remark = db.remarks,
            businessBuffer = db.busi_session_buff?.let { serializer.deserializeUserInSessionBusinessBuffer(it) },
            joinTimestamp = db.join_timestamp,
            banExpirationTimestamp = db.ban_expire_time,
            role = HMSUserRole.values().getOrNull(db.role?.toInt() ?: -1) ?: HMSUserRole.NORMAL
        )

        /**
         * uid and sid must be present, or the !! operator throws. A missing join time becomes 0,
         * and a missing permission becomes NORMAL.
         */
        internal fun fromNet(net: UserInSession, serializer: HMSSerializer) = HMSUserInSession(
            uid = net.uid!!,
            sid = net.sid!!,
            remark = net.remarks,
            businessBuffer = net.businessBuffer?.toByteArray()?.let { serializer.deserializeUserInSessionBusinessBuffer(it) },
            joinTimestamp = net.joinTimestamp ?: 0L,
            banExpirationTimestamp = net.banExpirationTimestamp,
            role = net.permission?.let { HMSUserRole.fromProtocol(it) } ?: HMSUserRole.NORMAL
        )
    }
}
