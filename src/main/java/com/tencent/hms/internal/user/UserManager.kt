/*
 * Serves user profiles and session membership from two caches backed by the database, and pulls
 * from the backend on request. A backend reply goes through a response handler that writes the
 * database. The affected cache entries are then removed, so the next read reloads them. Database
 * change callbacks stay registered with the trigger manager only while updateNotifyList holds at
 * least one listener: they are added with the first listener and removed with the last.
 */
package com.tencent.hms.internal.user

import com.tencent.hms.HMSCore
import com.tencent.hms.HMSRequestType
import com.tencent.hms.internal.SerialCoroutineExecutor
import com.tencent.hms.internal.protocol.GetSessionMemberInfoByUidsReq
import com.tencent.hms.internal.protocol.GetSessionMemberInfoByUidsRsp
import com.tencent.hms.internal.protocol.GetUserProfileReq
import com.tencent.hms.internal.protocol.GetUserProfileRsp
import com.tencent.hms.internal.repository.model.User_in_session_table_log
import com.tencent.hms.internal.repository.model.User_table_log
import com.tencent.hms.internal.trigger.TriggerManager
import com.tencent.hms.profile.HMSMemberInfo
import com.tencent.hms.profile.HMSUser
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** Users and their membership in sessions, cached from userDB and fetched from the backend. */
class UserManager internal constructor(val hmsCore: HMSCore) {
    val userCache = UserCache(this)
    val userSessionCache = UserSessionCache(this)
    /**
     * An ordered map used as a set of listeners, where key and value are the same object.
     */
    val updateNotifyList = LinkedHashMap<MemberInfoUpdateCallback, MemberInfoUpdateCallback?>()
    val serialCoroutineExecutor by lazy { SerialCoroutineExecutor(hmsCore.hmsScope) }

    private val userListener: (List<User_table_log>) -> Unit = UserDBUpdateListener(this)
    private val userInSessionListener: (List<User_in_session_table_log>) -> Unit = UserInSessionDBUpdateListener(this)
    /**
     * A no-op continuation handed to the response handlers.
     */
    private val continuation = Continuation<Any?>(EmptyCoroutineContext) {}

    /**
     * The trigger callbacks are registered only when the first listener arrives. Adding the same
     * listener again changes nothing.
     */
    fun addDataChangeListener(listener: MemberInfoUpdateCallback) {
        if (updateNotifyList.isEmpty()) {
            hmsCore.triggerManager.registerTriggerCallback(TriggerManager.TriggerType.USER, userListener)
            hmsCore.triggerManager.registerTriggerCallback(TriggerManager.TriggerType.USER_IN_SESSION, userInSessionListener)
        }
        updateNotifyList[listener] = listener
    }

    /**
     * Removing a listener that is absent while the map is empty unregisters again, which removes
     * nothing.
     */
    fun removeDataChangeListener(listener: MemberInfoUpdateCallback) {
        updateNotifyList.remove(listener)
        if (updateNotifyList.isEmpty()) {
            hmsCore.triggerManager.unregisterTriggerCallback(TriggerManager.TriggerType.USER, userListener)
            hmsCore.triggerManager.unregisterTriggerCallback(TriggerManager.TriggerType.USER_IN_SESSION, userInSessionListener)
        }
    }

    /** The users from the database; with [localOnly] false, those it lacks come from the backend. */
    suspend fun getUsers(uids: List<String>, localOnly: Boolean): List<HMSUser> {
        // This lookup is returned only on the localOnly path. Otherwise it is replaced by the
        // reload below.
        val cached = userCache.getMany(uids)
        if (!localOnly) {
            // Every requested uid is pulled, not only those missing from the cache.
            val pullUids = uids.toList()
            val reply = hmsCore.sendRequestWithRetry(
                HMSRequestType.GetUserProfile,
                GetUserProfileReq(hmsHeader = hmsCore.header(), uids = pullUids),
                GetUserProfileRsp.ADAPTER
            )
            UsersRspHandler(reply, this, continuation, pullUids, uids).process()
            // Evicting after the handler has written the database makes getMany reload these users
            // from there.
            pullUids.forEach { userCache.remove(it) }
            val fresh = userCache.getMany(uids)
            // Follows the order of uids and drops uids the database still lacks, so the result can
            // be shorter than the request.
            return uids.mapNotNull { fresh[it] }
        }
        return uids.mapNotNull { cached[it] }
    }

    suspend fun pullUsersMemberInfo(sid: String, uids: List<String>): List<HMSMemberInfo> {
        val reply = hmsCore.sendRequestWithRetry(
            HMSRequestType.GetSessionMemberInfoByUids,
            GetSessionMemberInfoByUidsReq(hmsHeader = hmsCore.header(), sessionID = sid, uids = uids),
            GetSessionMemberInfoByUidsRsp.ADAPTER
        )
        // The handler writes both users and memberships, so both caches are evicted for every uid.
        PullUsersMemberInfoRspHandler(reply, this, continuation, sid, uids).process()
        uids.forEach {
            userCache.remove(it)
            userSessionCache.remove(sid to it)
        }
        return getUsersMemberInfoCache(sid, uids)
    }

    /** What the database knows of each user in the session; an unknown user gets a bare entry. */
    fun getUsersMemberInfoCache(sid: String, uids: List<String>): List<HMSMemberInfo> {
        val users = userCache.getMany(uids)
        val inSession = userSessionCache.getMany(uids.map { sid to it })
        // The stored user decides. A stored user yields an HMSMemberInfo with its session row,
        // which may be null. A user not stored yields fake(uid), even if a session row exists.
        return uids.map { uid ->
            users[uid]?.let { HMSMemberInfo(it, inSession[sid to uid]) } ?: HMSMemberInfo.fake(uid)
        }
    }
}
