/*
 * Defines the wire message for a request that carries an optional header and a user id string,
 * along with its protobuf codec. The companion ADAPTER writes fields 1 and 2 in tag order and then
 * any preserved unknown bytes, and decode rebuilds an instance from a ProtoReader. Because of
 * this, encodedSize, encode and decode must all list the same tags and adapters. newBuilder hands
 * out a copy, and its build returns that copy unchanged.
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

data class RemoveFromBlackListReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val uid: String? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<RemoveFromBlackListReq, RemoveFromBlackListReq.Builder>(ADAPTER, unknownFields) {
    /**
     * Builder exposes no setters, so going through the builder only yields a copy equal to this
     * message.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message:RemoveFromBlackListReq):Message.Builder<RemoveFromBlackListReq,Builder>() {
        override fun build():RemoveFromBlackListReq= message
    }

    companion object {
        @JvmField
        val ADAPTER:ProtoAdapter<RemoveFromBlackListReq> =
            object : ProtoAdapter<RemoveFromBlackListReq>(
                FieldEncoding.LENGTH_DELIMITED,
                RemoveFromBlackListReq::class.java
            ) {
                // This total must equal the bytes encode writes, and a null field adds 0. Example:
                // with a null header and uid "ab", the result is key 0x12, a 1-byte length and 2
                // data bytes, so 4 plus unknownFields.size.
                override fun encodedSize(value:RemoveFromBlackListReq):Int=
                        (HmsHeader.ADAPTER.encodedSizeWithTag(1,value.hmsHeader)+
                                ProtoAdapter.STRING.encodedSizeWithTag(2,value.uid)+
                                value.unknownFields.size)

                override fun encode(writer:ProtoWriter,value:RemoveFromBlackListReq){
                    HmsHeader.ADAPTER.encodeWithTag(writer,1,value.hmsHeader)
                    ProtoAdapter.STRING.encodeWithTag(writer,2,value.uid)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader:ProtoReader):RemoveFromBlackListReq{
                    var hmsHeader:HmsHeader?=null
                    var uid:String?=null
                    // Tags may arrive in any order, and a repeated tag overwrites the earlier
                    // value. Returning UNKNOWN_TAG leaves the field to the reader, whose collected
                    // bytes come back as unknownFields.
                    val unknownFields = reader.forEachTag(TagHandler { tag -> when (tag) {
                        1 -> hmsHeader=HmsHeader.ADAPTER.decode(reader)
                        2 ->uid=ProtoAdapter.STRING.decode(reader)
                        else ->TagHandler.UNKNOWN_TAG
                    } })
                    return RemoveFromBlackListReq(hmsHeader = hmsHeader,uid = uid,unknownFields = unknownFields)
                }
            }
    }
}
