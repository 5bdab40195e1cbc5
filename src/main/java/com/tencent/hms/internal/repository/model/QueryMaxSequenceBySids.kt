/*
 * Pairs a sid string with a max_sequence Long as a read-only record. Impl supplies value equality
 * and a toString that prints each field on its own indented line.
 */
package com.tencent.hms.internal.repository.model

public interface QueryMaxSequenceBySids {
    public val sid: String

    public val max_sequence: Long

    public data class Impl(
        override val sid: String,
        override val max_sequence: Long
    ) : QueryMaxSequenceBySids {
        override fun toString(): String = """
        |QueryMaxSequenceBySids.Impl [
        |  sid: $sid
        |  max_sequence: $max_sequence
        |]
        """.trimMargin()
    }
}
