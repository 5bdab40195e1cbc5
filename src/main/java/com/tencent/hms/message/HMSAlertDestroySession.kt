/*
 * Alert recording which member destroyed the session, built from DestroySession data.
 */
package com.tencent.hms.message

import com.tencent.hms.profile.HMSMemberInfo

data class HMSAlertDestroySession(val executor: HMSMemberInfo) : HMSAlertControl()
