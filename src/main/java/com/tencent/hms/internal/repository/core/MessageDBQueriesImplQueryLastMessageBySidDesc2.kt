/*
 * Default mapper for the last-message-by-sid reader, which places each of the 22 column values
 * into MessageDB.Impl in the order they arrive. It holds no state, so the same object can be
 * shared across queries.
 */
package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.MessageDB

// Default mapper: builds the row model from its constructor.
internal object MessageDBQueriesImplQueryLastMessageBySidDesc2 :
    Function22<String, Long, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String?, ByteArray?, ByteArray?, Long?, Long, String, Long, Long, Long, ByteArray?, Long?, MessageDB.Impl> {
  /**
   * Parameter order must match both the reader's column indexes and the MessageDB.Impl
   * constructor, because equal types such as the run of Booleans would not be caught if mixed up.
   */
  override fun invoke(
    sid: String,
    timestamp: Long,
    sender: String,
    type: Long?,
    countSequence: Long,
    isControl: Boolean,
    isRevoked: Boolean,
    isDeleted: Boolean,
    hasHole: Boolean,
    isRead: Boolean,
    text: String,
    pushText: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    sequence: Long?,
    localSequence: Long,
    clientKey: String,
    revokeNumber: Long,
    updateTimestamp: Long,
    lastSequence: Long,
    extra: ByteArray?,
    extraId: Long?
  ): MessageDB.Impl = MessageDB.Impl(
    sid,
    timestamp,
    sender,
    type,
    countSequence,
    isControl,
    isRevoked,
    isDeleted,
    hasHole,
    isRead,
    text,
    pushText,
    data,
    reminds,
    sequence,
    localSequence,
    clientKey,
    revokeNumber,
    updateTimestamp,
    lastSequence,
    extra,
    extraId
  )
}
