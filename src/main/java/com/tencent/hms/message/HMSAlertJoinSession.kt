/*
 * Alert for members joining; inviter is null when the protocol omits one.
 */
package com.tencent.hms.message

import com.tencent.hms.profile.HMSMemberInfo

data class HMSAlertJoinSession(
  val inviter: HMSMemberInfo?,
  val joinUsers: List<HMSMemberInfo>,
): HMSAlertControl()
