/*
 * Defines a protobuf message with one optional int32 field at tag 1 and keeps any unrecognised
 * bytes. Its Wire adapter measures, writes and reads the message. Encoding writes the field and
 * then the stored unknown bytes, so a decode followed by an encode keeps fields this class does
 * not know.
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

data class OutsideInfoReportReadRsp(@field:WireField(adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32",
		tag = 1) val placeholder: Int? = null,
		val unknownFields: ByteString = ByteString.EMPTY) : Message<OutsideInfoReportReadRsp,
		OutsideInfoReportReadRsp.Builder>(ADAPTER, unknownFields) {
	/**
	 * Returns a Builder that holds a copy of this message. Calling build on that Builder returns
	 * the copy unchanged.
	 */
	override fun newBuilder(): Builder {
		val builder = Builder(this.copy())
		return builder
	}

	class Builder(private val message: OutsideInfoReportReadRsp) : Message.Builder<OutsideInfoReportReadRsp, Builder>() {
		override fun build(): OutsideInfoReportReadRsp {
			return message
		}
	}

	companion object {
		@JvmField
		val ADAPTER: ProtoAdapter<OutsideInfoReportReadRsp> = object : ProtoAdapter<OutsideInfoReportReadRsp>(
				FieldEncoding.LENGTH_DELIMITED,
				OutsideInfoReportReadRsp::class.java) {

			// The size must match exactly what encode writes. For example, placeholder = 5 takes
			// one key byte and one varint byte, giving 2 plus the unknown bytes. A null
			// placeholder adds 0, and encode writes nothing for it either.
			override fun encodedSize(value: OutsideInfoReportReadRsp): Int {
				var size = value.unknownFields.size
				size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder)
				return size
			}

			// Writes tag 1 before the unknown bytes. This order matches decode, which collects
			// whatever it does not recognise.
			override fun encode(writer: ProtoWriter, value: OutsideInfoReportReadRsp) {
				ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
				writer.writeBytes(value.unknownFields)
			}

			override fun decode(reader: ProtoReader): OutsideInfoReportReadRsp {
				var placeholder: Int? = null
				val unknownFields = reader.forEachTag(object : TagHandler {
					override fun decodeMessage(it: Int): Any {
						when (it) {
							1 -> {
								// If tag 1 appears more than once in the input, each read
								// overwrites the last, so the final value wins.
								placeholder = ProtoAdapter.INT32.decode(reader)
								return Unit
							}
						}
						return TagHandler.UNKNOWN_TAG
					}
				})
				// When tag 1 is absent, placeholder stays null rather than 0, so callers can tell
				// an unset field from a zero.
				return OutsideInfoReportReadRsp(placeholder = placeholder, unknownFields=unknownFields)
			}
		}
	}
}
