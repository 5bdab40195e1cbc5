package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.QueryMessagesExistance

/**
 * Default row factory of the messages-existance query: the [QueryMessagesExistance.Impl] constructor.
 */
private object ExistanceRowConstructor: (String, Long?, Long, Long?) -> QueryMessagesExistance.Impl by QueryMessagesExistance::Impl
