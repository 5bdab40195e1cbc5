package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.QueryMessageIndex

/**
 * Default row factory of the message-index query: the [QueryMessageIndex.Impl] constructor.
 */
private object MessageIndexRowConstructor: (String, Long, Long, Long?) -> QueryMessageIndex.Impl by QueryMessageIndex::Impl
