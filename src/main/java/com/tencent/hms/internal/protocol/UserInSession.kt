/*
 * Defines a session-member record as a protobuf message on the repacked Wire runtime, with eight
 * optional fields keyed by tags 1 to 8. The companion ADAPTER is passed to the Message superclass
 * and does all wire work. encodedSize and encode walk the fields in the same tag order and then
 * append the preserved unknown bytes, while decode rebuilds an instance from whatever tags arrive.
 * The Builder only wraps a copy and hands it back unchanged.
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
 * Public information of a user within a session.
 *
 * @param businessBuffer Business buffer of user in session.
 * @param joinTimestamp Timestamp of user joining the session.
 */
data class UserInSession(
    @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val uid: String? = null,
    @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val sid: String? = null,
    @field:WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val remarks: String? = null,
    @field:WireField(tag = 4, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES")
    val businessBuffer: ByteString? = null,
    @field:WireField(tag = 5, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
    val updateTimestamp: Long? = null,
    @field:WireField(tag = 6, adapter = "PermissionType.ADAPTER")
    val permission: PermissionType? = null,
    @field:WireField(tag = 7, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
    val joinTimestamp: Long? = null,
    @field:WireField(tag = 8, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
    val banExpirationTimestamp: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<UserInSession, UserInSession.Builder>(ADAPTER, unknownFields) {
    /**
     * ADAPTER is a JvmField so Java callers and the annotation string
     * "PermissionType.ADAPTER"-style lookups reach it as a static field rather than through a
     * getter.
     */
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<UserInSession> = object : ProtoAdapter<UserInSession>(
            FieldEncoding.LENGTH_DELIMITED,
            UserInSession::class.java
        ) {
            // The total must equal the number of bytes encode writes, so any field added to encode
            // needs a matching term here. For example, uid "ab" alone costs 4 bytes: one key byte
            // for tag 1 with length-delimited type, one length byte, and two payload bytes.
            override fun encodedSize(value: UserInSession): Int = ProtoAdapter.STRING.encodedSizeWithTag(1, value.uid) +
                ProtoAdapter.STRING.encodedSizeWithTag(2, value.sid) +
                ProtoAdapter.STRING.encodedSizeWithTag(3, value.remarks) +
                ProtoAdapter.BYTES.encodedSizeWithTag(4, value.businessBuffer) +
                ProtoAdapter.INT64.encodedSizeWithTag(5, value.updateTimestamp) +
                PermissionType.ADAPTER.encodedSizeWithTag(6, value.permission) +
                ProtoAdapter.INT64.encodedSizeWithTag(7, value.joinTimestamp) +
                ProtoAdapter.INT64.encodedSizeWithTag(8, value.banExpirationTimestamp) +
                value.unknownFields.size

            // Fields are written in ascending tag order, each only through its own adapter. The
            // order of these calls fixes the byte layout, but decode accepts tags in any order.
            override fun encode(writer: ProtoWriter, value: UserInSession) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uid)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sid)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.remarks)
                ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.businessBuffer)
                ProtoAdapter.INT64.encodeWithTag(writer, 5, value.updateTimestamp)
                PermissionType.ADAPTER.encodeWithTag(writer, 6, value.permission)
                ProtoAdapter.INT64.encodeWithTag(writer, 7, value.joinTimestamp)
                ProtoAdapter.INT64.encodeWithTag(writer, 8, value.banExpirationTimestamp)
                // unknownFields already holds complete tag-and-value bytes captured by decode, so
                // it is appended raw with no new tag, which is also why encodedSize adds only its
                // plain size.
                writer.writeBytes(value.unknownFields)
            }

            // Each local starts as null and stays null if its tag never appears in the input, so
            // an absent field decodes to null rather than to a zero or empty default.
            override fun decode(reader: ProtoReader): UserInSession {
                var uid: String? = null
                var sid: String? = null
                var remarks: String? = null
                var businessBuffer: ByteString? = null
                var updateTimestamp: Long? = null
                var permission: PermissionType? = null
                var joinTimestamp: Long? = null
                var banExpirationTimestamp: Long? = null
                // forEachTag collects every tag that maps to TagHandler.UNKNOWN_TAG into the returned bytes,
                // so unrecognized fields survive a decode and re-encode. If a tag repeats, the
                // later value overwrites the earlier one.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> uid = ProtoAdapter.STRING.decode(reader)
                        2 -> sid = ProtoAdapter.STRING.decode(reader)
                        3 -> remarks = ProtoAdapter.STRING.decode(reader)
                        4 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
                        5 -> updateTimestamp = ProtoAdapter.INT64.decode(reader)
                        6 -> permission = PermissionType.ADAPTER.decode(reader)
                        7 -> joinTimestamp = ProtoAdapter.INT64.decode(reader)
                        8 -> banExpirationTimestamp = ProtoAdapter.INT64.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                // Passing the captured unknownFields into the constructor lets a later encode of
                // this instance write those bytes back out unchanged.
                return UserInSession(
                    uid = uid,
                    sid = sid,
                    remarks = remarks,
                    businessBuffer = businessBuffer,
                    updateTimestamp = updateTimestamp,
                    permission = permission,
                    joinTimestamp = joinTimestamp,
                    banExpirationTimestamp = banExpirationTimestamp,
                    unknownFields = unknownFields
                )
            }
        }
    }

    /**
     * The Builder receives a copy() of this message, so it never shares identity with the
     * original, though the copy is shallow and field values such as ByteString are shared.
     */
    override fun newBuilder(): Builder = Builder(copy())

    /**
     * Builder has no setters; to change a field, use the data class copy(...) with named arguments
     * instead.
     */
    class Builder(private val message: UserInSession) : Message.Builder<UserInSession, Builder>() {
        // build returns the stored instance itself, so calling it twice on one Builder yields the
        // same object both times.
        override fun build(): UserInSession = message
    }
}
