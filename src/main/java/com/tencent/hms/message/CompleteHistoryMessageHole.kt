package com.tencent.hms.message

/**
 * Complete the deleted history message hole of this session starting at [from].
 */
 internal suspend fun HMSMessageListLogicImpl.completeHistoryMessageHole(from: HMSMessageIndex) {
  // This only forwards to the receive manager, scoped to this session.
  hmsCore.messageReceiveManager.completeHistoryDeletedMessageHole(sid, from)
 }
