/*
 * Maps a login response holding an optional token string to and from protobuf bytes through the
 * Wire runtime. ADAPTER, handed to the Message base, does all the sizing, writing and reading, and
 * encode must write exactly the bytes that encodedSize counts. Tags other than 1 are kept as raw
 * bytes and written back after the token, so they survive a decode-then-encode round trip.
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

data class LoginRsp(
    @field:WireField(adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING", tag = 1)
    val token: String? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<LoginRsp, LoginRsp.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
        // copy() gives the builder its own instance, and since Builder has no setters, build hands
        // back that copy unchanged.
        return Builder(copy())
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LoginRsp> = object : ProtoAdapter<LoginRsp>(
            FieldEncoding.LENGTH_DELIMITED, 
            LoginRsp::class.java
        ) {
            override fun encodedSize(value: LoginRsp): Int {
                var size = value.unknownFields.size
                // A null token adds nothing. The token "abc" adds 5 bytes: one key byte for tag 1,
                // one length byte and three characters.
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.token)
                return size
            }

            override fun encode(writer: ProtoWriter, value: LoginRsp) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.token)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): LoginRsp {
                var token: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears more than once, each read overwrites token, so the last
                        // value wins.
                        1 -> token = ProtoAdapter.STRING.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                return LoginRsp(
                    token = token,
                    unknownFields = unknownFields
                )
            }
        }
    }

    class Builder(private val message: LoginRsp) : Message.Builder<LoginRsp, Builder>() {
        override fun build(): LoginRsp {
            return message
        }
    }

}
