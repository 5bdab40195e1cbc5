/*
 * Describes one stored user row in which uid is the only non-null column. Impl is a data class
 * that holds the same six values.
 */
package com.tencent.hms.internal.repository.model

interface UserDB {
  val uid: String

  val name: String?

  val avatar_url: String?

  val remarks: String?

  val busi_buff: ByteArray?

  val update_timestamp: Long?

  data class Impl(
    override val uid: String,
    override val name: String?,
    override val avatar_url: String?,
    override val remarks: String?,
    override val busi_buff: ByteArray?,
    override val update_timestamp: Long?
  ) : UserDB {
    // busi_buff prints as an array reference rather than its bytes. Impl's equals also compares
    // that array by identity, so two rows with equal bytes are unequal.
    override fun toString(): String =
        """
        |UserDB.Impl [
        |  uid: $uid
        |  name: $name
        |  avatar_url: $avatar_url
        |  remarks: $remarks
        |  busi_buff: $busi_buff
        |  update_timestamp: $update_timestamp
        |]
        """.trimMargin()
  }
}
