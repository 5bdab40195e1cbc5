/*
 * Maps uid strings to User messages as field 1 of a protobuf response, and its companion ADAPTER
 * sizes, writes and reads that map. Unrecognised tags are collected as raw bytes during decode and
 * written back after field 1.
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

data class GetHmsUserInfoRsp(
	/**
	 * Key: uid
	 * Value: user info
	 */
	@field:WireField(tag = 1, adapter = "userInfoMapAdapter")
	val userInfoMap: Map<String, User>,
	val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetHmsUserInfoRsp, GetHmsUserInfoRsp.Builder>(ADAPTER, unknownFields) {

	/**
	 * The builder shares the map and User instances through the shallow copy(), and build() simply
	 * returns it.
	 */
	override fun newBuilder() = Builder(this.copy())

	class Builder(private val message: GetHmsUserInfoRsp) : Message.Builder<GetHmsUserInfoRsp, Builder>() {

		override fun build() = message
	}

	companion object {

		@JvmField
		val ADAPTER: ProtoAdapter<GetHmsUserInfoRsp> = object : ProtoAdapter<GetHmsUserInfoRsp>(
			FieldEncoding.LENGTH_DELIMITED,
			GetHmsUserInfoRsp::class.java
		) {
			// Encodes each key/User pair as a separate tag-1 entry message, nesting the User's own
			// encoding under User.ADAPTER as the entry value.
			private val userInfoMapAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, User.ADAPTER)

			override fun encodedSize(value: GetHmsUserInfoRsp) = (
				userInfoMapAdapter.encodedSizeWithTag(1, value.userInfoMap) +
					value.unknownFields.size
				)

			// The unknown bytes go last, matching the order counted in encodedSize.
			override fun encode(writer: ProtoWriter, value: GetHmsUserInfoRsp) {
				userInfoMapAdapter.encodeWithTag(writer, 1, value.userInfoMap)
				writer.writeBytes(value.unknownFields)
			}

			override fun decode(reader: ProtoReader): GetHmsUserInfoRsp {
				val userInfoMap = mutableMapOf<String, User>()
				// Note for Kotlin developer: please never declare a lambda variable with 'var'!
				// Its captured value will be wrapped so every access will be expanded as '.element'.
				val unknownFields = reader.forEachTag { tag ->
					when (tag) {
						// Each tag-1 record yields one entry; putAll combines them, so for a key
						// sent twice the later User wins.
						1 -> userInfoMap.putAll(userInfoMapAdapter.decode(reader))
						else -> TagHandler.UNKNOWN_TAG
					}
				}
				return GetHmsUserInfoRsp(
					userInfoMap = userInfoMap,
					unknownFields = unknownFields
				)
			}
		}
	}
}
