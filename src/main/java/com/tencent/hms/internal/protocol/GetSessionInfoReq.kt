/*
 * Defines a protobuf request message that carries an optional HmsHeader at field 1, a list of
 * session ID strings at field 2, and any bytes it does not recognise. The companion ADAPTER
 * computes the size, writes and reads these parts in the order tag 1, tag 2, then unknown bytes.
 * decode fills local variables that start at the constructor defaults and then builds one
 * immutable instance. Builder only wraps a copy and returns it from build().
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

internal data class GetSessionInfoReq(
    @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER") val hmsHeader: HmsHeader? = null,
    @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING") val sessionIDs: List<String> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionInfoReq, GetSessionInfoReq.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(this.copy())

    class Builder(private val message: GetSessionInfoReq) :
        Message.Builder<GetSessionInfoReq, Builder>() {
        override fun build(): GetSessionInfoReq = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<GetSessionInfoReq> =
            object : ProtoAdapter<GetSessionInfoReq>(FieldEncoding.LENGTH_DELIMITED, GetSessionInfoReq::class.java) {

                // The sum must match what encode writes: the header record, the repeated ID
                // records, then the raw unknown bytes, added in the same order.
                override fun encodedSize(value: GetSessionInfoReq): Int = HmsHeader.ADAPTER
                    .encodedSizeWithTag(1, value.hmsHeader) +
                    ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.sessionIDs) +
                    value.unknownFields.size

                override fun encode(writer: ProtoWriter, value: GetSessionInfoReq) {
                    HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
                    // asRepeated writes the list as tag-2 records in list order, so decode
                    // rebuilds the same order.
                    ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.sessionIDs)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): GetSessionInfoReq {
                    // The locals start at the constructor defaults, so a message with neither tag
                    // decodes to a null header and an empty ID list.
                    var hmsHeader: HmsHeader? = null
                    val sessionIDs = mutableListOf<String>()
                    // Tags other than 1 and 2 are kept in the returned bytes rather than dropped,
                    // and they are written back out by encode.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // If tag 1 appears more than once, each occurrence replaces the
                            // previous header, so the last one wins.
                            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                            // Each tag-2 record carries one ID and is appended, so the IDs keep
                            // their wire order and duplicate IDs are kept as well.
                            2 -> sessionIDs.add(ProtoAdapter.STRING.decode(reader))
                            else -> TagHandler.UNKNOWN_TAG
                        }
                    }
                    return GetSessionInfoReq(hmsHeader, sessionIDs, unknownFields)
                }
            }
    }
}
