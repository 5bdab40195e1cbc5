/*
 * Provides a stateless function that wraps a nullable timestamp in
 * QueryOneMessageAfterSequence.Impl, matching the mapper shape
 * QueryOneMessageAfterSequenceCursorMapper expects.
 */
package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.QueryOneMessageAfterSequence

internal object QueryOneMessageAfterSequenceFactory : (Long?) -> QueryOneMessageAfterSequence.Impl {
    override fun invoke(timestamp: Long?): QueryOneMessageAfterSequence.Impl {
        // A null timestamp is kept as null rather than defaulted.
        return QueryOneMessageAfterSequence.Impl(
            timestamp
        )
    }
}
