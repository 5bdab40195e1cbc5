/*
 * Holds one logged uid. Impl wraps it in a data class with a readable toString.
 */
package com.tencent.hms.internal.repository.model

interface User_table_log {
  val uid: String

  data class Impl(
    override val uid: String
  ) : User_table_log {
    override fun toString(): String =
        """
        |User_table_log.Impl [
        |  uid: $uid
        |]
        """.trimMargin()
  }
}
