/*
 * Carries three Long sequence counters and an optional byte blob as one read-only record, with
 * Impl as the data class that holds the values.
 */
package com.tencent.hms.internal.repository.model

public interface QueryLocalReminds {
    public val local_read_sequence: Long

    public val read_max_sequence: Long

    public val visible_sequence: Long

    public val local_reminds: ByteArray?

    public data class Impl(
        override val local_read_sequence: Long,
        override val read_max_sequence: Long,
        override val visible_sequence: Long,
        override val local_reminds: ByteArray?
    ) : QueryLocalReminds {
        // trimMargin cuts each line up to its "|", so the text starts "QueryLocalReminds.Impl [".
        // The array prints through its default toString, which shows its type and identity hash,
        // not its bytes.
        override fun toString(): String = """
        |QueryLocalReminds.Impl [
        |  local_read_sequence: $local_read_sequence
        |  read_max_sequence: $read_max_sequence
        |  visible_sequence: $visible_sequence
        |  local_reminds: $local_reminds
        |]
        """.trimMargin()
    }
}
