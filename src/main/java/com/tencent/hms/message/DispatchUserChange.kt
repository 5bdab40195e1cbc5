package com.tencent.hms.message

import com.tencent.hms.profile.HMSMemberInfo
import kotlinx.coroutines.withContext

/**
  * Check the changed users that appear in the list and refresh the sender member info of their messages
  */
 internal suspend fun HMSMessageListLogicImpl.dispatchUserChange(uids: Set<String>) {
  // Only changed users already shown in this list are looked up.
  val usersInListIntersect = usersInList.intersect(uids).toList()
  val memberInfoMap = withContext(hmsCore.executors.worker) {
    hmsCore.userManager.getUsersMemberInfoCache(sid, usersInListIntersect).map { it.user.uid to it }.toMap()
  }

  // Only plain messages carry sender member info. Other messages are left unchanged.
  messageList.forEachIndexed { index, hmsMessage ->
    when (hmsMessage) {
      is HMSPlainMessage -> {
        // Senders without fresh cached info keep their current value.
        memberInfoMap[hmsMessage.sender]?.let { memberInfo: HMSMemberInfo ->
          messageList[index] = hmsMessage.copy(memberInfo = memberInfo)
        }
      }
      else -> {}
    }
  }
}
