/*
 * Alert carrying the member who left, taken from ExitSession's required exitUser.
 */
package com.tencent.hms.message

import com.tencent.hms.profile.HMSMemberInfo

data class HMSAlertExitSession(
  val exitedUser: HMSMemberInfo,
): HMSAlertControl()
