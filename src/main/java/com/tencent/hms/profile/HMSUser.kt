/*
 * Converts user records from local storage or from the network into the public HMSUser value, or
 * builds a placeholder that holds only a uid.
 */
package com.tencent.hms.profile

import com.tencent.hms.HMSSerializer
import com.tencent.hms.internal.protocol.User
import com.tencent.hms.internal.repository.model.UserDB

/**
 * User detailed information, including uid, nickname, avatar, and remark
 */
data class HMSUser(
    val uid: String,
    val name: String?,
    val avatar: String?,
    val remark: String?,
    val timestamp: Long,
    val businessBuffer: Any?
) {
    companion object {
        /**
         * A missing update timestamp becomes 0, and the business buffer is deserialized only when
         * stored bytes are present; otherwise it stays null.
         */
        internal fun fromDB(user: UserDB, serializer: HMSSerializer) =
            HMSUser(
                uid = user.uid,
                name = user.name,
                avatar = user.avatar_url,
                remark = user.remarks,
                timestamp = user.update_timestamp?.toLong() ?: 0,
                businessBuffer = user.busi_buff?.let { serializer.deserializeUserBusinessBuffer(it) }
            )

        /**
         * The uid must not be null, since the !! throws otherwise; the business buffer is turned
         * into a byte array before it is deserialized.
         */
        internal fun fromNet(user: User, serializer: HMSSerializer) =
            HMSUser(
                uid = user.uid!!,
                name = user.name,
                avatar = user.avatarUrl,
                remark = user.remark,
                timestamp = user.updateTimestamp?.toLong() ?: 0,
                businessBuffer = user.businessBuffer?.toByteArray()?.let { serializer.deserializeUserBusinessBuffer(it) }
            )

        internal fun fake(uid: String) = HMSUser(uid, null, null, null, 0, null)
    }
}
