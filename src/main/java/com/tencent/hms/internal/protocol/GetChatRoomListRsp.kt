/*
 * Holds a list of Session records at tag 1 and converts it to and from protobuf bytes through
 * ADAPTER. Both encodedSize and encode go through Session.ADAPTER.asRepeated, so each session
 * becomes its own tag-1 record. Decode appends sessions in the order they arrive and keeps
 * unrecognized tags as raw bytes.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField
import okio.ByteString

data class GetChatRoomListRsp(
	@field:WireField(
		tag = 1,
		adapter = "Session.ADAPTER"
	)
	val sessions: List<Session> = emptyList(),
	val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetChatRoomListRsp, GetChatRoomListRsp.Builder>(ADAPTER, unknownFields) {
	
	/**
	 * Builder only hands back the copied message, because it offers no setters.
	 */
	override fun newBuilder(): Builder = Builder(copy())
	
	class Builder(private val message: GetChatRoomListRsp) : Message.Builder<GetChatRoomListRsp, Builder>() {
		override fun build(): GetChatRoomListRsp = message
	}
	
	companion object {
		@JvmField
		val ADAPTER: ProtoAdapter<GetChatRoomListRsp> = object
			: ProtoAdapter<GetChatRoomListRsp>(FieldEncoding.LENGTH_DELIMITED, GetChatRoomListRsp::class.java)
		{
			override fun encodedSize(value: GetChatRoomListRsp): Int = 0 +
				Session.ADAPTER.asRepeated().encodedSizeWithTag(1, value.sessions) +
				value.unknownFields.size
			
			override fun encode(writer: ProtoWriter, value: GetChatRoomListRsp) {
				// Known fields are written first and the saved unknown bytes after them, so
				// unknown tags that were mixed in among sessions move to the end when the message
				// is encoded again.
				Session.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.sessions)
				writer.writeBytes(value.unknownFields)
			}
			
			override fun decode(reader: ProtoReader): GetChatRoomListRsp {
				// Input with no tag 1 yields an empty list, the same as the default value.
				val sessions = mutableListOf<Session>()
				val unknownFields = reader.forEachTag { tag ->
					when (tag) {
						1 -> sessions.add(Session.ADAPTER.decode(reader))
						else -> TagHandler.UNKNOWN_TAG
					}
				}
				return GetChatRoomListRsp(
					sessions = sessions,
					unknownFields = unknownFields
				)
			}
		}
	}
}
