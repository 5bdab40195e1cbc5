/*
 * Row type with a non-null sequence, sid and sender. Impl takes equals and hashCode from those
 * three values and has a multi-line toString.
 */
package com.tencent.hms.internal.repository.model

interface New_message_table_write_log {
    val sequence: Long

    val sid: String

    val sender: String

    data class Impl(
        override val sequence: Long,
        override val sid: String,
        override val sender: String
    ) : New_message_table_write_log {
        override fun toString(): String = """
        |New_message_table_write_log.Impl [
        |  sequence: $sequence
        |  sid: $sid
        |  sender: $sender
        |]
        """.trimMargin()
    }
}
