package com.tencent.hms.internal.repository.model

/**
 * Carries only these three session columns; Impl instances compare equal when all three values
 * match.
 */
public interface QuerySessionLocalColumnsForUnreadCount {
  public val is_deleted: Boolean

  public val local_read_sequence: Long

  public val latest_message_timestamp: Long

  public data class Impl(
    override val is_deleted: Boolean,
    override val local_read_sequence: Long,
    override val latest_message_timestamp: Long
  ) : QuerySessionLocalColumnsForUnreadCount {
    /**
     * trimMargin removes everything up to and including each leading bar.
     */
    override fun toString(): String = """
        |QuerySessionLocalColumnsForUnreadCount.Impl [
        |  is_deleted: $is_deleted
        |  local_read_sequence: $local_read_sequence
        |  latest_message_timestamp: $latest_message_timestamp
        |]
        """.trimMargin()
  }
}
