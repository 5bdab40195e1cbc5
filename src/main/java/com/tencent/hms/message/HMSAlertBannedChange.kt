/*
 * Alert for an executor changing a member's ban, with its duration.
 */
package com.tencent.hms.message

import com.tencent.hms.profile.HMSMemberInfo

data class HMSAlertBannedChange(
  val executor: HMSMemberInfo,
  val changedUser: HMSMemberInfo,
  val duringTimeOfBan: Long,
): HMSAlertControl()
