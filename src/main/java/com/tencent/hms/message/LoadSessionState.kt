package com.tencent.hms.message

import com.tencent.hms.HMSException
import com.tencent.hms.HMSLogDelegate
import com.tencent.hms.internal.trigger.TriggerManager

/**
 * load session maxSequence and register the session and user listeners, then load the newest
 * messages: a message written while they load reaches the list through the listeners
 */
internal fun HMSMessageListLogicImpl.loadSessionState() {
  try {
    // A session with no stored row starts from sequence zero.
    sessionMaxSequence = hmsCore.database.sessionDBQueries.queryMaxSequenceBySids(listOf(sid)).executeAsOneOrNull()?.max_sequence ?: 0L
    hmsCore.triggerManager.registerTriggerCallback(TriggerManager.TriggerType.SESSION_MESSAGE, sessionMessageListener,  sid)
    hmsCore.triggerManager.registerTriggerCallback(TriggerManager.TriggerType.SESSION, sessionListener)
    hmsCore.userManager.addDataChangeListener(userChangeListener)
    loadMoreNewMessages()
  } catch (e: HMSException) {
    // The error is logged, not rethrown. Listeners stay unregistered if it came first.
    hmsCore.logger.proxy.log(HMSLogDelegate.LogLevel.ERROR, "HMSMessageListLogic", "init", e)
  }
}
