/*
 * Part of the backend stand-in (see WnsBackend): answers the world chat room's commands
 * ("chatroom.*"): joining the room, its heartbeat, the room's user info, complaints about what a
 * user said and an administrator's ban. The room is an HMS chat-room session that the first joiner
 * creates through the HMS handler; its id, the users' info, the complaints and the bans are kept in
 * the store's table "chatroom", the administrators' uids in "chatroom.admins".
 */
package com.tencent.wns.backend.handler

import com.tencent.hms.internal.protocol.CreateSessionReq
import com.tencent.hms.internal.protocol.CreateSessionRsp
import com.tencent.hms.internal.protocol.JoinToSessionReq
import com.tencent.hms.internal.protocol.SessionType
import com.tencent.kapu.chat.DirtyContent
import com.tencent.wns.backend.BackendCall
import com.tencent.wns.backend.BackendException
import com.tencent.wns.backend.CommandHandler
import com.tencent.wns.backend.WnsBackend
import proto.ChatRoomProto
import proto.HeartBeatProto
import proto.chatroom.AdminBanRequest
import proto.chatroom.AdminBanResponse

class ChatroomHandler : CommandHandler {

    @Synchronized
    override fun handle(call: BackendCall): ByteArray {
        val table = call.store.table(TABLE)
        return when (call.method) {
            "JoinChatRoom" -> {
                ChatRoomProto.JoinChatRoomReq.parseFrom(call.body)
                val sid = table[ROOM] as? String
                val joined = "member.${call.uid}"
                val ret = if (table.containsKey(joined)) 0 else 1
                val room = if (sid == null) {
                    val rsp = CreateSessionRsp.ADAPTER.decode(WnsBackend.getInstance().handleRaw("hms.CreateSession", call.uid,
                        CreateSessionReq.ADAPTER.encode(CreateSessionReq(type = SessionType.CHAT_ROOM, name = ROOM_NAME))))
                    rsp.session?.sessionBasicInfo?.sid!!.also { table[ROOM] = it }
                } else {
                    if (ret == 1) {
                        WnsBackend.getInstance().handleRaw("hms.JoinToSession", call.uid,
                            JoinToSessionReq.ADAPTER.encode(JoinToSessionReq(sessionID = sid)))
                    }
                    sid
                }
                table[joined] = System.currentTimeMillis()
                ChatRoomProto.JoinChatRoomRsp.newBuilder().setRet(ret).setSessionId(room)
                    .setAdminFlag(if (call.store.table(ADMINS).containsKey(call.uid)) 1 else 0).build().toByteArray()
            }
            "UserChatRoomHeartBeatReport" -> {
                val req = HeartBeatProto.HeartBeatReq.parseFrom(call.body)
                if (req.sessionId != table[ROOM] || !table.containsKey("member.${call.uid}")) {
                    throw BackendException(NOT_IN_ROOM, "not in room ${req.sessionId}")
                }
                table["member.${call.uid}"] = System.currentTimeMillis()
                HeartBeatProto.HeartBeatRsp.newBuilder().setInterval(HEARTBEAT_SECONDS).build().toByteArray()
            }
            "ChangeChatRoomSessionId" -> {
                ChatRoomProto.ChangeSessionIdReq.parseFrom(call.body)
                val sid = table[ROOM] as? String ?: throw BackendException(NOT_IN_ROOM, "no room")
                ChatRoomProto.ChangeSessionIdRsp.newBuilder().setSessionId(sid).build().toByteArray()
            }
            "SetUserInfo" -> {
                val given = ChatRoomProto.SetUserInfoReq.parseFrom(call.body).userInfo
                val user = userInfo(table, call.uid).toBuilder()
                // An empty nick or avatar and a forbid of -1 leave that field as it was.
                if (given.nick.isNotEmpty()) user.nick = given.nick
                if (given.avatar.isNotEmpty()) user.avatar = given.avatar
                if (given.forbid != -1) user.forbid = given.forbid
                table["user.${call.uid}"] = user.build()
                userInfoRsp(table, listOf(call.uid))
            }
            "GetUserInfo" -> {
                val req = ChatRoomProto.GetUserInfoReq.parseFrom(call.body)
                userInfoRsp(table, (listOf(req.uid) + req.uidsList).filter { it.isNotEmpty() })
            }
            "RptDirtyContent" -> {
                val req = DirtyContent.RptDirtyContent.Req.parseFrom(call.body)
                if (req.toUid.isEmpty()) throw BackendException(BAD_REQUEST, "no complained user")
                table["complaint.${call.store.nextId(TABLE + ".complaint")}"] = req.toBuilder().build()
                ByteArray(0)
            }
            "AdminBann" -> {
                val req = AdminBanRequest.parseFrom(call.body)
                val ret = if (call.store.table(ADMINS).containsKey(call.uid) && req.uid.isNotEmpty() && req.forbidSeconds > 0) {
                    table["ban.${req.uid}"] = System.currentTimeMillis() + req.forbidSeconds * 1000L
                    table["user.${req.uid}"] = userInfo(table, req.uid).toBuilder().setForbid(1).build()
                    1
                } else 0
                AdminBanResponse.newBuilder().setRet(ret).build().toByteArray()
            }
            else -> throw BackendException(404, "no chatroom command ${call.method}")
        }
    }

    private fun userInfo(table: Map<String, Any>, uid: String): ChatRoomProto.UserInfo =
        table["user.$uid"] as? ChatRoomProto.UserInfo ?: ChatRoomProto.UserInfo.newBuilder().setUid(uid).build()

    private fun userInfoRsp(table: Map<String, Any>, uids: List<String>): ByteArray =
        ChatRoomProto.GetUserInfoRsp.newBuilder()
            .putAllUserInfo(uids.associateWith { userInfo(table, it) }).build().toByteArray()

    companion object {
        const val TABLE = "chatroom"
        /** Uids of the room's administrators (a setting of the backend). */
        const val ADMINS = "chatroom.admins"
        private const val ROOM = "room"
        private const val ROOM_NAME = "world"
        private const val HEARTBEAT_SECONDS = 30
        private const val NOT_IN_ROOM = 20001L
        private const val BAD_REQUEST = 400L
    }
}
