/*
 * Wraps a single nullable sequence as a read-only record, and Impl's toString prints it under a
 * "QueryOneMessageAfterSequence.Impl" header.
 */
package com.tencent.hms.internal.repository.model

public interface QueryOneMessageAfterSequence {
    public val sequence: Long?

    public data class Impl(
        override val sequence: Long?
    ) : QueryOneMessageAfterSequence {
        override fun toString(): String = """
        |QueryOneMessageAfterSequence.Impl [
        |  sequence: $sequence
        |]
        """.trimMargin()
    }
}
