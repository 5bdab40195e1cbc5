/*
 * Defines a protobuf request that carries an optional header, a session ID, a list of user IDs and
 * opaque business bytes, together with the Wire ProtoAdapter that sizes, encodes and decodes it.
 * Encoding writes tags 1 to 4 in order and then appends the saved unknown bytes. Decoding collects
 * the known tags and keeps all other tags as unknownFields, so they survive a round trip. The
 * Builder only wraps the copy made by newBuilder.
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

/**
 * Null fields and an empty uids list are the defaults, and the adapter writes nothing for them, so
 * an all-default message encodes to zero bytes.
 */
data class AddUserToSessionReq(
    @field:WireField(
        tag = 1,
        adapter = "HmsHeader.ADAPTER"
    )
    val hmsHeader: HmsHeader? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: String? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val uids: List<String> = listOf(),
    @field:WireField(
        tag = 4,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES"
    )
    val businessBuffer: ByteString? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<AddUserToSessionReq, AddUserToSessionReq.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
        // build() returns this copy unchanged, because the Builder has no setters.
        val builder = Builder(copy())
        return builder
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is AddUserToSessionReq) return false
        	// Equality includes unknownFields, so two messages that differ only in unrecognized
        	// bytes are not equal.
        	return (hmsHeader == other.hmsHeader)
	&& (sessionID == other.sessionID)
	&& (uids == other.uids)
	&& (businessBuffer == other.businessBuffer)
			&& (unknownFields == other.unknownFields)
    }

    override fun hashCode(): Int {
        // Null fields contribute 0, which keeps hashCode consistent with equals.
        var result = hmsHeader?.hashCode() ?: 0
        result = result * 31 + (sessionID?.hashCode() ?: 0)
        result = result * 31 + uids.hashCode()
        result = result * 31 + (businessBuffer?.hashCode() ?: 0)
        result = result * 31 + unknownFields.hashCode()
        return result
    }

    override fun toString(): String {
        return "AddUserToSessionReq(hmsHeader=" + hmsHeader + ", sessionID=" + sessionID + ", uids=" + uids + ", businessBuffer=" + businessBuffer + ", unknownFields=" + unknownFields + ")"
    }

    class Builder(private val message: AddUserToSessionReq) : Message.Builder<AddUserToSessionReq, Builder>() {
        override fun build(): AddUserToSessionReq {
            return message
        }
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<AddUserToSessionReq> = object : ProtoAdapter<AddUserToSessionReq>(
            FieldEncoding.LENGTH_DELIMITED, 
            AddUserToSessionReq::class.java
        ) {
            override fun encodedSize(value: AddUserToSessionReq): Int {
                var size = value.unknownFields.size
                // The terms are summed in a different order from encode, but addition makes the
                // order irrelevant; null values add 0.
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
                // Each uid becomes its own tag-3 record. For example, uids "a" and "bc" take (1
                // key + 1 length + 1) + (1 + 1 + 2) = 7 bytes.
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.uids)
                size += ProtoAdapter.BYTES.encodedSizeWithTag(4, value.businessBuffer)
                size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
                return size
            }

            override fun encode(writer: ProtoWriter, value: AddUserToSessionReq) {
                                HmsHeader.ADAPTER.encodeWithTag(writer, 0x1, value.hmsHeader)
				ProtoAdapter.STRING.encodeWithTag(writer, 0x2, value.sessionID)
				ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 0x3, value.uids)
				ProtoAdapter.BYTES.encodeWithTag(writer, 0x4, value.businessBuffer)
                // Unknown bytes always follow the known fields, so a re-encoded message may order
                // its fields differently from its input.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): AddUserToSessionReq {
                var hmsHeader: HmsHeader? = null
				var sessionID: String? = null
				// Every tag-3 occurrence appends to this list, so duplicates are kept in the order
				// they arrive.
				val uids = mutableListOf<String>()
				var businessBuffer: ByteString? = null
                // forEachTag returns the bytes of every tag mapped to TagHandler.UNKNOWN_TAG, so unknown
                // fields survive a decode and re-encode.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If a singular tag repeats, the later value replaces the earlier one; the
                        // header is not merged.
                        0x1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
						0x2 -> sessionID = ProtoAdapter.STRING.decode(reader)
						0x3 -> uids.add(ProtoAdapter.STRING.decode(reader))
						0x4 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                // Fields absent from the input keep their null defaults here, and uids is empty
                // when no tag 3 was seen.
                return AddUserToSessionReq(
                    hmsHeader,
					sessionID,
					uids,
					businessBuffer,
                    unknownFields
                )
            }
        }
    }
}
