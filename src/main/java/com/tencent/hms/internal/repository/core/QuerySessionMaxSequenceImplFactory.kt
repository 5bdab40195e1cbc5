/*
 * Builds a QuerySessionMaxSequence.Impl from a sid and a nullable max sequence, as a singleton
 * that can be passed wherever a (String, Long?) function is expected.
 */
package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.QuerySessionMaxSequence

private object QuerySessionMaxSequenceImplFactory : (String, Long?) -> QuerySessionMaxSequence.Impl {
  override fun invoke(sid: String, max_sequence: Long?): QuerySessionMaxSequence.Impl {
    return QuerySessionMaxSequence.Impl(sid, max_sequence)
  }
}
