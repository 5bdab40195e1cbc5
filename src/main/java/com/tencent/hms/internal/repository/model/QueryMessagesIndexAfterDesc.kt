/*
 * Describes one indexed row: an optional sequence, two Long local counters and a has_hole flag.
 * Impl is the data class that stores them and prints them line by line.
 */
package com.tencent.hms.internal.repository.model

public interface QueryMessagesIndexAfterDesc {
    public val sequence: Long?

    public val local_sequence: Long

    public val help_sequence: Long

    /**
     * has_hole is a plain Boolean that is stored as given. No code in this record derives it from
     * the sequence fields.
     */
    public val has_hole: Boolean

    public data class Impl(
        override val sequence: Long?,
        override val local_sequence: Long,
        override val help_sequence: Long,
        override val has_hole: Boolean
    ) : QueryMessagesIndexAfterDesc {
        override fun toString(): String = """
        |QueryMessagesIndexAfterDesc.Impl [
        |  sequence: $sequence
        |  local_sequence: $local_sequence
        |  help_sequence: $help_sequence
        |  has_hole: $has_hole
        |]
        """.trimMargin()
    }
}
