/*
 * Alert naming the executor and every member they removed from a session.
 */
package com.tencent.hms.message

import com.tencent.hms.profile.HMSMemberInfo

data class HMSAlertDeleteFromSession(val executor: HMSMemberInfo, val deletedUsers: List<HMSMemberInfo>) : HMSAlertControl()
