/*
 * Fills the weak cache of per-session users for missing (sid, uid) keys, running one query per
 * distinct session id and keying each returned row by its own sid and uid.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.internal.WeakCache
import com.tencent.hms.profile.HMSUserInSession

class UserSessionCache(private val manager: UserManager) : WeakCache<Pair<String, String>, HMSUserInSession>() {

    override fun createMany(keys: List<Pair<String, String>>): Map<Pair<String, String>, HMSUserInSession> {
        val map = mutableMapOf<Pair<String, String>, HMSUserInSession>()
        // Grouping by sid means the keys (s1,a), (s1,b), (s2,c) need two queries, not three.
        keys.groupBy { it.first }.forEach { (sid, userWithSameSid) ->
            manager.hmsCore.database.userInSessionDBQueries.queryUserInSessionByUids(sid, userWithSameSid.map { it.second })
                    .executeAsList().map {
                        HMSUserInSession.fromDB(it, manager.hmsCore.serializer)
                    }.forEach { user ->
                        map[user.sid to user.uid] = user
                    }
        }
        // Pairs with no matching row are absent from the result.
        return map
    }
}
