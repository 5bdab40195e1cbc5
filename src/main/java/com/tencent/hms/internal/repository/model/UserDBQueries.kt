/*
 * Reads users by a collection of uids and inserts or updates one user row at a time. Reads come as
 * a mapper overload and a UserDB overload.
 */
package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface UserDBQueries : Transacter {
  fun <T : Any> queryUserByUids(uid: Collection<String>, mapper: (
    uid: String,
    name: String?,
    avatar_url: String?,
    remarks: String?,
    busi_buff: ByteArray?,
    update_timestamp: Long?
  ) -> T): Query<T>

  fun queryUserByUids(uid: Collection<String>): Query<UserDB>

  fun insertUser(
    uid: String,
    name: String?,
    avatar_url: String?,
    remarks: String?,
    busi_buff: ByteArray?,
    update_timestamp: Long?
  )

  /**
   * uid is the last argument here but the first in insertUser, so positional calls must not be
   * copied between the two.
   */
  fun updateUser(
    name: String?,
    avatar_url: String?,
    remarks: String?,
    busi_buff: ByteArray?,
    update_timestamp: Long?,
    uid: String
  )
}
