/*
 * Defines a request message with an optional header, a session ID string and a 64-bit sequence,
 * plus the adapter that sizes, writes and reads it in protobuf wire format. encodedSize and encode
 * take tags 1 to 3 in the same order and then add the unknown bytes, so the computed size matches
 * what encode writes. decode rebuilds an instance from a ProtoReader, leaves absent fields null
 * and keeps unrecognised tags in unknownFields, so they are written out again on re-encode.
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
 * Every property defaults to null, and Wire skips a null field when writing, so an instance with
 * no fields set and no unknown bytes encodes to zero bytes.
 */
data class OutLookClearReportReq(
    @field:WireField(
        adapter = "HmsHeader.ADAPTER",
        tag = 1
    ) val hmsHeader: HmsHeader? = null,
    @field:WireField(
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING",
        tag = 2
    ) val sessionID: String? = null,
    @field:WireField(
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64",
        tag = 3
    ) val sequence: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<OutLookClearReportReq, OutLookClearReportReq.Builder>(ADAPTER, unknownFields) {
    /**
     * The builder holds a copy of this message, and build returns that copy unchanged.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(
        private val message: OutLookClearReportReq
    ) : Message.Builder<OutLookClearReportReq, Builder>() {
        override fun build(): OutLookClearReportReq = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<OutLookClearReportReq> = object : ProtoAdapter<OutLookClearReportReq>(
            FieldEncoding.LENGTH_DELIMITED,
                OutLookClearReportReq::class.java
            ) {
            // Adds the key and payload size of each present field. Example: sessionID "ab" costs
            // one key byte, one length byte and two data bytes, 4 in all. A sequence of 1 costs 2
            // bytes, while a negative sequence needs a 10-byte varint plus its key.
            override fun encodedSize(value: OutLookClearReportReq): Int = 
                HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
                ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID) +
                ProtoAdapter.INT64.encodedSizeWithTag(3, value.sequence) +
                value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: OutLookClearReportReq) {
                HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.sequence)
                // Unknown bytes go last and are copied as they are, with no extra tag, because
                // they already contain their own keys.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): OutLookClearReportReq {
                var hmsHeader: HmsHeader? = null
                var sessionID: String? = null
                var sequence: Long? = null
                // Any tag other than 1 to 3 yields TagHandler.UNKNOWN_TAG and is kept in the returned bytes.
                // If a tag repeats, the last value read wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                        2 -> sessionID = ProtoAdapter.STRING.decode(reader)
                        3 -> sequence = ProtoAdapter.INT64.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                // Any field whose tag never appeared in the input stays null here.
                return OutLookClearReportReq(
                hmsHeader = hmsHeader,
                sessionID = sessionID,
                sequence = sequence,
                unknownFields = unknownFields
                )
            }
        }
    }
}
