package com.tencent.hms.message

/**
 * Hands the separated history, new, updated and deleted messages to dispatchTriggerChanges.
 *
 * @receiver HMSMessageListLogicImpl
 */
 internal fun HMSMessageListLogicImpl.dispatchSessionMessageUpdate(
  insertHistory: Boolean,
  historyMessages: List<HMSMessage>,
  insertNew: Boolean,
  newMessages: List<HMSMessage>,
  newMessageHasHole: Boolean,
  realUpdated: List<HMSMessage>,
  realDeleted: List<HMSMessage>
) {

  // All arguments pass through unchanged and in order. Keep both parameter lists in step.
  dispatchTriggerChanges(insertHistory, historyMessages, insertNew, newMessages, newMessageHasHole, realUpdated, realDeleted)
}
