/*
 * Reports, for one client_key, an optional sequence, a required timestamp and an optional
 * update_timestamp. Impl gives value equality and a multi-line toString.
 */
package com.tencent.hms.internal.repository.model

public interface QueryMessagesExistance {
    public val client_key: String

    /**
     * A null sequence stays null in Impl and prints as "sequence: null" in toString.
     */
    public val sequence: Long?

    public val timestamp: Long

    /**
     * Both nullable fields, this one and sequence, can be null independently of each other, while
     * timestamp always holds a value.
     */
    public val update_timestamp: Long?

    public data class Impl(
        override val client_key: String,
        override val sequence: Long?,
        override val timestamp: Long,
        override val update_timestamp: Long?
    ) : QueryMessagesExistance {
        override fun toString(): String = """
        |QueryMessagesExistance.Impl [
        |  client_key: $client_key
        |  sequence: $sequence
        |  timestamp: $timestamp
        |  update_timestamp: $update_timestamp
        |]
        """.trimMargin()
    }
}
