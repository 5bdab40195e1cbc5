/*
 * Supplies a stateless function that builds a QueryMessagesIndexAfterDesc.Impl from four values,
 * matching the mapper signature QueryMessagesIndexAfterDescCursorMapper expects.
 */
package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.QueryMessagesIndexAfterDesc

internal object QueryMessagesIndexAfterDescFactory : (Long?, Long, Long, Boolean) -> QueryMessagesIndexAfterDesc.Impl {
    override fun invoke(sid: Long?, sequence: Long, timestamp: Long, isControl: Boolean): QueryMessagesIndexAfterDesc.Impl {
        // Arguments are passed straight through in the same order the cursor mapper reads columns
        // 0 to 3.
        return QueryMessagesIndexAfterDesc.Impl(
            sid,
            sequence,
            timestamp,
            isControl
        )
    }
}
