/*
 * Defines a protobuf message whose only declared field is an optional HmsHeader at tag 1, plus any
 * fields it does not declare. ADAPTER hands the header to HmsHeader.ADAPTER. encodedSize adds the
 * header's tagged size to the count of unknown bytes, and encode writes them in that same order.
 * decode collects the header and any leftover tags from a ProtoReader.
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

data class LoginReq(
    @field:WireField(
        tag = 1,
        adapter = "HmsHeader.ADAPTER"
    )
    val hmsHeader: HmsHeader? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<LoginReq, LoginReq.Builder>(ADAPTER, unknownFields) {

    /**
     * The builder holds a copy of this message, and build returns that copy unchanged.
     */
    override fun newBuilder(): Builder = Builder(this.copy())

    class Builder(
        private val message: LoginReq
    ) : Message.Builder<LoginReq, Builder>() {
        override fun build(): LoginReq = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LoginReq> = object : ProtoAdapter<LoginReq>(
            FieldEncoding.LENGTH_DELIMITED,
            LoginReq::class.java
        ) {
            override fun encodedSize(value: LoginReq): Int {
                var size = value.unknownFields.size
                // For a header that encodes to n bytes, with n under 128, this adds n + 2: one key
                // byte and one length byte. A null header adds 0.
                size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
                return size
            }

            override fun encode(writer: ProtoWriter, value: LoginReq) {
                HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
                // Unknown bytes go out after the header, matching the count in encodedSize.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): LoginReq {
                var hmsHeader: HmsHeader? = null
                val unknownFields = reader.forEachTag { i ->
                    when (i) {
                        // A second tag 1 replaces the first header instead of merging with it.
                        1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }

                // The fully qualified name refers to this same LoginReq class.
                return com.tencent.hms.internal.protocol.LoginReq(hmsHeader, unknownFields)
            }
        }
    }
}
