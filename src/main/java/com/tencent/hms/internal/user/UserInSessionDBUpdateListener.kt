/*
 * Handles user-in-session change logs on the manager's serial executor: each changed (sid, uid)
 * pair leaves the session cache, then listeners get the changed uids grouped by session.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.internal.repository.model.User_in_session_table_log

class UserInSessionDBUpdateListener(
    private val manager: UserManager
) : (List<User_in_session_table_log>) -> Unit {
    override fun invoke(changed: List<User_in_session_table_log>) {
        manager.serialCoroutineExecutor.execute {
            changed.forEach {
                manager.userSessionCache.remove(it.sid to it.uid)
            }
            // Example: logs (s1,u1), (s1,u1), (s2,u2) become {s1=[u1], s2=[u2]}, and the sets drop
            // the repeated entry.
            val changedMap = changed.groupBy { it.sid }.mapValues { entry ->
                entry.value.map { it.uid }.toHashSet()
            }
            manager.updateNotifyList.forEach {
                it.value?.onUserInSessionChange(changedMap)
            }
        }
    }
}
