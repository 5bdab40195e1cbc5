/*
 * Serializes and parses a request that carries only an optional HmsHeader at tag 1, plus any tags
 * this type does not recognize, through a Wire ProtoAdapter. Writing uses encodedSize and then
 * encode; reading walks the tags with forEachTag and builds a new immutable instance.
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

data class GetChatRoomListReq(
	@field:WireField(
		tag = 1,
		adapter = "HmsHeader.ADAPTER"
	)
	val hmsHeader: HmsHeader? = null,
	val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetChatRoomListReq, GetChatRoomListReq.Builder>(ADAPTER, unknownFields) {
	
	/**
	 * The builder holds a copy and has no setters, so build returns that copy unchanged; use the
	 * data class copy to change fields.
	 */
	override fun newBuilder(): Builder = Builder(copy())
	
	class Builder(private val message: GetChatRoomListReq) : Message.Builder<GetChatRoomListReq, Builder>() {
		override fun build(): GetChatRoomListReq = message
	}
	
	companion object {
		@JvmField
		val ADAPTER: ProtoAdapter<GetChatRoomListReq> = object
			: ProtoAdapter<GetChatRoomListReq>(FieldEncoding.LENGTH_DELIMITED, GetChatRoomListReq::class.java)
		{
			// This must add up the same pieces that encode writes, or a length prefix for this
			// message nested elsewhere would not match its bytes; a null header adds no bytes.
			override fun encodedSize(value: GetChatRoomListReq): Int = 0 +
				HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
				value.unknownFields.size
			
			override fun encode(writer: ProtoWriter, value: GetChatRoomListReq) {
				HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
				writer.writeBytes(value.unknownFields)
			}
			
			override fun decode(reader: ProtoReader): GetChatRoomListReq {
				var hmsHeader: HmsHeader? = null
				val unknownFields = reader.forEachTag { tag ->
					when (tag) {
						// If tag 1 appears more than once, the last header decoded replaces the
						// earlier ones.
						1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
						else -> TagHandler.UNKNOWN_TAG
					}
				}
				return GetChatRoomListReq(
					hmsHeader = hmsHeader,
					unknownFields = unknownFields
				)
			}
		}
	}
}
