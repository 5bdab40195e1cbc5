package com.tencent.hms.internal.user

/** 成员信息更新回调 */
interface MemberInfoUpdateCallback {
    /** 成员信息更新回调 */
    fun onUserChange(uids: Set<String>) {}

    /** 群成员信息成员信息更新回调 */
    fun onUserInSessionChange(sidUids: Map<String, Set<String>>) {}
}
