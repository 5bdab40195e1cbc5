/*
 * Wraps a single sid as a row type, and Impl prints it in a margin-trimmed block.
 */
package com.tencent.hms.internal.repository.model

interface Session_table_log {
    val sid: String

    data class Impl(
        override val sid: String
    ) : Session_table_log {
        override fun toString(): String = """
        |Session_table_log.Impl [
        |  sid: $sid
        |]
        """.trimMargin()
    }
}
