/*
 * Refreshes a member observable by calling fetch on its data whenever a user change, or a change
 * in its session, names its uid.
 */
package com.tencent.hms.internal.user

internal class MemberObservableDataOnActiveCallback(
    private val data: UserManager.MemberObservableData
) : MemberInfoUpdateCallback {

    override fun onUserChange(uids: Set<String>) {
        if (uids.contains(data.uid)) {
            data.fetch()
        }
    }

    override fun onUserInSessionChange(sidUids: Map<String, Set<String>>) {
        // A change counts only when it is in this data's own session.
        val uids = sidUids[data.sid]
        if (uids != null && uids.contains(data.uid)) {
            data.fetch()
        }
    }
}
