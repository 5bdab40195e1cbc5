/*
 * Describes a user's membership row in a session, identified by uid and sid. join_timestamp is
 * required, and every other detail may be null. Impl is a data class that holds the same eight
 * values.
 */
package com.tencent.hms.internal.repository.model

interface UserInSessionDB {
  val uid: String

  val sid: String

  val remarks: String?

  val busi_session_buff: ByteArray?

  val join_timestamp: Long

  val update_timestamp: Long?

  val ban_expire_time: Long?

  val role: Long?

  data class Impl(
    override val uid: String,
    override val sid: String,
    override val remarks: String?,
    override val busi_session_buff: ByteArray?,
    override val join_timestamp: Long,
    override val update_timestamp: Long?,
    override val ban_expire_time: Long?,
    override val role: Long?
  ) : UserInSessionDB {
    // busi_session_buff prints as an array reference, and equals compares it by identity, so two
    // Impl values with equal bytes still differ.
    override fun toString(): String =
        """
        |UserInSessionDB.Impl [
        |  uid: $uid
        |  sid: $sid
        |  remarks: $remarks
        |  busi_session_buff: $busi_session_buff
        |  join_timestamp: $join_timestamp
        |  update_timestamp: $update_timestamp
        |  ban_expire_time: $ban_expire_time
        |  role: $role
        |]
        """.trimMargin()
  }
}
