/*
 * Wraps a map from string keys to long values as field 1 of a protobuf message, and its companion
 * ADAPTER turns it into wire bytes and back. Tags that decode does not recognise are kept as raw
 * bytes and written again after field 1, so a decode followed by encode keeps them.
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

data class GetHeartbeatTimeRsp(
	/**
	 * Key: uid
	 * Value: heartbeat time
	 */
	@field:WireField(tag = 1, adapter = "uidHeartbeatTimeMapAdapter")
	val uidHeartbeatTimeMap: Map<String, Long>,
	val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetHeartbeatTimeRsp, GetHeartbeatTimeRsp.Builder>(ADAPTER, unknownFields) {

	/**
	 * copy() is shallow, so the builder holds the same map instance, and build() returns that copy
	 * as it is because Builder has no setters.
	 */
	override fun newBuilder() = Builder(this.copy())

	class Builder(private val message: GetHeartbeatTimeRsp) : Message.Builder<GetHeartbeatTimeRsp, Builder>() {

		override fun build() = message
	}

	companion object {

		@JvmField
		val ADAPTER: ProtoAdapter<GetHeartbeatTimeRsp> = object : ProtoAdapter<GetHeartbeatTimeRsp>(
			FieldEncoding.LENGTH_DELIMITED,
			GetHeartbeatTimeRsp::class.java
		) {
			// Each entry is written as its own tag-1 record holding the key as field 1 and the
			// value as field 2; "u1" to 5 takes 4 key bytes plus 2 value bytes, plus 2 bytes of
			// outer tag and length, for 8 bytes.
			private val uidHeartbeatTimeMapAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.INT64)

			override fun encodedSize(value: GetHeartbeatTimeRsp) = (
				uidHeartbeatTimeMapAdapter.encodedSizeWithTag(1, value.uidHeartbeatTimeMap) +
					value.unknownFields.size
				)

			override fun encode(writer: ProtoWriter, value: GetHeartbeatTimeRsp) {
				uidHeartbeatTimeMapAdapter.encodeWithTag(writer, 1, value.uidHeartbeatTimeMap)
				writer.writeBytes(value.unknownFields)
			}

			override fun decode(reader: ProtoReader): GetHeartbeatTimeRsp {
				val uidHeartbeatTimeMap = mutableMapOf<String, Long>()
				// Note for Kotlin developer: please never declare a lambda variable with 'var'!
				// Its captured value will be wrapped so every access will be expanded as '.element'.
				val unknownFields = reader.forEachTag { tag ->
					when (tag) {
						// Each tag-1 record decodes to a single entry, so putAll gathers them, and
						// a repeated key keeps the last value read.
						1 -> uidHeartbeatTimeMap.putAll(uidHeartbeatTimeMapAdapter.decode(reader))
						else -> TagHandler.UNKNOWN_TAG
					}
				}
				return GetHeartbeatTimeRsp(
					uidHeartbeatTimeMap = uidHeartbeatTimeMap,
					unknownFields = unknownFields
				)
			}
		}
	}
}
