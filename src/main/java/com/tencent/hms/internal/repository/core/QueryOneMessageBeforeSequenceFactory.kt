/*
 * Provides a stateless function that wraps a nullable timestamp in
 * QueryOneMessageBeforeSequence.Impl, matching the mapper shape
 * QueryOneMessageBeforeSequenceCursorMapper expects.
 */
package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.QueryOneMessageBeforeSequence

internal object QueryOneMessageBeforeSequenceFactory : (Long?) -> QueryOneMessageBeforeSequence.Impl {
    override fun invoke(timestamp: Long?): QueryOneMessageBeforeSequence.Impl {
        // A null timestamp is kept as null rather than defaulted.
        return QueryOneMessageBeforeSequence.Impl(
            timestamp
        )
    }
}
