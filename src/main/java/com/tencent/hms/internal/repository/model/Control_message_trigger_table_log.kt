/*
 * Defines a two-field record, sid and client_key, as a read-only interface with one immutable data
 * class implementation, Impl.
 */
package com.tencent.hms.internal.repository.model

interface Control_message_trigger_table_log {
  val sid: String

  val client_key: String

  data class Impl(
    override val sid: String,
    override val client_key: String
  ) : Control_message_trigger_table_log {
    /**
     * trimMargin cuts each line up to its bar, so each field prints on its own line with a
     * two-space indent.
     */
    override fun toString(): String = """
        |Control_message_trigger_table_log.Impl [
        |  sid: $sid
        |  client_key: $client_key
        |]
        """.trimMargin()
  }
}
