/*
 * Defines a message record as a read-only interface with one data class implementation, Impl,
 * which carries twenty-two strings, longs, booleans and byte arrays. Callers can read a record
 * through the interface alone. Impl fixes every value at construction and also supplies equality,
 * copy and a multi-line toString.
 */
package com.tencent.hms.internal.repository.model

interface MessageDB {
  val sid: String

  val timestamp: Long

  val sender: String

  /**
   * Nullable, unlike status, so readers must handle a record with no type.
   */
  val type: Long?

  val status: Long

  /**
   * Each flag is set on its own; nothing here stops is_deleted and is_revoked from both being
   * true.
   */
  val is_control: Boolean

  val is_read: Boolean

  val is_deleted: Boolean

  val is_revoked: Boolean

  val has_hole: Boolean

  val text: String

  val push_text: String?

  val data: ByteArray?

  val reminds: ByteArray?

  val sequence: Long?

  val count_sequence: Long

  val client_key: String

  val local_sequence: Long

  val help_sequence: Long

  val revoke_number: Long

  /**
   * Raw bytes are kept as given, and copy() shares the same arrays because nothing here copies
   * them.
   */
  val extension: ByteArray?

  val update_timestamp: Long?

  data class Impl(
    override val sid: String,
    override val timestamp: Long,
    override val sender: String,
    override val type: Long?,
    override val status: Long,
    override val is_control: Boolean,
    override val is_read: Boolean,
    override val is_deleted: Boolean,
    override val is_revoked: Boolean,
    override val has_hole: Boolean,
    override val text: String,
    override val push_text: String?,
    override val data: ByteArray?,
    override val reminds: ByteArray?,
    override val sequence: Long?,
    override val count_sequence: Long,
    override val client_key: String,
    override val local_sequence: Long,
    override val help_sequence: Long,
    override val revoke_number: Long,
    override val extension: ByteArray?,
    override val update_timestamp: Long?
  ) : MessageDB {
    // ByteArray fields print through the array's default toString, which shows type and identity
    // rather than contents.
    override fun toString(): String = """
        |MessageDB.Impl [
        |  sid: $sid
        |  timestamp: $timestamp
        |  sender: $sender
        |  type: $type
        |  status: $status
        |  is_control: $is_control
        |  is_read: $is_read
        |  is_deleted: $is_deleted
        |  is_revoked: $is_revoked
        |  has_hole: $has_hole
        |  text: $text
        |  push_text: $push_text
        |  data: $data
        |  reminds: $reminds
        |  sequence: $sequence
        |  count_sequence: $count_sequence
        |  client_key: $client_key
        |  local_sequence: $local_sequence
        |  help_sequence: $help_sequence
        |  revoke_number: $revoke_number
        |  extension: $extension
        |  update_timestamp: $update_timestamp
        |]
        """.trimMargin()
  }
}
