package com.tencent.hms.internal.repository.model

import com.b.b.Query
import com.b.b.Transacter

interface UserInSessionDBQueries : Transacter {
  /**
   * Takes uid as well as sid, despite the name.
   */
  fun deleteUserInSessionBySid(sid: String, uid: String)

  fun <T : Any> queryBySidUid(
    sid: String,
    uid: String,
    mapper: (
      uid: String,
      sid: String,
      remarks: String?,
      busi_session_buff: ByteArray?,
      join_timestamp: Long,
      update_timestamp: Long?,
      ban_expire_time: Long?,
      role: Long?
    ) -> T
  ): Query<T>

  fun queryBySidUid(sid: String, uid: String): Query<UserInSessionDB>

  /**
   * Covers one sid and many uids, all given in one collection.
   */
  fun <T : Any> queryUserInSessionByUids(
    sid: String,
    uids: Collection<String>,
    mapper: (
      uid: String,
      sid: String,
      remarks: String?,
      busi_session_buff: ByteArray?,
      join_timestamp: Long,
      update_timestamp: Long?,
      ban_expire_time: Long?,
      role: Long?
    ) -> T
  ): Query<T>

  fun queryUserInSessionByUids(sid: String, uids: Collection<String>): Query<UserInSessionDB>

  /**
   * There is no role parameter, so role is never set by this call, and join_timestamp is required.
   */
  fun insertUserInSession(
    uid: String,
    sid: String,
    remarks: String?,
    busi_session_buff: ByteArray?,
    join_timestamp: Long,
    update_timestamp: Long?,
    ban_expire_time: Long?
  )

  /**
   * The (uid, sid) key comes last, and join_timestamp and role are not among the written values.
   */
  fun updateUserInSessionByUid(
    remarks: String?,
    busi_session_buff: ByteArray?,
    update_timestamp: Long?,
    ban_expire_time: Long?,
    uid: String,
    sid: String
  )
}
