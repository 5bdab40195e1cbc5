/*
 * Holds one logged sid and uid pair as returned by queryUserInSessionLog. Impl is its data class.
 */
package com.tencent.hms.internal.repository.model

interface User_in_session_table_log {
  val sid: String

  val uid: String

  data class Impl(
    override val sid: String,
    override val uid: String
  ) : User_in_session_table_log {
    override fun toString(): String =
        """
        |User_in_session_table_log.Impl [
        |  sid: $sid
        |  uid: $uid
        |]
        """.trimMargin()
  }
}
