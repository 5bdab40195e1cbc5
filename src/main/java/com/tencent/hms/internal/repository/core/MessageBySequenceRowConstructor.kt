package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.MessageDB

/**
 * Default row factory of the message-by-sequence query: the [MessageDB.Impl] constructor.
 */
private object MessageBySequenceRowConstructor: (String, Long, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String?, ByteArray?, ByteArray?, Long?, Long, String, Long, Long, Long, ByteArray?, Long?) -> MessageDB.Impl by MessageDB::Impl
