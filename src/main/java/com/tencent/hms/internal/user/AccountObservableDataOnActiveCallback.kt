/*
 * Keeps an account's observable data in step with user changes: when a change set names the
 * watched uid, the cached user is pushed into the observable.
 */
package com.tencent.hms.internal.user

internal class AccountObservableDataOnActiveCallback(
    private val data: UserManager.AccountObservableData,
) : MemberInfoUpdateCallback {

    override fun onUserInSessionChange(sidUids: Map<String, Set<String>>) {
        super.onUserInSessionChange(sidUids)
    }

    override fun onUserChange(uids: Set<String>) {
        if (uids.contains(data.uid)) {
            // Reads only the in-memory cache, so a uid missing from it leaves the current value
            // unchanged.
            val user = data.manager.userCache[data.uid]
            if (user != null) {
                data.setData(user)
            }
        }
    }
}
