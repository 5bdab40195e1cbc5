/*
 * Defines a protobuf message that carries one optional Session at tag 1, plus any fields the
 * decoder did not recognise, along with the Wire adapter that converts it to and from bytes. The
 * adapter's decode reads tag 1 and keeps everything else as raw bytes in unknownFields. Encode
 * writes those bytes back after the session, so a decode and re-encode round trip does not lose
 * them.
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

data class UpdateSessionInfoRsp(
    @WireField(
        tag = 1,
        adapter = "Session.ADAPTER"
    )
    val session: Session? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateSessionInfoRsp,
    UpdateSessionInfoRsp.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder(this.copy())

  class Builder(
    private val message: UpdateSessionInfoRsp
  ) : Message.Builder<UpdateSessionInfoRsp,
      Builder>()  {
    override fun build(): UpdateSessionInfoRsp = this.message

  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateSessionInfoRsp> = object :
        ProtoAdapter<UpdateSessionInfoRsp>( FieldEncoding.LENGTH_DELIMITED,
        UpdateSessionInfoRsp::class.java) {
      // This must count exactly the bytes that encode writes. A null session adds zero, so a
      // message with no session and no unknown fields has a size of 0.
      override fun encodedSize(value: UpdateSessionInfoRsp): Int = Session.ADAPTER.encodedSizeWithTag(
        1, value.session) + value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: UpdateSessionInfoRsp) {

        Session.ADAPTER.encodeWithTag(writer, 1, value.session)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UpdateSessionInfoRsp {
        var session: Session? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears twice in the input, the later decode replaces the earlier session
            // instead of merging with it.
            1 -> session = Session.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return UpdateSessionInfoRsp(session, unknownFields)
      }

    }
  }
}
