/*
 * Row type for a log table with an id, a local_sequence/help_sequence pair and an operation code.
 * The interface exposes read-only columns, Impl carries them as a data class with value equality,
 * and its toString prints one column per line.
 */
package com.tencent.hms.internal.repository.model

interface Message_table_for_session_write_log {
    val id: Long

    val local_sequence: Long

    val help_sequence: Long

    val operation: Long

    data class Impl(
        override val id: Long,
        override val local_sequence: Long,
        override val help_sequence: Long,
        override val operation: Long
    ) : Message_table_for_session_write_log {
        override fun toString(): String = """
        |Message_table_for_session_write_log.Impl [
        |  id: $id
        |  local_sequence: $local_sequence
        |  help_sequence: $help_sequence
        |  operation: $operation
        |]
        """.trimMargin()
    }
}
