/*
 * Loads missing users for the weak cache in one batch query by uid and turns each row into an
 * HMSUser keyed by that uid.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.internal.WeakCache
import com.tencent.hms.internal.repository.model.UserDB
import com.tencent.hms.profile.HMSUser

class UserCache(private val manager: UserManager) : WeakCache<String, HMSUser>() {
    override fun createMany(keys: List<String>): Map<String, HMSUser> {
        // Uids with no stored row are left out of the returned map.
        return manager.hmsCore.database.userDBQueries.queryUserByUids(keys).executeAsList()
                .map { it.uid to HMSUser.fromDB(it, manager.hmsCore.serializer) }
                .toMap()
    }
}
