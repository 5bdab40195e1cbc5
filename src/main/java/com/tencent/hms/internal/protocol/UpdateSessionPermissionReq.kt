/*
 * Defines a request message that carries an HmsHeader, a session ID, a uid and a PermissionType,
 * together with its Wire adapter. Every field is optional, and a null field is left off the wire.
 * Encode writes tags 1 to 4 in order and then replays unknownFields, and encodedSize sums the same
 * parts. Decode fills local variables tag by tag and then builds the immutable message in one
 * constructor call.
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

data class UpdateSessionPermissionReq(
    @WireField(
        tag = 1,
        adapter = "HmsHeader.ADAPTER"
    )
    val hmsHeader: HmsHeader? = null,
    @WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: String? = null,
    @WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val uid: String? = null,
    @WireField(
        tag = 4,
        adapter = "PermissionType.ADAPTER"
    )
    val permission: PermissionType? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateSessionPermissionReq,
    UpdateSessionPermissionReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder wraps a shallow data-class copy, and its build returns that copy unchanged, so no
   * field can be edited through it.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  class Builder(
    private val message: UpdateSessionPermissionReq
  ) : Message.Builder<UpdateSessionPermissionReq,
      Builder>()  {
    override fun build(): UpdateSessionPermissionReq = this.message

  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateSessionPermissionReq> = object :
        ProtoAdapter<UpdateSessionPermissionReq>( FieldEncoding.LENGTH_DELIMITED,
        UpdateSessionPermissionReq::class.java) {
      // For example, with only sessionID = "abc" set, tag 2 costs one key byte, one length byte
      // and three UTF-8 bytes, so the total size is 5.
      override fun encodedSize(value: UpdateSessionPermissionReq): Int = HmsHeader.ADAPTER.encodedSizeWithTag(
        1, value.hmsHeader) + STRING.encodedSizeWithTag(2, value.sessionID) + STRING.encodedSizeWithTag(3, value.uid) +
          PermissionType.ADAPTER.encodedSizeWithTag(4, value.permission) + value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: UpdateSessionPermissionReq) {

        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        STRING.encodeWithTag(writer, 2, value.sessionID)
        STRING.encodeWithTag(writer, 3, value.uid)
        PermissionType.ADAPTER.encodeWithTag(writer, 4, value.permission)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UpdateSessionPermissionReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        var uid: String? = null
        var permission: PermissionType? = null
        // Tags other than 1 to 4 return UNKNOWN_TAG, so the reader keeps their raw bytes in the
        // returned ByteString instead of dropping them.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = STRING.decode(reader)
            3 -> uid = STRING.decode(reader)
            4 -> permission = PermissionType.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // Any field that was absent from the input stays null here.
        return UpdateSessionPermissionReq(hmsHeader, sessionID, uid, permission, unknownFields)
      }

    }
  }
}
