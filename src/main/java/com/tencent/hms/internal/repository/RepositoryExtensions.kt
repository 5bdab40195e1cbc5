/*
 * Extension functions that write sessions, users and session memberships sent by the server into
 * the local tables, and read stored messages back by their index. Each writer runs inside one
 * transaction. It chooses between insert and update by first querying whether the row's key
 * exists. Rows with a null key (sid or uid) are skipped rather than failing. The message reader
 * uses the direct client-key lookup when every index carries a key, and otherwise scans the whole
 * session.
 */
package com.tencent.hms.internal.repository

import com.tencent.hms.internal.protocol.Session
import com.tencent.hms.internal.protocol.User
import com.tencent.hms.internal.protocol.UserInSession
import com.tencent.hms.internal.repository.model.MessageDB
import com.tencent.hms.internal.repository.model.MessageDBQueries
import com.tencent.hms.internal.repository.model.SessionDBQueries
import com.tencent.hms.internal.repository.model.UserDBQueries
import com.tencent.hms.internal.repository.model.UserInSessionDBQueries
import com.tencent.hms.message.HMSMessageIndex

/**
 * Writes a session the server sent: a new sid gets a row, a known one its basic info and its
 * sequences, which only ever grow.
 */
internal fun SessionDBQueries.insertOrUpdate(session: Session?) {
    // A null session, a session without basic info, or basic info without a sid writes nothing.
    val basic = session?.sessionBasicInfo ?: return
    val sid = basic.sid ?: return
    val sequence = session.userInSessionSequence
    val related = session.userRelatedSessionInfo
    // One clock reading serves every timestamp fallback below, so when the server sends no times a
    // new row's create and update times match.
    val now = System.currentTimeMillis()
    transaction {
        // The existence check and the write share a transaction, so the choice between insert and
        // update rests on what the check saw.
        if (querySessionExistanceBySid(sid).executeAsOneOrNull() == null) {
            // A new row takes 0 for a missing type, member count, sequence or alert type. to_uid
            // falls back to the user-related info when the basic info lacks it, and both remind
            // columns start as null.
            insertSession(
                sid = sid,
                type = (basic.type?.value ?: 0).toLong(),
                name = basic.name,
                avatar_url = basic.avatarUrl,
                business_buffer = basic.businessBuffer?.toByteArray(),
                to_uid = basic.toUid ?: related?.toUid,
                owner_uid = basic.ownerUid,
                create_timestamp = basic.createTimestamp ?: now,
                is_destroy = basic.isDestroy,
                member_number = (basic.memberNumber ?: 0).toLong(),
                session_basic_info_update_timestamp = basic.updateTimestamp ?: now,
                max_sequence = sequence?.maxSequence ?: 0L,
                read_max_sequence = sequence?.readMaxSequence ?: 0L,
                visible_sequence = sequence?.visibleSequence ?: 0L,
                friend_type = related?.friendType?.toLong(),
                message_alert_type = (related?.msgAlertType?.value ?: 0).toLong(),
                user_related_session_info_update_timestamp = related?.updateTimestamp ?: now,
                server_reminds = null,
                local_reminds = null
            )
        } else {
            // The update timestamp is passed twice, under two parameter names of the statement,
            // and both carry the same value.
            updateSessionBasicInfo(
                name = basic.name,
                type = (basic.type?.value ?: 0).toLong(),
                avatar_url = basic.avatarUrl,
                business_buffer = basic.businessBuffer?.toByteArray(),
                owner_uid = basic.ownerUid,
                create_timestamp = basic.createTimestamp ?: now,
                is_destroy = basic.isDestroy,
                member_number = (basic.memberNumber ?: 0).toLong(),
                session_basic_info_update_timestamp1 = basic.updateTimestamp ?: now,
                sid = sid,
                session_basic_info_update_timestamp2 = basic.updateTimestamp ?: now
            )
            // Each sequence is written on its own and only when the server sent it, so a missing
            // value never replaces the stored one with the 0 that the insert branch would use.
            sequence?.maxSequence?.let { updateSessionMaxSequence(max_sequence = it, sid = sid) }
            sequence?.readMaxSequence?.let { updateSessionReadMaxSequence(read_max_sequence = it, sid = sid) }
            sequence?.visibleSequence?.let { updateSessionVisibleSequence(visible_sequence = it, sid = sid) }
        }
    }
}

/**
 * Writes every user that has a uid in one transaction. An unknown uid is inserted; a known one has
 * its name, avatar, remark, buffer and timestamp overwritten. Users with a null uid are dropped
 * silently, and when the list holds duplicates the last one written wins.
 */
internal fun UserDBQueries.insertOrUpdateUsers(users: List<User>) {
    transaction {
        users.filter { it.uid != null }.forEach { user ->
            val uid = user.uid!!
            if (queryUserByUids(listOf(uid)).executeAsList().isEmpty()) {
                insertUser(uid, user.name, user.avatarUrl, user.remark, user.businessBuffer?.toByteArray(), user.updateTimestamp)
            } else {
                updateUser(user.name, user.avatarUrl, user.remark, user.businessBuffer?.toByteArray(), user.updateTimestamp, uid)
            }
        }
    }
}

/**
 * Same pattern keyed by the (sid, uid) pair, and both must be non-null. A missing join timestamp
 * becomes 0 on insert, while the update branch leaves the stored join time as it is.
 */
internal fun UserInSessionDBQueries.insertOrUpdateUserInSessions(users: List<UserInSession>) {
    transaction {
        users.filter { it.uid != null && it.sid != null }.forEach { user ->
            val uid = user.uid!!
            val sid = user.sid!!
            if (queryBySidUid(sid, uid).executeAsOneOrNull() == null) {
                insertUserInSession(uid, sid, user.remarks, user.businessBuffer?.toByteArray(),
                    user.joinTimestamp ?: 0L, user.updateTimestamp, user.banExpirationTimestamp)
            } else {
                updateUserInSessionByUid(user.remarks, user.businessBuffer?.toByteArray(),
                    user.updateTimestamp, user.banExpirationTimestamp, uid, sid)
            }
        }
    }
}

/** The stored messages at the given places of one session, oldest first. */
internal fun MessageDBQueries.queryMessagesByIndex(sid: String, indexes: List<HMSMessageIndex>): List<MessageDB> {
    // These (localSequence, helpSequence) pairs are used to match rows only on the scan path.
    val keys = indexes.map { it.localSequence to it.helpSequence }.toHashSet()
    // Empty client keys are dropped. The client-key query runs only when none were dropped;
    // otherwise every message of the session is read (limit Long.MAX_VALUE) and filtered by
    // sequence pair. For example, three indexes with one empty key give 2 keys, and 2 != 3, so the
    // scan runs. Both paths are sorted the way HMSMessageIndex compares.
    return indexes.map { it.clientKey }.filter { it.isNotEmpty() }.let { clientKeys ->
        if (clientKeys.size == indexes.size) queryMessagesByClientKey(clientKeys).executeAsList()
        else queryLastMessagesDesc(sid, Long.MAX_VALUE).executeAsList()
            .filter { (it.local_sequence to it.help_sequence) in keys }
    }.sortedWith(compareBy({ it.local_sequence }, { it.help_sequence }))
}
