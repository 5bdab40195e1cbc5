/*
 * Default mapper for the two-column sequence and hasHole row, passing both values unchanged into
 * QueryHistoryHasHoleFromIndexDesc.Impl for use with
 * MessageDBQueriesImplQueryHistoryHasHoleFromIndexDesc1.
 */
package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.QueryHistoryHasHoleFromIndexDesc

// Default mapper: builds the row model from its constructor.
internal object MessageDBQueriesImplQueryHistoryHasHoleFromIndexDesc2 :
    Function2<Long?, Boolean, QueryHistoryHasHoleFromIndexDesc.Impl> {
  override fun invoke(
    sequence: Long?,
    hasHole: Boolean
  ): QueryHistoryHasHoleFromIndexDesc.Impl = QueryHistoryHasHoleFromIndexDesc.Impl(sequence, hasHole)
}
