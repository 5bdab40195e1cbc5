/*
 * Deletes, reads, inserts and updates a user's membership rows in a session, addressed by a sid
 * plus either one uid or a collection of uids. Each read pairs a mapper overload with one that
 * returns UserInSessionDB.
 */
package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface UserInSessionDBQueries : Transacter {
  fun deleteUserInSessionBySid(sid: kotlin.String, uid: kotlin.String)

  fun <T : Any> queryBySidUid(
        sid: kotlin.String,
        uid: kotlin.String,
        mapper: (
            uid: kotlin.String,
            sid: kotlin.String,
            remarks: kotlin.String?,
            busi_session_buff: kotlin.ByteArray?,
            join_timestamp: kotlin.Long,
            update_timestamp: kotlin.Long?,
            ban_expire_time: kotlin.Long?,
            last_read_seq: kotlin.Long?,
        ) -> T,
    ): Query<T>

  fun queryBySidUid(sid: kotlin.String, uid: kotlin.String): Query<UserInSessionDB>

  /**
   * sid is a single session, while uid is a collection of users to look up within it.
   */
  fun <T : Any> queryUserInSessionByUids(
        sid: kotlin.String,
        uid: kotlin.collections.Collection<kotlin.String>,
        mapper: (
            uid: kotlin.String,
            sid: kotlin.String,
            remarks: kotlin.String?,
            busi_session_buff: kotlin.ByteArray?,
            join_timestamp: kotlin.Long,
            update_timestamp: kotlin.Long?,
            ban_expire_time: kotlin.Long?,
            last_read_seq: kotlin.Long?,
        ) -> T,
    ): Query<T>

  fun queryUserInSessionByUids(sid: kotlin.String,
            uid: kotlin.collections.Collection<kotlin.String>): Query<UserInSessionDB>

  /**
   * join_timestamp is the only required timestamp here; update_timestamp and ban_expire_time may
   * be null.
   */
  fun insertUserInSession(
        uid: kotlin.String,
        sid: kotlin.String,
        remarks: kotlin.String?,
        busi_session_buff: kotlin.ByteArray?,
        join_timestamp: kotlin.Long,
        update_timestamp: kotlin.Long?,
        ban_expire_time: kotlin.Long?,
    )

  /**
   * Only remarks, busi_session_buff, update_timestamp and ban_expire_time are written. sid and uid
   * come last, whereas insertUserInSession takes uid first, so argument order must not be copied
   * between the two.
   */
  fun updateUserInSessionByUid(
        remarks: kotlin.String?,
        busi_session_buff: kotlin.ByteArray?,
        update_timestamp: kotlin.Long?,
        ban_expire_time: kotlin.Long?,
        sid: kotlin.String,
        uid: kotlin.String,
    )
}
