/*
 * Alert pairing the executor with the member whose permissions were changed.
 */
package com.tencent.hms.message

import com.tencent.hms.profile.HMSMemberInfo

data class HMSAlertRoleChange(
  val executor: HMSMemberInfo,
  val changedUser: HMSMemberInfo,
): HMSAlertControl()
