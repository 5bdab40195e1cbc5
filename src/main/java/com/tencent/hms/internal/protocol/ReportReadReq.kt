/*
 * Defines the request that reports how far a client has read in a session, along with its protobuf
 * codec. The message holds an optional header, a session id string and the highest read sequence
 * as an int64. The ADAPTER's encodedSize and encode walk tags 1 to 3 in order and then append the
 * unknown bytes. Decode fills local vars from whichever tags appear and then builds an instance.
 * Any added field needs a matching entry in all three methods and in the constructor call.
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

data class ReportReadReq(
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
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  val clientReadMaxSequence: Long? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<ReportReadReq, ReportReadReq.Builder>(ADAPTER, unknownFields) {
    /**
     * Builder wraps a copy and has no setters, so build returns it unchanged.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message:ReportReadReq):Message.Builder<ReportReadReq,Builder>() {
        override fun build():ReportReadReq= message
    }

    companion object {
        @JvmField
        val ADAPTER:ProtoAdapter<ReportReadReq> =
            object : ProtoAdapter<ReportReadReq>(
                FieldEncoding.LENGTH_DELIMITED,
                ReportReadReq::class.java
            ) {
                // This sum must match what encode writes. Example: with only clientReadMaxSequence
                // = 300 set, the result is key 0x18 plus the varint 0xAC 0x02, 3 bytes in all. A
                // negative value takes a 10-byte varint.
                override fun encodedSize(value:ReportReadReq):Int=
                        (HmsHeader.ADAPTER.encodedSizeWithTag(1,value.hmsHeader)+
                                ProtoAdapter.STRING.encodedSizeWithTag(2,value.sessionID)+
                                ProtoAdapter.INT64.encodedSizeWithTag(3,value.clientReadMaxSequence)+
                                value.unknownFields.size)

                override fun encode(writer:ProtoWriter,value:ReportReadReq){
                    HmsHeader.ADAPTER.encodeWithTag(writer,1,value.hmsHeader)
                    ProtoAdapter.STRING.encodeWithTag(writer,2,value.sessionID)
                    ProtoAdapter.INT64.encodeWithTag(writer,3,value.clientReadMaxSequence)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader:ProtoReader):ReportReadReq{
                    var hmsHeader:HmsHeader?=null
                    var sessionID:String?=null
                    var clientReadMaxSequence:Long?=null
                    // Fields absent from the input stay null, and a repeated tag overwrites the
                    // earlier value. Unmatched tags return UNKNOWN_TAG, so the reader gathers them
                    // into unknownFields.
                    val unknownFields = reader.forEachTag(TagHandler { tag -> when (tag) {
                        1 ->hmsHeader=HmsHeader.ADAPTER.decode(reader)
                        2 ->sessionID=ProtoAdapter.STRING.decode(reader)
                        3 ->clientReadMaxSequence=ProtoAdapter.INT64.decode(reader)
                        else ->TagHandler.UNKNOWN_TAG
                    } })
                    return ReportReadReq(hmsHeader=hmsHeader,sessionID=sessionID,
                        clientReadMaxSequence=clientReadMaxSequence,unknownFields=unknownFields)
                }
            }
    }
}
