/*
 * Defines the response message for the remove-from-blacklist call, with one optional int32 field
 * at tag 1, along with its protobuf codec. The ADAPTER writes that field and then the preserved
 * unknown bytes, and decode reads them back. Decode keeps anything it does not recognise, so
 * re-encoding passes those bytes through.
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

data class RemoveFromBlackListRsp(
  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  val placeholder: Int? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<RemoveFromBlackListRsp, RemoveFromBlackListRsp.Builder>(ADAPTER, unknownFields){
    /**
     * Copies the message. Builder has no setters, so build returns that copy as is.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message:RemoveFromBlackListRsp):
        Message.Builder<RemoveFromBlackListRsp,Builder>(){
        override fun  build():RemoveFromBlackListRsp= message
    }

    companion object {
        @JvmField
        val ADAPTER:ProtoAdapter<RemoveFromBlackListRsp> =
            object : ProtoAdapter<RemoveFromBlackListRsp>(
                FieldEncoding.LENGTH_DELIMITED,
                RemoveFromBlackListRsp::class.java
            ) {
                // A null placeholder adds 0. The value 1 adds key 0x08 plus one varint byte, 2
                // bytes in all, while a negative int32 is sign-extended to a 10-byte varint.
                override fun encodedSize(value:RemoveFromBlackListRsp):Int=
                        (ProtoAdapter.INT32.encodedSizeWithTag(1,value.placeholder)+
                                value.unknownFields.size)

                override fun encode(writer:ProtoWriter,value:RemoveFromBlackListRsp){
                    ProtoAdapter.INT32.encodeWithTag(writer,1,value.placeholder)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader:ProtoReader):RemoveFromBlackListRsp{
                    var placeholder:Int?=null
                    // Only tag 1 is read. Every other tag returns UNKNOWN_TAG, so the reader keeps
                    // it in unknownFields.
                    val unknownFields = reader.forEachTag(TagHandler { tag -> when (tag) {
                        1 ->placeholder=ProtoAdapter.INT32.decode(reader)
                        else ->TagHandler.UNKNOWN_TAG
                    } })
                    return RemoveFromBlackListRsp(placeholder = placeholder,unknownFields = unknownFields)
                }
            }
    }
}
