/*
 * Models a request carrying an optional header (field 1) and a list of uid strings (field 2), with
 * a companion ADAPTER that computes the size, encodes and decodes. Bytes under unrecognised tags
 * are collected during decode and appended after the known fields on encode. The size sum follows
 * the same field order as encode, so the two stay consistent.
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

data class GetHmsUserInfoReq(
	@field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER")
	val hmsHeader: HmsHeader? = null,
	@field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
	val uidList: List<String> = emptyList(),
	val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetHmsUserInfoReq, GetHmsUserInfoReq.Builder>(ADAPTER, unknownFields) {

	/**
	 * Because copy() is shallow, the builder shares the header and list instances, and build()
	 * returns that copy unchanged.
	 */
	override fun newBuilder() = Builder(this.copy())

	class Builder(private val message: GetHmsUserInfoReq) : Message.Builder<GetHmsUserInfoReq, Builder>() {

		override fun build() = message
	}

	companion object {

		@JvmField
		val ADAPTER: ProtoAdapter<GetHmsUserInfoReq> = object : ProtoAdapter<GetHmsUserInfoReq>(
			FieldEncoding.LENGTH_DELIMITED,
			GetHmsUserInfoReq::class.java
		) {

			// A null header adds 0 bytes here and writes nothing in encode, so a missing header
			// leaves no trace on the wire.
			override fun encodedSize(value: GetHmsUserInfoReq) = (
				HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
					ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.uidList) +
					value.unknownFields.size
				)

			override fun encode(writer: ProtoWriter, value: GetHmsUserInfoReq) {
				HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
				// Each uid becomes its own tag-2 string record, so an empty list writes no bytes.
				ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.uidList)
				writer.writeBytes(value.unknownFields)
			}

			override fun decode(reader: ProtoReader): GetHmsUserInfoReq {
				// Stays null if tag 1 never appears, which matches the constructor default.
				var hmsHeader: HmsHeader? = null
				val uidList = mutableListOf<String>()
				// Note for Kotlin developer: please never declare a lambda variable with 'var'!
				// Its captured value will be wrapped so every access will be expanded as '.element'.
				val unknownFields = reader.forEachTag { tag ->
					when (tag) {
						// If tag 1 occurs more than once, the header read last replaces the
						// earlier one, with no merging.
						1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
						// Each tag-2 record adds one uid in wire order, and duplicates are kept.
						2 -> uidList.add(ProtoAdapter.STRING.decode(reader))
						else -> TagHandler.UNKNOWN_TAG
					}
				}
				return GetHmsUserInfoReq(
					hmsHeader = hmsHeader,
					uidList = uidList,
					unknownFields = unknownFields
				)
			}
		}
	}
}
