package com.tencent.hms.internal.user

internal class AccountObservableDataFetch(private val data: UserManager.AccountObservableData) {

    /**
     * only goes to the network when pullNet is set
     */
    suspend fun load() {
        val user = data.manager.getUsers(listOf(data.uid), !data.pullNet).firstOrNull()
        // If no user comes back, the data keeps its current value.
        if (user != null) {
            data.setData(user)
        }
    }

}
