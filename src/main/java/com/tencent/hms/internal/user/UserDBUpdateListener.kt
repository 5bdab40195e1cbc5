/*
 * Handles user table change logs on the manager's serial executor by dropping the changed uids
 * from the user cache and then telling registered listeners which uids changed.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.internal.repository.model.User_table_log

class UserDBUpdateListener(
    private val manager: UserManager
) : (List<User_table_log>) -> Unit {
    override fun invoke(changed: List<User_table_log>) {
        manager.serialCoroutineExecutor.execute {
            val changedUids = changed.map {
                it.uid
            }.toHashSet()
            changedUids.forEach {
                // Eviction runs before notification, so a listener that reads back gets fresh
                // data.
                manager.userCache.remove(it)
            }
            manager.updateNotifyList.forEach {
                // Entries whose value is null are skipped.
                it.value?.onUserChange(changedUids)
            }
        }
    }
}
