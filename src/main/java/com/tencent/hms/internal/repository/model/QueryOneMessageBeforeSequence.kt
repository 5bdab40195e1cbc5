/*
 * Wraps a single nullable sequence as a read-only record, and Impl's toString prints it under a
 * "QueryOneMessageBeforeSequence.Impl" header.
 */
package com.tencent.hms.internal.repository.model

public interface QueryOneMessageBeforeSequence {
    public val sequence: Long?

    public data class Impl(
        override val sequence: Long?
    ) : QueryOneMessageBeforeSequence {
        override fun toString(): String = """
        |QueryOneMessageBeforeSequence.Impl [
        |  sequence: $sequence
        |]
        """.trimMargin()
    }
}
