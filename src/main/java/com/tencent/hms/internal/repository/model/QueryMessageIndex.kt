/*
 * Holds one row that keys a sid with local_sequence and help_sequence, plus an optional sequence.
 * Impl's generated equals compares all four fields, including a null sequence.
 */
package com.tencent.hms.internal.repository.model

public interface QueryMessageIndex {
    public val sid: String

    public val local_sequence: Long

    public val help_sequence: Long

    /**
     * Only this sequence field is nullable in the row, so callers must handle a null here even
     * when both local counters are set.
     */
    public val sequence: Long?

    public data class Impl(
        override val sid: String,
        override val local_sequence: Long,
        override val help_sequence: Long,
        override val sequence: Long?
    ) : QueryMessageIndex {
        override fun toString(): String = """
        |QueryMessageIndex.Impl [
        |  sid: $sid
        |  local_sequence: $local_sequence
        |  help_sequence: $help_sequence
        |  sequence: $sequence
        |]
        """.trimMargin()
    }
}
