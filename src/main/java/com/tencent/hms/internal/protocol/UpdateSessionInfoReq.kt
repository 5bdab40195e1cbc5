/*
 * Defines the wire form of a request that updates a session's info, as a protobuf message built on
 * Wire. The data class holds eight optional fields plus the bytes of any fields it does not
 * recognise. Its companion ADAPTER turns instances into bytes and back, using tags 1 to 8 in both
 * directions. newBuilder and Builder only pass a copy through unchanged. A nested enum lists named
 * bit values, each with its own adapter.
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

/**
 * Every field defaults to null. Wire's encodeWithTag skips null values, so an unset field is left
 * out of the encoded bytes rather than sent empty. unknownFields keeps the raw bytes of tags this
 * class does not know, so decoding and then encoding again keeps them.
 */
data class UpdateSessionInfoReq(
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
    val name: String? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val avatarUrl: String? = null,
    @field:WireField(
        tag = 5,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES"
    )
    val businessBuffer: ByteString? = null,
    @field:WireField(
        tag = 6,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val flag: Long? = null,
    @field:WireField(
        tag = 7,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val friendType: Int? = null,
    @field:WireField(
        tag = 8,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL"
    )
    val isNeedAgree: Boolean? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateSessionInfoReq, UpdateSessionInfoReq.Builder>(ADAPTER, unknownFields) {

    /**
     * The copy is the exact instance that build() returns. Builder has no setters, so to change
     * fields, use the data class copy(...) and not the builder.
     */
    override fun newBuilder(): Builder {
        val builder = Builder(this.copy())
        return builder
    }

    /**
     * The nonzero values are distinct powers of two (1, 2, 4, 8, 16), so they can be OR-ed
     * together. A combined value such as 1 or 2, which is 3, is not a constant, however, and
     * fromValue(3) throws.
     */
    enum class SessionInfoFieldFlag(override val value: Int) : WireEnum {
        NOUSE(0),

        NAME_FIELD(1),

        AVATARURL_FIELD(2),

        BUSINESSBUFFER_FIELD(4),

        FRIEND_TYPE(8),

        ISNEEDAGREE_FIELD(16);

        companion object {
            @JvmField
            val ADAPTER : ProtoAdapter<SessionInfoFieldFlag> = object : EnumAdapter<SessionInfoFieldFlag>(
                SessionInfoFieldFlag::class.java
            ) {
                // Delegates to the companion fromValue, so the adapter and direct callers accept
                // the same six values and fail the same way on any other value.
                override fun fromValue(value: Int): SessionInfoFieldFlag = SessionInfoFieldFlag.fromValue(value)
            }

            @JvmStatic
            fun fromValue(value: Int): SessionInfoFieldFlag {
                return when (value) {
                    0 -> NOUSE
                    1 -> NAME_FIELD
                    2 -> AVATARURL_FIELD
                    4 -> BUSINESSBUFFER_FIELD
                    8 -> FRIEND_TYPE
                    16 -> ISNEEDAGREE_FIELD
                    else -> throw IllegalArgumentException("Unexpected value: $value")
                }
            }
        }
    }

    /**
     * Holds an already built message. build() returns that same object every time and does no
     * validation or copying of its own.
     */
    class Builder (private val message: UpdateSessionInfoReq) : Message.Builder<UpdateSessionInfoReq, Builder>() {
        override fun build(): UpdateSessionInfoReq {
            return message
        }
    }

    companion object {
        @JvmField
        val ADAPTER : ProtoAdapter<UpdateSessionInfoReq> = object : ProtoAdapter<UpdateSessionInfoReq>(
            FieldEncoding.LENGTH_DELIMITED
            , UpdateSessionInfoReq::class.java
        ) {
            // Must account for the same fields as encode, or the length written before the message
            // will not match its body. A null field adds 0. For example, name = "ab" adds 4 bytes:
            // 1 for the tag, 1 for the length and 2 for the characters.
            override fun encodedSize(value: UpdateSessionInfoReq): Int {
                return HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
                        ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID) +
                        ProtoAdapter.STRING.encodedSizeWithTag(3, value.name) +
                        ProtoAdapter.STRING.encodedSizeWithTag(4, value.avatarUrl) +
                        ProtoAdapter.BYTES.encodedSizeWithTag(5, value.businessBuffer) +
                        ProtoAdapter.INT64.encodedSizeWithTag(6, value.flag) +
                        ProtoAdapter.INT32.encodedSizeWithTag(7, value.friendType) +
                        ProtoAdapter.BOOL.encodedSizeWithTag(8, value.isNeedAgree) +
                        value.unknownFields.size
            }

            // Writes the known fields in ascending tag order, skipping nulls. The unknown-field
            // bytes are then appended verbatim at the end.
            override fun encode(writer: ProtoWriter, value: UpdateSessionInfoReq) {
                HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.avatarUrl)
                ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.businessBuffer)
                ProtoAdapter.INT64.encodeWithTag(writer, 6, value.flag)
                ProtoAdapter.INT32.encodeWithTag(writer, 7, value.friendType)
                ProtoAdapter.BOOL.encodeWithTag(writer, 8, value.isNeedAgree)
                writer.writeBytes(value.unknownFields)
            }

            // Each local starts as null, so a tag missing from the input leaves that property
            // null. If a tag appears more than once, each read overwrites the last, so the final
            // occurrence wins.
            override fun decode(reader: ProtoReader): UpdateSessionInfoReq {
                var hmsHeader: HmsHeader? = null
                var sessionID: String? = null
                var name: String? = null
                var avatarUrl: String? = null
                var businessBuffer: ByteString? = null
                var flag: Long? = null
                var friendType: Int? = null
                var isNeedAgree: Boolean? = null
                // forEachTag runs the lambda for every tag in the message. Tags for which the
                // lambda returns UNKNOWN_TAG are collected into the ByteString it returns.
                val unknownFields = reader.forEachTag({ tag ->
                    when (tag) {
                        // The header is a nested message, read by its own adapter from the
                        // length-delimited bytes under tag 1.
                        1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                        2 -> sessionID = ProtoAdapter.STRING.decode(reader)
                        3 -> name = ProtoAdapter.STRING.decode(reader)
                        4 -> avatarUrl = ProtoAdapter.STRING.decode(reader)
                        5 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
                        6 -> flag = ProtoAdapter.INT64.decode(reader)
                        7 -> friendType = ProtoAdapter.INT32.decode(reader)
                        8 -> isNeedAgree = ProtoAdapter.BOOL.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                })
                // Uses named arguments, so the order of the constructor parameters does not matter
                // here. Any field not seen in the input keeps its null value.
                return UpdateSessionInfoReq(
                        hmsHeader = hmsHeader,
                        sessionID = sessionID,
                        name = name,
                        avatarUrl = avatarUrl,
                        businessBuffer = businessBuffer,
                        flag = flag,
                        friendType = friendType,
                        isNeedAgree = isNeedAgree,
                        unknownFields = unknownFields
                        )
            }
        }
    }
}
