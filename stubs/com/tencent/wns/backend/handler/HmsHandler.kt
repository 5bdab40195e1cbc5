/*
 * Part of the backend stand-in (see WnsBackend): answers the HMS chat SDK's commands ("hms.*",
 * raw HMS protocol messages) from sessions, messages and blacklists kept in the backend's store.
 */
package com.tencent.wns.backend.handler

import com.tencent.hms.internal.protocol.AddToBlackListReq
import com.tencent.hms.internal.protocol.AddToBlackListRsp
import com.tencent.hms.internal.protocol.CreateSessionReq
import com.tencent.hms.internal.protocol.JoinToSessionReq
import com.tencent.hms.internal.protocol.JoinToSessionRsp
import com.tencent.hms.internal.protocol.CreateSessionRsp
import com.tencent.hms.internal.protocol.GetBlackListRsp
import com.tencent.hms.internal.protocol.GetC2CSessionByToUidReq
import com.tencent.hms.internal.protocol.GetC2CSessionByToUidRsp
import com.tencent.hms.internal.protocol.GetRangeMessageReq
import com.tencent.hms.internal.protocol.GetRangeMessageRsp
import com.tencent.hms.internal.protocol.GetSessionListReq
import com.tencent.hms.internal.protocol.GetSessionListRsp
import com.tencent.hms.internal.protocol.GetSessionMemberInfoByUidsReq
import com.tencent.hms.internal.protocol.GetSessionMemberInfoByUidsRsp
import com.tencent.hms.internal.protocol.GetUserProfileReq
import com.tencent.hms.internal.protocol.GetUserProfileRsp
import com.tencent.hms.internal.protocol.HeartbeatRsp
import com.tencent.hms.internal.protocol.LoginRsp
import com.tencent.hms.internal.protocol.LogoutRsp
import com.tencent.hms.internal.protocol.Message
import com.tencent.hms.internal.protocol.RemoveFromBlackListReq
import com.tencent.hms.internal.protocol.RemoveFromBlackListRsp
import com.tencent.hms.internal.protocol.ReportReadReq
import com.tencent.hms.internal.protocol.ReportReadRsp
import com.tencent.hms.internal.protocol.SendMessageReq
import com.tencent.hms.internal.protocol.SendMessageRsp
import com.tencent.hms.internal.protocol.Session
import com.tencent.hms.internal.protocol.SessionBasicInfo
import com.tencent.hms.internal.protocol.SessionType
import com.tencent.hms.internal.protocol.User
import com.tencent.hms.internal.protocol.UserInSession
import com.tencent.hms.internal.protocol.UserInSessionSequence
import com.tencent.wns.backend.BackendCall
import com.tencent.wns.backend.BackendException
import com.tencent.wns.backend.BackendStore
import com.tencent.wns.backend.CommandHandler
import com.tencent.wns.backend.WnsBackend

class HmsHandler : CommandHandler {

    private class ChatSession(
        val sid: String,
        val type: SessionType,
        val name: String?,
        val avatarUrl: String?,
        val owner: String,
        val createTime: Long
    ) {
        val members = LinkedHashSet<String>()
        val messages = ArrayList<Message>()
        val readSequence = HashMap<String, Long>()
    }

    @Suppress("UNCHECKED_CAST")
    private fun sessions(store: BackendStore) = store.table("hms.sessions") as MutableMap<String, Any>

    @Suppress("UNCHECKED_CAST")
    private fun blackList(store: BackendStore, uid: String): MutableSet<String> =
        store.table("hms.blacklist").getOrPut(uid) { LinkedHashSet<String>() } as MutableSet<String>

    private fun session(store: BackendStore, sid: String?): ChatSession =
        sessions(store)[sid ?: ""] as? ChatSession ?: throw BackendException(NO_SESSION, "no session $sid")

    private fun c2cKey(a: String, b: String) = if (a < b) "$a|$b" else "$b|$a"

    /** The session as [uid] sees it: the other member as to-uid and its own read sequence. */
    private fun toProto(session: ChatSession, uid: String) = Session(
        sessionBasicInfo = SessionBasicInfo(
            sid = session.sid, type = session.type, updateTimestamp = session.createTime,
            avatarUrl = session.avatarUrl, name = session.name,
            toUid = if (session.type == SessionType.C2C) session.members.firstOrNull { it != uid } else null,
            createTimestamp = session.createTime, memberNumber = session.members.size,
            ownerUid = session.owner
        ),
        userInSessionSequence = UserInSessionSequence(
            maxSequence = session.messages.size.toLong(),
            readMaxSequence = session.readSequence[uid] ?: 0L,
            visibleSequence = 0L
        )
    )

    private fun createSession(store: BackendStore, creator: String, type: SessionType, uids: List<String>,
                              name: String?, avatar: String?): ChatSession {
        val members = (listOf(creator) + uids).distinct()
        val key = if (type == SessionType.C2C) c2cKey(members.first(), members.last()) else null
        key?.let { (store.table("hms.c2c")[it] as? String)?.let { sid -> return session(store, sid) } }
        val session = ChatSession("s${store.nextId("hms.session")}", type, name, avatar, creator, System.currentTimeMillis())
        session.members.addAll(members)
        sessions(store)[session.sid] = session
        key?.let { store.table("hms.c2c")[it] = session.sid }
        return session
    }

    @Synchronized
    override fun handle(call: BackendCall): ByteArray {
        val store = call.store
        val uid = call.uid
        return when (call.method) {
            "Login" -> LoginRsp.ADAPTER.encode(LoginRsp(token = "hms-$uid"))
            "Logout" -> LogoutRsp.ADAPTER.encode(LogoutRsp())
            // The next heartbeat is due after the backend's heartbeat interval, in milliseconds.
            "Heartbeat" -> HeartbeatRsp.ADAPTER.encode(
                HeartbeatRsp(nextRequestTimeInterval = WnsBackend.getInstance().heartbeatIntervalMillis.toLong()))
            "SendMessage" -> {
                val req = SendMessageReq.ADAPTER.decode(call.body)
                val results = req.messageStructs.mapNotNull { it.message }.map { message ->
                    val session = session(store, message.sessionID)
                    val blocked = session.type == SessionType.C2C &&
                        session.members.any { it != uid && blackList(store, it).contains(uid) }
                    // A resent message (same client key) gets the answer of its first send.
                    val sent = session.messages.firstOrNull { it.clientKey == message.clientKey }
                    if (uid !in session.members || blocked) {
                        SendMessageRsp.MessageResult(clientKey = message.clientKey, returnCode = if (blocked) BLOCKED else NOT_MEMBER)
                    } else if (sent != null) {
                        SendMessageRsp.MessageResult(
                            sequence = sent.sequence, clientKey = sent.clientKey, countSequence = sent.countSequence,
                            revokeNumber = 0L, timestamp = sent.messageTimestamp, message = sent, returnCode = 0
                        )
                    } else {
                        val stored = message.copy(
                            sequence = session.messages.size + 1L,
                            countSequence = session.messages.size + 1L,
                            revokeNumber = 0L,
                            messageTimestamp = System.currentTimeMillis(),
                            sender = User(uid = uid),
                            sessionID = session.sid
                        )
                        session.messages.add(stored)
                        session.readSequence[uid] = stored.sequence!!
                        SendMessageRsp.MessageResult(
                            sequence = stored.sequence, clientKey = stored.clientKey,
                            countSequence = stored.countSequence, revokeNumber = 0L,
                            timestamp = stored.messageTimestamp, message = stored, returnCode = 0
                        )
                    }
                }
                SendMessageRsp.ADAPTER.encode(SendMessageRsp(results = results))
            }
            "GetRangeMessage" -> {
                val req = GetRangeMessageReq.ADAPTER.decode(call.body)
                val session = session(store, req.sessionID)
                val messages = req.ranges.flatMap { range ->
                    session.messages.filter { it.sequence!! in (range.startSequence ?: 1L)..(range.endSequence ?: Long.MAX_VALUE) }
                }
                GetRangeMessageRsp.ADAPTER.encode(GetRangeMessageRsp(messages = messages))
            }
            "GetSessionList" -> {
                val req = GetSessionListReq.ADAPTER.decode(call.body)
                val mine = sessions(store).values.map { it as ChatSession }.filter { uid in it.members }
                val changed = mine.filter { (req.sidWithMaxSequence[it.sid] ?: -1L) < it.messages.size }.map {
                    GetSessionListRsp.SessionAndMessage(
                        session = toProto(it, uid),
                        latestMessages = it.messages.takeLast(LATEST_MESSAGES)
                    )
                }
                GetSessionListRsp.ADAPTER.encode(GetSessionListRsp(sessionAndMessageList = changed, sessionIDs = mine.map { it.sid }))
            }
            "ReportRead" -> {
                val req = ReportReadReq.ADAPTER.decode(call.body)
                val session = session(store, req.sessionID)
                session.readSequence[uid] = maxOf(session.readSequence[uid] ?: 0L, req.clientReadMaxSequence ?: 0L)
                ReportReadRsp.ADAPTER.encode(ReportReadRsp())
            }
            "CreateSession" -> {
                val req = CreateSessionReq.ADAPTER.decode(call.body)
                val session = createSession(store, uid, req.type ?: SessionType.C2C, req.uids, req.name, req.avatarUrl)
                CreateSessionRsp.ADAPTER.encode(CreateSessionRsp(session = toProto(session, uid)))
            }
            "GetC2CSessionByToUid" -> {
                val req = GetC2CSessionByToUidReq.ADAPTER.decode(call.body)
                val sid = store.table("hms.c2c")[c2cKey(uid, req.touid ?: "")] as? String
                    ?: throw BackendException(NO_SESSION, "no c2c session with ${req.touid}")
                GetC2CSessionByToUidRsp.ADAPTER.encode(GetC2CSessionByToUidRsp(session = toProto(session(store, sid), uid)))
            }
            "JoinToSession" -> {
                val req = JoinToSessionReq.ADAPTER.decode(call.body)
                session(store, req.sessionID).members.add(uid)
                JoinToSessionRsp.ADAPTER.encode(JoinToSessionRsp())
            }
            "GetUserProfile" -> {
                val req = GetUserProfileReq.ADAPTER.decode(call.body)
                GetUserProfileRsp.ADAPTER.encode(GetUserProfileRsp(mapSessionInfo = req.uids.associateWith { user(store, it) }))
            }
            "GetSessionMemberInfoByUids" -> {
                val req = GetSessionMemberInfoByUidsReq.ADAPTER.decode(call.body)
                val session = session(store, req.sessionID)
                val members = req.uids.filter { it in session.members }.map {
                    GetSessionMemberInfoByUidsRsp.MemberInfo(
                        user = user(store, it),
                        userInSession = UserInSession(uid = it, sid = session.sid, joinTimestamp = session.createTime)
                    )
                }
                GetSessionMemberInfoByUidsRsp.ADAPTER.encode(GetSessionMemberInfoByUidsRsp(memberList = members))
            }
            "AddToBlackList" -> {
                val req = AddToBlackListReq.ADAPTER.decode(call.body)
                blackList(store, uid).add(req.uid ?: throw BackendException(BAD_REQUEST, "no uid"))
                AddToBlackListRsp.ADAPTER.encode(AddToBlackListRsp())
            }
            "RemoveFromBlackList" -> {
                val req = RemoveFromBlackListReq.ADAPTER.decode(call.body)
                blackList(store, uid).remove(req.uid)
                RemoveFromBlackListRsp.ADAPTER.encode(RemoveFromBlackListRsp())
            }
            "GetBlackList" -> GetBlackListRsp.ADAPTER.encode(GetBlackListRsp(userIDList = blackList(store, uid).toList()))
            else -> throw BackendException(404, "no hms command ${call.method}")
        }
    }

    /** A user as far as the chat backend knows one: by uid. */
    private fun user(store: BackendStore, uid: String): User = User(uid = uid, updateTimestamp = 0L)

    companion object {
        private const val NO_SESSION = 10001L
        private const val NOT_MEMBER = 10002
        private const val BLOCKED = 10003
        private const val BAD_REQUEST = 400L
        private const val LATEST_MESSAGES = 1
    }
}
