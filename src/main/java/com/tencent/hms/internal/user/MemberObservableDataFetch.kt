/*
 * Loads one user's member info for one session into its observable data, going to the network only
 * on the first load and only when pullNet is set.
 */
package com.tencent.hms.internal.user

internal class MemberObservableDataFetch(
    private val data: UserManager.MemberObservableData,
) {

    /**
     * 只会拉取一次
     */
    suspend fun load() {
        val isFirstAndPullNet = data.pullNet && data.firstRequest
        // Cleared before the request, so every later load reads the cache.
        data.firstRequest = false

        if (isFirstAndPullNet) {
            val pullResult =
                data.manager.pullUsersMemberInfo(data.sid, listOf(data.uid)).firstOrNull()
            if (pullResult != null) {
                data.setData(pullResult)
            }
        } else {
            val cacheResult =
                data.manager.getUsersMemberInfoCache(data.sid, listOf(data.uid)).firstOrNull()
            if (cacheResult != null) {
                data.setData(cacheResult)
            }
        }
    }

}
