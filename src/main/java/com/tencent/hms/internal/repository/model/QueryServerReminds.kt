/*
 * Wraps a single nullable byte array as a read-only record. Impl's toString shows the array's
 * default string form, not its contents.
 */
package com.tencent.hms.internal.repository.model

public interface QueryServerReminds {
    public val server_reminds: ByteArray?

    public data class Impl(
        override val server_reminds: ByteArray?
    ) : QueryServerReminds {
        override fun toString(): String = """
        |QueryServerReminds.Impl [
        |  server_reminds: $server_reminds
        |]
        """.trimMargin()
    }
}
