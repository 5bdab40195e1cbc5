/*
 * Supplies a ready-made mapper whose function type matches the one QueryLastOneMessageBySidDesc1
 * takes when T is MessageDB.Impl. Pairing the two reads a row straight into that model.
 */
package com.tencent.hms.internal.repository.core

import com.tencent.hms.internal.repository.model.MessageDB

// Default row mapper: builds a MessageDB.Impl from the selected columns.
internal object QueryLastOneMessageBySidDesc2 : (String, Long, String, Long?, Long, Boolean,
    Boolean, Boolean, Boolean, Boolean, String, String?, ByteArray?, ByteArray?, Long?, Long,
    String, Long, Long, Long, ByteArray?, Long?) -> MessageDB.Impl {
  /**
   * Forwards each argument unchanged, by position, to the MessageDB.Impl constructor. Names play
   * no part, so entityID here is whatever the caller passes fourth. Reordering either list moves
   * values into the wrong fields, with no compile error where the types agree.
   */
  override fun invoke(
    id: String,
    timestamp: Long,
    sid: String,
    entityID: Long?,
    status: Long,
    hasRead: Boolean,
    hasSent: Boolean,
    isDeleted: Boolean,
    isRecalled: Boolean,
    isEncrypted: Boolean,
    type: String,
    content: String?,
    attachmentId: ByteArray?,
    remoteId: ByteArray?,
    remoteSequence: Long?,
    localSequence: Long,
    chatID: String,
    createAt: Long,
    updateAt: Long,
    expireAt: Long,
    decryptedPayload: ByteArray?,
    messageID: Long?
  ): MessageDB.Impl = MessageDB.Impl(
    id,
    timestamp,
    sid,
    entityID,
    status,
    hasRead,
    hasSent,
    isDeleted,
    isRecalled,
    isEncrypted,
    type,
    content,
    attachmentId,
    remoteId,
    remoteSequence,
    localSequence,
    chatID,
    createAt,
    updateAt,
    expireAt,
    decryptedPayload,
    messageID
  )
}
