/*
 * Row type for a log table holding sid and the help_sequence/local_sequence pair. Impl is the data
 * class form, and its toString lays the three columns out one per line with the margins trimmed.
 */
package com.tencent.hms.internal.repository.model

interface Message_table_write_log {
    val help_sequence: Long

    val local_sequence: Long

    val sid: String

    data class Impl(
        override val help_sequence: Long,
        override val local_sequence: Long,
        override val sid: String
    ) : Message_table_write_log {
        override fun toString(): String = """
        |Message_table_write_log.Impl [
        |  help_sequence: $help_sequence
        |  local_sequence: $local_sequence
        |  sid: $sid
        |]
        """.trimMargin()
    }
}
