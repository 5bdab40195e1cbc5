/*
 * Single-column row whose last_message_time is nullable, so readers must handle null. Impl wraps
 * the value and gives it a readable toString.
 */
package com.tencent.hms.internal.repository.model

interface QueryLatestMessageTimestamp {
    val last_message_time: Long?

    data class Impl(
        override val last_message_time: Long?
    ) : QueryLatestMessageTimestamp {
        override fun toString(): String = """
        |QueryLatestMessageTimestamp.Impl [
        |  last_message_time: $last_message_time
        |]
        """.trimMargin()
    }
}
