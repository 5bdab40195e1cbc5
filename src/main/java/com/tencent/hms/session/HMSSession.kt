/*
 * Builds the app's view of one session from a stored row or from a protocol message, including its
 * sequence counters and an unread count derived from them. The database path gets the last message
 * from the caller and also reads the latest message time and the extension. The network path
 * leaves the last message and extension null and the latest message time 0. Every missing protocol
 * field turns into an empty, zero or null value rather than an error.
 */
package com.tencent.hms.session

import com.tencent.hms.HMSSerializer
import com.tencent.hms.internal.protocol.Session
import com.tencent.hms.internal.protocol.SessionType
import com.tencent.hms.internal.repository.model.SessionDB
import com.tencent.hms.message.HMSMessage

data class HMSSession(
    val sid: String,
    val type: Type,
    val name: String?,
    val avatarUrl: String?,
    val businessBuffer: Any?,
    val toUid: String?,
    val ownerUid: String?,
    val createTime: Long,
    val memberNumber: Long,
    val isDestroyed: Boolean,
    val maxSequence: Long,
    val readMaxSequence: Long,
    val unreadCount: Long,
    val lastMessage: HMSMessage?,
    val latestMessageTimestamp: Long,
    val extension: Any?
) {
    enum class Type {
        C2C, GROUP, CHAT_ROOM;

        /**
         * The mapping goes by position, so these entries must stay in the same order as
         * SessionType's, and SessionType needs at least three entries.
         */
        internal fun toProtocol(): SessionType = SessionType.values()[ordinal]

        companion object {
            /**
             * An unknown value, such as 5 or -1, gives C2C instead of failing.
             */
            internal fun fromValue(value: Long): Type = values().getOrNull(value.toInt()) ?: C2C
        }
    }

    companion object {
        /**
         * The read position is the larger of the server's and the local one, so reading done here
         * counts before the server knows of it. For example, max 10, server read 6 and local read
         * 8 give a read position of 8 and an unread count of 2. The unread count is clamped at 0.
         */
        internal fun fromDB(db: SessionDB, serializer: HMSSerializer, lastMessage: HMSMessage?) = HMSSession(
            sid = db.sid,
            type = Type.fromValue(db.type),
            name = db.name,
            avatarUrl = db.avatar_url,
            businessBuffer = db.business_buffer?.let { serializer.deserializeSessionBusinessBuffer(it) },
            toUid = db.to_uid,
            ownerUid = db.owner_uid,
            createTime = db.create_timestamp,
            memberNumber = db.member_number,
            isDestroyed = db.is_destroy == true,
            maxSequence = db.max_sequence,
            readMaxSequence = maxOf(db.read_max_sequence, db.local_read_sequence),
            unreadCount = maxOf(0L, db.max_sequence - maxOf(db.read_max_sequence, db.local_read_sequence)),
            lastMessage = lastMessage,
            latestMessageTimestamp = db.latest_message_timestamp,
            extension = db.extension_busi_buff?.let { serializer.deserializeSessionExtension(it) }
        )

        /**
         * Any part of the message may be missing. Without basic info the sid is empty, the type is
         * C2C and all counts are 0.
         */
        internal fun fromNet(net: Session, serializer: HMSSerializer): HMSSession {
            val basic = net.sessionBasicInfo
            val sequence = net.userInSessionSequence
            // A missing sequence block counts as 0 for both values, which gives an unread count of
            // 0.
            val max = sequence?.maxSequence ?: 0L
            val read = sequence?.readMaxSequence ?: 0L
            // unreadCount never goes negative: max 3 with read 5 gives 0. toUid falls back to the
            // user-related info when the basic info has none.
            return HMSSession(
                sid = basic?.sid ?: "",
                type = Type.fromValue((basic?.type?.value ?: 0).toLong()),
                name = basic?.name,
                avatarUrl = basic?.avatarUrl,
                businessBuffer = basic?.businessBuffer?.toByteArray()?.let { serializer.deserializeSessionBusinessBuffer(it) },
                toUid = basic?.toUid ?: net.userRelatedSessionInfo?.toUid,
                ownerUid = basic?.ownerUid,
                createTime = basic?.createTimestamp ?: 0L,
                memberNumber = (basic?.memberNumber ?: 0).toLong(),
                isDestroyed = basic?.isDestroy == true,
                maxSequence = max,
                readMaxSequence = read,
                unreadCount = maxOf(0L, max - read),
                lastMessage = null,
                latestMessageTimestamp = 0L,
                extension = null
            )
        }
    }
}
