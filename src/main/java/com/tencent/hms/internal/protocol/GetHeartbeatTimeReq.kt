/*
 * Builds and parses a request that holds an optional HmsHeader at tag 1 and a list of uid strings
 * at tag 2, through the ADAPTER in its companion. The size, encode and decode paths must stay in
 * step: encodedSize adds the same three pieces that encode writes, in the order header, uids, then
 * unknown bytes. Builder returns the copied message as it is, since it has no setters.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField
import okio.ByteString

data class GetHeartbeatTimeReq(
	@field:WireField(
		tag = 1,
		adapter = "HmsHeader.ADAPTER"
	)
	val hmsHeader: HmsHeader? = null,
	@field:WireField(
		tag = 2,
		adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
	)
	val uids: List<String> = emptyList(),
	val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<GetHeartbeatTimeReq, GetHeartbeatTimeReq.Builder>(ADAPTER, unknownFields) {
	
	override fun newBuilder(): Builder = Builder(copy())
	
	class Builder(private val message: GetHeartbeatTimeReq) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<GetHeartbeatTimeReq, Builder>() {
		override fun build(): GetHeartbeatTimeReq = message
	}
	
	companion object {
		@JvmField
		val ADAPTER: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter<GetHeartbeatTimeReq> = object
		: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter<GetHeartbeatTimeReq>(com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, GetHeartbeatTimeReq::class.java)
		{
			// Each uid is written as a separate length-delimited tag-2 record, not packed. For
			// uids ["a", "bc"] the size is (1 key byte + 1 length byte + 1) + (1 + 1 + 2) = 7
			// bytes.
			override fun encodedSize(value: GetHeartbeatTimeReq): Int = 0 +
				HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
				com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.uids) +
				value.unknownFields.size
			
			override fun encode(writer: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter, value: GetHeartbeatTimeReq) {
				HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
				com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.uids)
				writer.writeBytes(value.unknownFields)
			}
			
			override fun decode(reader: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader): GetHeartbeatTimeReq {
				var hmsHeader: HmsHeader? = null
				val uids = mutableListOf<String>()
				// forEachTag collects the bytes of every tag that returns TagHandler.UNKNOWN_TAG. Those bytes
				// become unknownFields and are written again on encode.
				val unknownFields = reader.forEachTag { tag ->
					when (tag) {
						1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
						// Each tag-2 record appends one uid, so duplicates are kept and the list
						// follows the order of the input.
						2 -> uids.add(com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.decode(reader))
						else -> TagHandler.UNKNOWN_TAG
					}
				}
				// A repeated tag 1 leaves only the last header decoded.
				return GetHeartbeatTimeReq(
					hmsHeader = hmsHeader,
					uids = uids,
					unknownFields = unknownFields
				)
			}
		}
	}
}
