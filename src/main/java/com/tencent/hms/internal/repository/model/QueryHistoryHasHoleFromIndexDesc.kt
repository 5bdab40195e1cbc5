/*
 * Row shape returned by queryHistoryHasHoleFromIndexDesc, holding a nullable sequence and an
 * is_deleted flag. Impl is the data class, with a margin-trimmed multi-line toString.
 */
package com.tencent.hms.internal.repository.model

interface QueryHistoryHasHoleFromIndexDesc {
    val sequence: Long?

    val is_deleted: Boolean

    data class Impl(
        override val sequence: Long?,
        override val is_deleted: Boolean
    ) : QueryHistoryHasHoleFromIndexDesc {
        override fun toString(): String = """
        |QueryHistoryHasHoleFromIndexDesc.Impl [
        |  sequence: $sequence
        |  is_deleted: $is_deleted
        |]
        """.trimMargin()
    }
}
