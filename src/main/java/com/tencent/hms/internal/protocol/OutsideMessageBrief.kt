/*
 * Models a protobuf message with five optional fields: a sequence, a type, an opaque byte buffer,
 * an unread-remind flag and an OpType enum. It also keeps any unrecognised bytes. The companion
 * ADAPTER measures, writes and reads the message, and it uses the nested OpType.ADAPTER for field
 * 5. Decoding fills local variables tag by tag and builds an immutable instance at the end.
 * Encoding writes the same fields in tag order and then the stored unknown bytes, so data from
 * unknown fields survives a round trip.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.EnumAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireEnum
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField
import okio.ByteString

data class OutsideMessageBrief(@field:WireField(adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64",
		tag = 1) val sequence: Long? = null,
		@field:WireField(adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.UINT32",
				tag = 2) val type: Int? = null,
		@field:WireField(adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES",
				tag = 3) val businessBuffer: ByteString? = null,
		@field:WireField(adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL",
				tag = 4) val isUnReadRemind: Boolean? = null,
		@field:WireField(adapter = "OpType.ADAPTER",
				tag = 5) val opType: OpType? = null,
		val unknownFields: ByteString = ByteString.EMPTY) : Message<OutsideMessageBrief, OutsideMessageBrief.Builder>(ADAPTER, unknownFields) {
	/**
	 * Returns a Builder that wraps a copy of this message. Calling build returns that copy as is.
	 */
	override fun newBuilder(): Builder {
		val builder = Builder(this.copy())
		return builder
	}

	class Builder(private val message: OutsideMessageBrief) : Message.Builder<OutsideMessageBrief, Builder>() {
		override fun build(): OutsideMessageBrief {
			return message
		}
	}

	/**
	 * Enum carried in field 5. Each constant stores its wire number in value, and ADAPTER converts
	 * numbers back to constants through fromValue.
	 */
	enum class OpType(override val value: Int) : WireEnum {
		NoUse(0),
		ReadClear(1),
		EventClear(2);

		companion object {
			@JvmField
			val ADAPTER: ProtoAdapter<OpType> = object : EnumAdapter<OpType>(OpType::class.java) {

				override fun fromValue(value: Int): OpType? {
					return OpType.fromValue(value)
				}
			}

			@JvmStatic
			fun fromValue(value: Int): OpType {
				// Only 0, 1 and 2 are accepted. Any other number, for example 3, throws
				// IllegalArgumentException instead of returning null.
				return when (value) {
					0 -> NoUse
					1 -> ReadClear
					2 -> EventClear
					else -> throw IllegalArgumentException("Unexpected value: $value")
				}
			}
		}
	}

	companion object {
		@JvmField
		val ADAPTER: ProtoAdapter<OutsideMessageBrief> = object : ProtoAdapter<OutsideMessageBrief>(
				FieldEncoding.LENGTH_DELIMITED,
				OutsideMessageBrief::class.java) {

			// Adds the tagged size of each non-null field to the unknown bytes, and it must agree
			// with encode. For example, sequence = 1 and type = 2 with nothing else set give 2 + 2
			// = 4 bytes. A negative sequence takes a 10-byte varint.
			override fun encodedSize(value: OutsideMessageBrief): Int {
				var size = value.unknownFields.size
				size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.sequence)
				size += ProtoAdapter.UINT32.encodedSizeWithTag(2, value.type)
				size += ProtoAdapter.BYTES.encodedSizeWithTag(3, value.businessBuffer)
				size += ProtoAdapter.BOOL.encodedSizeWithTag(4, value.isUnReadRemind)
				size += OpType.ADAPTER.encodedSizeWithTag(5, value.opType)
				return size
			}

			// Writes tags 1 to 5 in order and skips null fields. It then appends unknownFields
			// unchanged, so re-encoding a decoded message carries those bytes along.
			override fun encode(writer: ProtoWriter, value: OutsideMessageBrief) {
				ProtoAdapter.INT64.encodeWithTag(writer, 1, value.sequence)
				ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.type)
				ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.businessBuffer)
				ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.isUnReadRemind)
				OpType.ADAPTER.encodeWithTag(writer, 5, value.opType)
				writer.writeBytes(value.unknownFields)
			}

			override fun decode(reader: ProtoReader): OutsideMessageBrief {
				var sequence: Long? = null
				var type: Int? = null
				var businessBuffer: ByteString? = null
				var isUnReadRemind: Boolean? = null
				var opType: OpType? = null
				// Any tag not matched below returns TagHandler.UNKNOWN_TAG. forEachTag collects those bytes
				// into the ByteString it returns.
				val unknownFields = reader.forEachTag(object : TagHandler {
					override fun decodeMessage(it: Int): Any {
						when (it) {
							1 -> {
								// A repeated tag overwrites the earlier value, so the last
								// occurrence wins. The same holds for every case below.
								sequence = ProtoAdapter.INT64.decode(reader)
								return Unit
							}
							2 -> {
								type = ProtoAdapter.UINT32.decode(reader)
								return Unit
							}
							3 -> {
								businessBuffer = ProtoAdapter.BYTES.decode(reader)
								return Unit
							}
							4 -> {
								isUnReadRemind = ProtoAdapter.BOOL.decode(reader)
								return Unit
							}
							5 -> {
								// Goes through OpType.fromValue, so an unlisted number in field 5
								// raises IllegalArgumentException here.
								opType = OpType.ADAPTER.decode(reader)
								return Unit
							}
						}
						return TagHandler.UNKNOWN_TAG
					}
				})
				// Fields missing from the input stay null rather than taking protobuf defaults.
				// This keeps an unset field distinct from zero, false or an empty buffer.
				return OutsideMessageBrief(sequence = sequence, type = type, businessBuffer = businessBuffer, isUnReadRemind = isUnReadRemind, opType = opType, unknownFields=unknownFields)
			}
		}
	}
}
