/*
 * Encodes and decodes a tree of protobuf control messages. A ControlElement holds at most one of a
 * revoke, an update or a system alert, and a SystemAlertElement holds at most one of eight alert
 * kinds. Every message is an immutable data class whose companion ADAPTER sizes, writes and reads
 * it. Encoding descends from the outer adapter to the adapter of whichever case is set, and from
 * there to the MemberInfo, Session and scalar adapters. Decoding keeps unrecognised tags as raw
 * bytes, so a decode-then-encode round trip re-emits them. Each encodedSize must agree byte for
 * byte with its encode, because Wire writes a nested message's length prefix from encodedSize
 * before calling encode.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField
import okio.ByteString

/**
 * Top-level control message: control is the single payload case and unknownFields holds any bytes
 * from tags other than 1, 2 and 3 that were seen while decoding. Two instances are equal only if
 * both the case and the retained unknown bytes match, since both are data-class properties.
 */
data class ControlElement(
    val control: Control? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<ControlElement, ControlElement.Builder>(ADAPTER, unknownFields) {
  
  /**
   * The builder only wraps a copy of this message. Nothing shown sets fields on it, so building it
   * back yields a message equal to this one.
   */
  override fun newBuilder(): Builder = Builder(copy())

  // Oneof payload: at most one kind of control is set.
  sealed class Control {
    // The wire tag for each case is fixed by the adapter below: Revoke uses 1, Update uses 2 and
    // SystemAlert uses 3. Adding a case means adding a branch to encodedSize, encode and decode
    // with the same new tag.
    data class Revoke(val revoke: ControlRevokeElement) : Control()
    data class Update(val update: ControlElement.ControlUpdateElement) : Control()
    data class SystemAlert(val systemAlert: ControlElement.SystemAlertElement) : Control()
  }

  /**
   * Holds an already-built message and hands it back unchanged from build(). Every nested Builder
   * in this file follows the same pattern.
   */
  class Builder(private val message: ControlElement) : Message.Builder<ControlElement, Builder>() {
    override fun build(): ControlElement = message
  }

  companion object {
    /**
     * JvmField makes ADAPTER a plain static field. The Message superclass constructor receives it,
     * so every instance can reach its own serializer. LENGTH_DELIMITED means this message is
     * always written as a tag, a length varint and then the body when it is nested.
     */
    @JvmField
    val ADAPTER: ProtoAdapter<ControlElement> = object : ProtoAdapter<ControlElement>(
      FieldEncoding.LENGTH_DELIMITED, 
      ControlElement::class.java
    ) {
      // The size is the retained unknown bytes plus the single set case. Example:
      // Revoke(ControlRevokeElement(revokedMessageSequence = 300)) has an inner body of 3 bytes,
      // so this returns 1 tag byte (0x0A) + 1 length byte + 3 = 5.
      override fun encodedSize(value: ControlElement): Int {
        var result = value.unknownFields.size
        // The else branch is reached only when control is null, and it adds 0 bytes. encode also
        // writes nothing in that case, so an empty ControlElement with no unknown fields encodes
        // to zero bytes.
        result += when(value.control) {
          is ControlElement.Control.Revoke -> {
            ControlRevokeElement.ADAPTER.encodedSizeWithTag(1, value.control.revoke)
          }
          is ControlElement.Control.Update -> {
            ControlUpdateElement.ADAPTER.encodedSizeWithTag(2, value.control.update)
          }
          is ControlElement.Control.SystemAlert -> {
            SystemAlertElement.ADAPTER.encodedSizeWithTag(3, value.control.systemAlert)
          }
          else -> 0
        }
        return result
      }

      // Writes the chosen case first and the retained unknown bytes after it. The tag numbers here
      // must equal those in encodedSize and decode, or a peer reading the bytes would pick the
      // wrong case.
      override fun encode(writer: ProtoWriter, value: ControlElement) {
        // A null control writes no field at all. This matches the 0
        // that encodedSize adds for it.
        when (value.control) {
          null -> {}
          is ControlElement.Control.Revoke -> {
            ControlRevokeElement.ADAPTER.encodeWithTag(writer, 1, value.control.revoke)
          }
          is ControlElement.Control.Update -> {
            ControlUpdateElement.ADAPTER.encodeWithTag(writer, 2, value.control.update)
          }
          is ControlElement.Control.SystemAlert -> {
            SystemAlertElement.ADAPTER.encodeWithTag(writer, 3, value.control.systemAlert)
          }
        }
        // Unknown fields are appended after all known fields, so re-encoding a decoded message may
        // put them in a different position than they had in the input.
        writer.writeBytes(value.unknownFields)
      }

      // Reads tags until the message ends. Each oneof branch overwrites control, so if the input
      // carries tag 1 and then tag 3, both bodies are decoded but only the SystemAlert from tag 3
      // is kept.
      override fun decode(reader: ProtoReader): ControlElement {
        var control: ControlElement.Control? = null
        // forEachTag returns the bytes that readUnknownField saved for unmatched tags. Those bytes
        // become unknownFields, so the else branch must read every unknown field or the reader
        // would lose its position.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> control = ControlElement.Control.Revoke(ControlRevokeElement.ADAPTER.decode(reader))
            2 -> control = ControlElement.Control.Update(ControlElement.ControlUpdateElement.ADAPTER.decode(reader))
            3 -> control = ControlElement.Control.SystemAlert(ControlElement.SystemAlertElement.ADAPTER.decode(reader))
            else -> reader.readUnknownField(tag)
          }
        }

        // control stays null when none of tags 1 to 3 appeared, which gives the same empty-case
        // message that encode treats as writing no field.
        return ControlElement(
          control = control,
          unknownFields = unknownFields
        )
      }
    }
  }

  /**
   * Pairs an optional User (tag 1) with an optional UserInSession (tag 2). Both are delegated
   * entirely to their own adapters. The alerts below use it for every person they mention.
   */
  data class MemberInfo(
    @field:WireField(
      tag = 1,
      adapter = "User.ADAPTER"
    )
    val user: User? = null,
    @field:WireField(
      tag = 2,
      adapter = "UserInSession.ADAPTER"
    )
    val userInSession: UserInSession? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<MemberInfo, MemberInfo.Builder>(MemberInfo.ADAPTER, unknownFields) {
    /**
     * Any change goes through copy() on the data class, because the builder exposes no setters.
     */
    override fun newBuilder(): Builder = Builder(copy())
  
    class Builder(private val message: MemberInfo) : Message.Builder<MemberInfo, Builder>() {
      override fun build(): MemberInfo = message
    }
  
    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<MemberInfo> = object : ProtoAdapter<MemberInfo>(
        FieldEncoding.LENGTH_DELIMITED, 
        MemberInfo::class.java
      ) {
        // The sum is 0 when both fields are null and there are no unknown bytes. An empty
        // MemberInfo still costs 2 bytes (tag plus zero length) wherever it is nested as a set
        // field.
        override fun encodedSize(value: MemberInfo): Int {
          var result = value.unknownFields.size
          result += User.ADAPTER.encodedSizeWithTag(1, value.user)
          result += UserInSession.ADAPTER.encodedSizeWithTag(2, value.userInSession)
          return result
        }
    
        // Writes tag 1 before tag 2. A null field is passed to the adapter as it is, and Wire
        // writes nothing for it, which matches the 0 that encodedSize counts.
        override fun encode(writer: ProtoWriter, value: MemberInfo) {
          User.ADAPTER.encodeWithTag(writer, 1, value.user)
          UserInSession.ADAPTER.encodeWithTag(writer, 2, value.userInSession)
          writer.writeBytes(value.unknownFields)
        }
        
        // If a tag repeats, the last occurrence wins. Fields that never appear in the input stay
        // null rather than taking a default object.
        override fun decode(reader: ProtoReader): MemberInfo {
          var user: User? = null
          var userInSession: UserInSession? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> user = User.ADAPTER.decode(reader)
              2 -> userInSession = UserInSession.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return MemberInfo(
            user = user,
            userInSession = userInSession,
            unknownFields = unknownFields
          )
        }
      }
    }
  }


  /**
   * Names one message by its sequence number, as an INT64 under tag 1. It is the payload of the
   * Revoke case, and a null sequence encodes to nothing.
   */
  data class ControlRevokeElement(
    @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val revokedMessageSequence: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<ControlRevokeElement, ControlRevokeElement.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())
  
    class Builder(private val message: ControlRevokeElement) : Message.Builder<ControlRevokeElement, Builder>() {
      override fun build(): ControlRevokeElement = message
    }
  
    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<ControlRevokeElement> = object : ProtoAdapter<ControlRevokeElement>(
        FieldEncoding.LENGTH_DELIMITED, 
        ControlRevokeElement::class.java
      ) {
        // Example: a sequence of 300 needs 1 tag byte (0x08) plus a 2-byte varint, so the size is
        // 3 plus any unknown bytes.
        override fun encodedSize(value: ControlRevokeElement): Int {
          var result = value.unknownFields.size
          // INT64 is a plain varint, not zigzag, so any negative sequence takes the full 10 varint
          // bytes plus the tag byte.
          result += ProtoAdapter.INT64.encodedSizeWithTag(1, value.revokedMessageSequence)
          return result
        }
    
        override fun encode(writer: ProtoWriter, value: ControlRevokeElement) {
          ProtoAdapter.INT64.encodeWithTag(writer, 1, value.revokedMessageSequence)
          writer.writeBytes(value.unknownFields)
        }
        
        override fun decode(reader: ProtoReader): ControlRevokeElement {
          var revokedMessageSequence: Long? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // A repeated tag 1 replaces the earlier value, and only the last sequence is kept.
              1 -> revokedMessageSequence = ProtoAdapter.INT64.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return ControlRevokeElement(
            revokedMessageSequence = revokedMessageSequence,
            unknownFields = unknownFields
          )
        }
      }
    }
  }

  /**
   * Points at one message by updatedMessageSequence (tag 1) and carries its new content as a
   * nested Update (tag 2). It is the payload of the Update case of ControlElement.
   */
  data class ControlUpdateElement(
    @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val updatedMessageSequence: Long? = null,
    @field:WireField(
      tag = 2,
      adapter = "Update.ADAPTER"
    )
    val updateContent: Update? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<ControlUpdateElement, ControlUpdateElement.Builder>(ADAPTER, unknownFields) {
    /**
     * The copy keeps the nested Update reference as well, since a data-class copy is shallow.
     */
    override fun newBuilder(): Builder = Builder(copy())
  
    class Builder(private val message: ControlUpdateElement) : Message.Builder<ControlUpdateElement, Builder>() {
      override fun build(): ControlUpdateElement = message
    }

    /**
     * New content for an updated message: a SINT32 type under tag 1, UTF-8 text under tag 2 and
     * raw payload bytes under tag 3. Any subset may be present, and none of them depends on the
     * others.
     */
    data class Update(
      @field:WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.SINT32"
      )
      val type: Int? = null,
      @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
      )
      val text: String? = null,
      @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES"
      )
      val payload: ByteString? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<Update, Update.Builder>(ADAPTER, unknownFields) {
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: Update) : Message.Builder<Update, Builder>() {
        override fun build(): Update = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Update> = object : ProtoAdapter<Update>(
          FieldEncoding.LENGTH_DELIMITED, 
          Update::class.java
        ) {
          override fun encodedSize(value: Update): Int {
            var result = value.unknownFields.size
            // SINT32 uses zigzag, so small negative numbers stay short. For example, type = -1
            // maps to 1 and costs 1 tag byte + 1 value byte = 2.
            result += ProtoAdapter.SINT32.encodedSizeWithTag(1, value.type)
            // The size counts UTF-8 bytes, not characters. Text with multi-byte characters is
            // therefore larger on the wire than its length suggests.
            result += ProtoAdapter.STRING.encodedSizeWithTag(2, value.text)
            // The payload is written as a tag, a length varint and the bytes as they are. An empty
            // ByteString still costs 2 bytes, while null costs none.
            result += ProtoAdapter.BYTES.encodedSizeWithTag(3, value.payload)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: Update) {
            ProtoAdapter.SINT32.encodeWithTag(writer, 1, value.type)
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.text)
            ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.payload)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): Update {
            var type: Int? = null
            var text: String? = null
            var payload: ByteString? = null
            // The three fields are independent, and a repeated tag keeps its last value. Tags
            // above 3 survive only as unknownFields.
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> type = ProtoAdapter.SINT32.decode(reader)
                2 -> text = ProtoAdapter.STRING.decode(reader)
                3 -> payload = ProtoAdapter.BYTES.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return Update(
              type = type,
              text = text,
              payload = payload,
              unknownFields = unknownFields
            )
          }
        }
      }
    }
  
    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<ControlUpdateElement> = object : ProtoAdapter<ControlUpdateElement>(
        FieldEncoding.LENGTH_DELIMITED, 
        ControlUpdateElement::class.java
      ) {
        // Example: a sequence of 5 plus an Update whose type is -1 costs 2 bytes for tag 1, plus 1
        // tag byte + 1 length byte + 2 body bytes for tag 2, giving 6.
        override fun encodedSize(value: ControlUpdateElement): Int {
          var result = value.unknownFields.size
          result += ProtoAdapter.INT64.encodedSizeWithTag(1, value.updatedMessageSequence)
          result += Update.ADAPTER.encodedSizeWithTag(2, value.updateContent)
          return result
        }
    
        override fun encode(writer: ProtoWriter, value: ControlUpdateElement) {
          ProtoAdapter.INT64.encodeWithTag(writer, 1, value.updatedMessageSequence)
          // The nested Update is written through its own adapter with tag 2, which sizes it
          // through Update.ADAPTER.encodedSize first.
          Update.ADAPTER.encodeWithTag(writer, 2, value.updateContent)
          writer.writeBytes(value.unknownFields)
        }
        
        override fun decode(reader: ProtoReader): ControlUpdateElement {
          var updatedMessageSequence: Long? = null
          var updateContent: Update? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> updatedMessageSequence = ProtoAdapter.INT64.decode(reader)
              // A second tag 2 in the input replaces the whole earlier Update. The two are not
              // merged field by field.
              2 -> updateContent = Update.ADAPTER.decode(reader)
              else -> reader.readUnknownField(tag)
            }
          }
          return ControlUpdateElement(
            updatedMessageSequence = updatedMessageSequence,
            updateContent = updateContent,
            unknownFields = unknownFields
          )
        }
      }
    }
  }

  /**
   * Container for a single system alert. alertData selects one of eight alert messages, and each
   * alert kind is tied to a fixed tag from 1 to 8 in the adapter below.
   */
  data class SystemAlertElement(
    val alertData: AlertData? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<SystemAlertElement, SystemAlertElement.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())
  
    class Builder(private val message: SystemAlertElement) : Message.Builder<SystemAlertElement, Builder>() {
      override fun build(): SystemAlertElement = message
    }

    // Oneof payload: at most one kind of alert is set.
    sealed class AlertData {
      /**
       * The tags in the adapter are JoinSession 1, ExitSession 2, DeleteFromSession 3, BecomeOwner
       * 4, PermissionChange 5, SessionInfoChange 6, BannedChange 7 and DestroySession 8.
       */
      data class JoinSession(val joinSession: JoinSessionAlert) : AlertData()
      data class ExitSession(val exitSession: ExitSessionAlert) : AlertData()
      data class DeleteFromSession(val deleteFromSession: DeleteFromSessionAlert) : AlertData()
      data class BecomeOwner(val becomeOwner: TransferGroupOwnerAlert) : AlertData()
      data class PermissionChange(val permissionChange: PermissionChangeAlert) : AlertData()
      data class SessionInfoChange(val sessionInfoChange: SessionInfoChangeAlert) : AlertData()
      data class BannedChange(val bannedChange: BannedChangeAlert) : AlertData()
      data class DestroySession(val destroySession: DestroySessionAlert) : AlertData()
    }

    /**
     * An inviter, any number of joined users and the session, under tags 1, 2 and 5. Tags 3 and 4
     * are not handled, so if they arrive they are kept as unknown bytes and written back after tag
     * 5.
     */
    data class JoinSessionAlert(
      @field:WireField(
        tag = 1,
        adapter = "MemberInfo.ADAPTER"
      )
      val inviter: MemberInfo? = null,
      @field:WireField(
        tag = 2,
        adapter = "MemberInfo.ADAPTER"
      )
      val joinUsers: List<MemberInfo> = emptyList(),
      @field:WireField(
        tag = 5,
        adapter = "Session.ADAPTER"
      )
      val session: Session? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<JoinSessionAlert, JoinSessionAlert.Builder>(ADAPTER, unknownFields) {
      /**
       * joinUsers is copied by reference. The list inside the copy is the same list object.
       */
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: JoinSessionAlert) : Message.Builder<JoinSessionAlert, Builder>() {
        override fun build(): JoinSessionAlert = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<JoinSessionAlert> = object : ProtoAdapter<JoinSessionAlert>(
          FieldEncoding.LENGTH_DELIMITED, 
          JoinSessionAlert::class.java
        ) {
          override fun encodedSize(value: JoinSessionAlert): Int {
            var result = value.unknownFields.size
            result += MemberInfo.ADAPTER.encodedSizeWithTag(1, value.inviter)
            // asRepeated sizes each element as its own tag-2 entry. Two empty MemberInfo users
            // cost 2 + 2 = 4 bytes, and an empty list costs 0.
            result += MemberInfo.ADAPTER.asRepeated().encodedSizeWithTag(2, value.joinUsers)
            result += Session.ADAPTER.encodedSizeWithTag(5, value.session)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: JoinSessionAlert) {
            MemberInfo.ADAPTER.encodeWithTag(writer, 1, value.inviter)
            // Each user is written as a separate tag-2 field, in list order, between the inviter
            // and the session.
            MemberInfo.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.joinUsers)
            Session.ADAPTER.encodeWithTag(writer, 5, value.session)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): JoinSessionAlert {
            var inviter: MemberInfo? = null
            // Starts empty, so an alert with no tag-2 entries decodes to an empty list, never
            // null.
            val joinUsers = mutableListOf<MemberInfo>()
            var session: Session? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> inviter = MemberInfo.ADAPTER.decode(reader)
                // Every tag-2 occurrence is appended, so order and duplicates from the input are
                // kept.
                2 -> joinUsers.add(MemberInfo.ADAPTER.decode(reader))
                5 -> session = Session.ADAPTER.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return JoinSessionAlert(
              inviter = inviter,
              joinUsers = joinUsers,
              session = session, 
              unknownFields = unknownFields
            )
          }
        }
      }
    }

    /**
     * The user who left (tag 1) and the session (tag 4). Tags 2 and 3 are unused here, so a peer
     * sending them only reaches unknownFields.
     */
    data class ExitSessionAlert(
      @field:WireField(
        tag = 1,
        adapter = "MemberInfo.ADAPTER"
      )
      val exitUser: MemberInfo? = null,
      @field:WireField(
        tag = 4,
        adapter = "Session.ADAPTER"
      )
      val session: Session? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<ExitSessionAlert, ExitSessionAlert.Builder>(ADAPTER, unknownFields) {
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: ExitSessionAlert) : Message.Builder<ExitSessionAlert, Builder>() {
        override fun build(): ExitSessionAlert = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ExitSessionAlert> = object : ProtoAdapter<ExitSessionAlert>(
          FieldEncoding.LENGTH_DELIMITED, 
          ExitSessionAlert::class.java
        ) {

          override fun encodedSize(value: ExitSessionAlert): Int {
            var result = value.unknownFields.size
            result += MemberInfo.ADAPTER.encodedSizeWithTag(1, value.exitUser)
            result += Session.ADAPTER.encodedSizeWithTag(4, value.session)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: ExitSessionAlert) {
            MemberInfo.ADAPTER.encodeWithTag(writer, 1, value.exitUser)
            Session.ADAPTER.encodeWithTag(writer, 4, value.session)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): ExitSessionAlert {
            var exitUser: MemberInfo? = null
            var session: Session? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> exitUser = MemberInfo.ADAPTER.decode(reader)
                // Session is read from tag 4 here, not tag 2. Changing this number would break
                // decoding of existing bytes.
                4 -> session = Session.ADAPTER.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return ExitSessionAlert(
              exitUser = exitUser,
              session = session,
              unknownFields = unknownFields
            )
          }
        }
      }
    }

    /**
     * The executor, any number of removed users and the session, under the same 1, 2 and 5 layout
     * as JoinSessionAlert, with users as the repeated field.
     */
    data class DeleteFromSessionAlert(
      @field:WireField(
        tag = 1,
        adapter = "MemberInfo.ADAPTER"
      )
      val executor: MemberInfo? = null,
      @field:WireField(
        tag = 2,
        adapter = "MemberInfo.ADAPTER"
      )
      val users: List<MemberInfo> = emptyList(),
      @field:WireField(
        tag = 5,
        adapter = "Session.ADAPTER"
      )
      val session: Session? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<DeleteFromSessionAlert, DeleteFromSessionAlert.Builder>(ADAPTER, unknownFields) {
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: DeleteFromSessionAlert) : Message.Builder<DeleteFromSessionAlert, Builder>() {
        override fun build(): DeleteFromSessionAlert = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DeleteFromSessionAlert> = object : ProtoAdapter<DeleteFromSessionAlert>(
          FieldEncoding.LENGTH_DELIMITED, 
          DeleteFromSessionAlert::class.java
        ) {

          override fun encodedSize(value: DeleteFromSessionAlert): Int {
            var result = value.unknownFields.size
            result += MemberInfo.ADAPTER.encodedSizeWithTag(1, value.executor)
            // Each removed user adds its own tag-2 entry. For example, three users with 4-byte
            // bodies add 3 × (1 + 1 + 4) = 18 bytes.
            result += MemberInfo.ADAPTER.asRepeated().encodedSizeWithTag(2, value.users)
            result += Session.ADAPTER.encodedSizeWithTag(5, value.session)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: DeleteFromSessionAlert) {
            MemberInfo.ADAPTER.encodeWithTag(writer, 1, value.executor)
            MemberInfo.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.users)
            Session.ADAPTER.encodeWithTag(writer, 5, value.session)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): DeleteFromSessionAlert {
            var executor: MemberInfo? = null
            // The users list grows only through tag 2 and is returned as read-only List.
            val users = mutableListOf<MemberInfo>()
            var session: Session? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> executor = MemberInfo.ADAPTER.decode(reader)
                2 -> users.add(MemberInfo.ADAPTER.decode(reader))
                5 -> session = Session.ADAPTER.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return DeleteFromSessionAlert(
              executor = executor,
              users = users, 
              session = session, 
              unknownFields = unknownFields
            )
          }
        }
      }
    }

    /**
     * Old owner, new owner and session under tags 1, 2 and 3. This is the payload of the
     * BecomeOwner case, which uses tag 4 inside SystemAlertElement.
     */
    data class TransferGroupOwnerAlert(
      @field:WireField(
        tag = 1,
        adapter = "MemberInfo.ADAPTER"
      )
      val oldOwner: MemberInfo? = null,
      @field:WireField(
        tag = 2,
        adapter = "MemberInfo.ADAPTER"
      )
      val newOwner: MemberInfo? = null,
      @field:WireField(
        tag = 3,
        adapter = "Session.ADAPTER"
      )
      val session: Session? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<TransferGroupOwnerAlert, TransferGroupOwnerAlert.Builder>(ADAPTER, unknownFields) {
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: TransferGroupOwnerAlert) : Message.Builder<TransferGroupOwnerAlert, Builder>() {
        override fun build(): TransferGroupOwnerAlert = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TransferGroupOwnerAlert> = object : ProtoAdapter<TransferGroupOwnerAlert>(
          FieldEncoding.LENGTH_DELIMITED, 
          TransferGroupOwnerAlert::class.java
        ) {
          // Both owners use the same MemberInfo adapter. Only the tag number tells them apart, so
          // swapping 1 and 2 would swap the two roles when read back.
          override fun encodedSize(value: TransferGroupOwnerAlert): Int {
            var result = value.unknownFields.size
            result += MemberInfo.ADAPTER.encodedSizeWithTag(1, value.oldOwner)
            result += MemberInfo.ADAPTER.encodedSizeWithTag(2, value.newOwner)
            result += Session.ADAPTER.encodedSizeWithTag(3, value.session)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: TransferGroupOwnerAlert) {
            MemberInfo.ADAPTER.encodeWithTag(writer, 1, value.oldOwner)
            MemberInfo.ADAPTER.encodeWithTag(writer, 2, value.newOwner)
            Session.ADAPTER.encodeWithTag(writer, 3, value.session)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): TransferGroupOwnerAlert {
            var oldOwner: MemberInfo? = null
            var newOwner: MemberInfo? = null
            var session: Session? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> oldOwner = MemberInfo.ADAPTER.decode(reader)
                2 -> newOwner = MemberInfo.ADAPTER.decode(reader)
                3 -> session = Session.ADAPTER.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return TransferGroupOwnerAlert(
              oldOwner = oldOwner,
              newOwner = newOwner,
              session = session, 
              unknownFields = unknownFields
            )
          }
        }
      }
    }
    

    /**
     * Executor and user only, with no session field. Any session a peer sends under another tag
     * ends up in unknownFields.
     */
    data class PermissionChangeAlert(
      @field:WireField(
        tag = 1,
        adapter = "MemberInfo.ADAPTER"
      )
      val executor: MemberInfo? = null,
      @field:WireField(
        tag = 2,
        adapter = "MemberInfo.ADAPTER"
      )
      val user: MemberInfo? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<PermissionChangeAlert, PermissionChangeAlert.Builder>(ADAPTER, unknownFields) {
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: PermissionChangeAlert) : Message.Builder<PermissionChangeAlert, Builder>() {
        override fun build(): PermissionChangeAlert = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PermissionChangeAlert> = object : ProtoAdapter<PermissionChangeAlert>(
          FieldEncoding.LENGTH_DELIMITED, 
          PermissionChangeAlert::class.java
        ) {
          override fun encodedSize(value: PermissionChangeAlert): Int {
            var result = value.unknownFields.size
            result += MemberInfo.ADAPTER.encodedSizeWithTag(1, value.executor)
            result += MemberInfo.ADAPTER.encodedSizeWithTag(2, value.user)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: PermissionChangeAlert) {
            MemberInfo.ADAPTER.encodeWithTag(writer, 1, value.executor)
            MemberInfo.ADAPTER.encodeWithTag(writer, 2, value.user)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): PermissionChangeAlert {
            var executor: MemberInfo? = null
            var user: MemberInfo? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> executor = MemberInfo.ADAPTER.decode(reader)
                2 -> user = MemberInfo.ADAPTER.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return PermissionChangeAlert(
              executor = executor, 
              user = user, 
              unknownFields = unknownFields
            )
          }
        }
      }
    }

    /**
     * Executor, session and a 64-bit flag under tags 1, 2 and 3. The flag is carried as an opaque
     * INT64.
     */
    data class SessionInfoChangeAlert(
      @field:WireField(
        tag = 1,
        adapter = "MemberInfo.ADAPTER"
      )
      val executor: MemberInfo? = null,
      @field:WireField(
        tag = 2,
        adapter = "Session.ADAPTER"
      )
      val session: Session? = null,
      @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
      )
      val flag: Long? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<SessionInfoChangeAlert, SessionInfoChangeAlert.Builder>(ADAPTER, unknownFields) {
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: SessionInfoChangeAlert) : Message.Builder<SessionInfoChangeAlert, Builder>() {
        override fun build(): SessionInfoChangeAlert = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SessionInfoChangeAlert> = object : ProtoAdapter<SessionInfoChangeAlert>(
          FieldEncoding.LENGTH_DELIMITED, 
          SessionInfoChangeAlert::class.java
        ) {
          override fun encodedSize(value: SessionInfoChangeAlert): Int {
            var result = value.unknownFields.size
            result += MemberInfo.ADAPTER.encodedSizeWithTag(1, value.executor)
            result += Session.ADAPTER.encodedSizeWithTag(2, value.session)
            // A negative flag costs 11 bytes with its tag, because INT64 is not zigzag-encoded.
            result += ProtoAdapter.INT64.encodedSizeWithTag(3, value.flag)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: SessionInfoChangeAlert) {
            MemberInfo.ADAPTER.encodeWithTag(writer, 1, value.executor)
            Session.ADAPTER.encodeWithTag(writer, 2, value.session)
            ProtoAdapter.INT64.encodeWithTag(writer, 3, value.flag)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): SessionInfoChangeAlert {
            var executor: MemberInfo? = null
            var session: Session? = null
            var flag: Long? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> executor = MemberInfo.ADAPTER.decode(reader)
                2 -> session = Session.ADAPTER.decode(reader)
                3 -> flag = ProtoAdapter.INT64.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return SessionInfoChangeAlert(
              executor = executor, 
              session = session, 
              flag = flag, 
              unknownFields = unknownFields
            )
          }
        }
      }
    }

    /**
     * Executor, target user and an INT64 durationTimestampOfBan under tags 1, 2 and 3. The number
     * is stored and passed on without any conversion.
     */
    data class BannedChangeAlert(
      @field:WireField(
        tag = 1,
        adapter = "MemberInfo.ADAPTER"
      )
      val executor: MemberInfo? = null,
      @field:WireField(
        tag = 2,
        adapter = "MemberInfo.ADAPTER"
      )
      val user: MemberInfo? = null,
      @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
      )
      val durationTimestampOfBan: Long? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<BannedChangeAlert, BannedChangeAlert.Builder>(ADAPTER, unknownFields) {
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: BannedChangeAlert) : Message.Builder<BannedChangeAlert, Builder>() {
        override fun build(): BannedChangeAlert = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<BannedChangeAlert> = object : ProtoAdapter<BannedChangeAlert>(
          FieldEncoding.LENGTH_DELIMITED, 
          BannedChangeAlert::class.java
        ) {
          override fun encodedSize(value: BannedChangeAlert): Int {
            var result = value.unknownFields.size
            result += MemberInfo.ADAPTER.encodedSizeWithTag(1, value.executor)
            result += MemberInfo.ADAPTER.encodedSizeWithTag(2, value.user)
            // Example: a value of 0 is still written, costing 2 bytes, because only null is
            // skipped.
            result += ProtoAdapter.INT64.encodedSizeWithTag(3, value.durationTimestampOfBan)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: BannedChangeAlert) {
            MemberInfo.ADAPTER.encodeWithTag(writer, 1, value.executor)
            MemberInfo.ADAPTER.encodeWithTag(writer, 2, value.user)
            ProtoAdapter.INT64.encodeWithTag(writer, 3, value.durationTimestampOfBan)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): BannedChangeAlert {
            var executor: MemberInfo? = null
            var user: MemberInfo? = null
            var durationTimestampOfBan: Long? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> executor = MemberInfo.ADAPTER.decode(reader)
                2 -> user = MemberInfo.ADAPTER.decode(reader)
                3 -> durationTimestampOfBan = ProtoAdapter.INT64.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return BannedChangeAlert(
              executor = executor, 
              user = user, 
              durationTimestampOfBan = durationTimestampOfBan, 
              unknownFields = unknownFields
            )
          }
        }
      }
    }


    /**
     * Executor and session under tags 1 and 2. Session uses tag 2 here, unlike the 4 or 5 used by
     * other alerts, so the numbers cannot be copied across classes.
     */
    data class DestroySessionAlert(
      @field:WireField(
        tag = 1,
        adapter = "MemberInfo.ADAPTER"
      )
      val executor: MemberInfo? = null,
      @field:WireField(
        tag = 2,
        adapter = "Session.ADAPTER"
      )
      val session: Session? = null,
      val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<DestroySessionAlert, DestroySessionAlert.Builder>(ADAPTER, unknownFields) {
      override fun newBuilder(): Builder = Builder(copy())
    
      class Builder(private val message: DestroySessionAlert) : Message.Builder<DestroySessionAlert, Builder>() {
        override fun build(): DestroySessionAlert = message
      }
    
      companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<DestroySessionAlert> = object : ProtoAdapter<DestroySessionAlert>(
          FieldEncoding.LENGTH_DELIMITED, 
          DestroySessionAlert::class.java
        ) {

          override fun encodedSize(value: DestroySessionAlert): Int {
            var result = value.unknownFields.size
            result += MemberInfo.ADAPTER.encodedSizeWithTag(1, value.executor)
            result += Session.ADAPTER.encodedSizeWithTag(2, value.session)
            return result
          }
      
          override fun encode(writer: ProtoWriter, value: DestroySessionAlert) {
            MemberInfo.ADAPTER.encodeWithTag(writer, 1, value.executor)
            Session.ADAPTER.encodeWithTag(writer, 2, value.session)
            writer.writeBytes(value.unknownFields)
          }
          
          override fun decode(reader: ProtoReader): DestroySessionAlert {
            var executor: MemberInfo? = null
            var session: Session? = null
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> executor = MemberInfo.ADAPTER.decode(reader)
                2 -> session = Session.ADAPTER.decode(reader)
                else -> reader.readUnknownField(tag)
              }
            }
            return DestroySessionAlert(
              executor = executor, 
              session = session, 
              unknownFields = unknownFields
            )
          }
        }
      }
    }
  
    /**
     * Dispatches on the alertData case. Each case writes its alert with its own tag and length
     * prefix, so at most one alert field appears per encode.
     */
    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<SystemAlertElement> = object : ProtoAdapter<SystemAlertElement>(
        FieldEncoding.LENGTH_DELIMITED, 
        SystemAlertElement::class.java
      ) {
        override fun encodedSize(value: SystemAlertElement): Int {
          var result = value.unknownFields.size
          // Only a null alertData reaches the else branch. It adds 0, which matches the empty
          // branch in encode.
          result += when (value.alertData) {
            is SystemAlertElement.AlertData.JoinSession -> {
              JoinSessionAlert.ADAPTER.encodedSizeWithTag(1, value.alertData.joinSession)
            }

            is SystemAlertElement.AlertData.ExitSession -> {
              ExitSessionAlert.ADAPTER.encodedSizeWithTag(2, value.alertData.exitSession)
            }

            is SystemAlertElement.AlertData.DeleteFromSession -> {
              DeleteFromSessionAlert.ADAPTER.encodedSizeWithTag(3, value.alertData.deleteFromSession)
            }

            is SystemAlertElement.AlertData.BecomeOwner -> {
              TransferGroupOwnerAlert.ADAPTER.encodedSizeWithTag(4, value.alertData.becomeOwner)
            }

            is SystemAlertElement.AlertData.PermissionChange -> {
              PermissionChangeAlert.ADAPTER.encodedSizeWithTag(5, value.alertData.permissionChange)
            }

            is SystemAlertElement.AlertData.SessionInfoChange -> {
              SessionInfoChangeAlert.ADAPTER.encodedSizeWithTag(6, value.alertData.sessionInfoChange)
            }

            is SystemAlertElement.AlertData.BannedChange -> {
              BannedChangeAlert.ADAPTER.encodedSizeWithTag(7, value.alertData.bannedChange)
            }

            is SystemAlertElement.AlertData.DestroySession -> {
              DestroySessionAlert.ADAPTER.encodedSizeWithTag(8, value.alertData.destroySession)
            }
            
            else -> 0
          }
          return result
        }
    
        // The tag for each case here must equal the tag in encodedSize and decode. For example,
        // BecomeOwner must stay on 4 in all three.
        override fun encode(writer: ProtoWriter, value: SystemAlertElement) {
          // A null alertData writes no alert field and only the
          // unknown fields follow.
          when (value.alertData) {
            null -> {}
            is SystemAlertElement.AlertData.JoinSession -> {
              JoinSessionAlert.ADAPTER.encodeWithTag(writer, 1, value.alertData.joinSession)
            }

            is SystemAlertElement.AlertData.ExitSession -> {
              ExitSessionAlert.ADAPTER.encodeWithTag(writer, 2, value.alertData.exitSession)
            }

            is SystemAlertElement.AlertData.DeleteFromSession -> {
              DeleteFromSessionAlert.ADAPTER.encodeWithTag(writer, 3, value.alertData.deleteFromSession)
            }

            is SystemAlertElement.AlertData.BecomeOwner -> {
              TransferGroupOwnerAlert.ADAPTER.encodeWithTag(writer, 4, value.alertData.becomeOwner)
            }

            is SystemAlertElement.AlertData.PermissionChange -> {
              PermissionChangeAlert.ADAPTER.encodeWithTag(writer, 5, value.alertData.permissionChange)
            }

            is SystemAlertElement.AlertData.SessionInfoChange -> {
              SessionInfoChangeAlert.ADAPTER.encodeWithTag(writer, 6, value.alertData.sessionInfoChange)
            }

            is SystemAlertElement.AlertData.BannedChange -> {
              BannedChangeAlert.ADAPTER.encodeWithTag(writer, 7, value.alertData.bannedChange)
            }

            is SystemAlertElement.AlertData.DestroySession -> {
              DestroySessionAlert.ADAPTER.encodeWithTag(writer, 8, value.alertData.destroySession)
            }
          }
          // Retained unknown bytes follow the alert field, as in every other adapter in this file.
          writer.writeBytes(value.unknownFields)
        }
        
        override fun decode(reader: ProtoReader): SystemAlertElement {
          var alertData: SystemAlertElement.AlertData? = null
          // Each tag overwrites alertData, so with tags 2 then 7 in the input, both alerts are
          // decoded but only the BannedChange is kept.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // Each decoded alert is wrapped in the AlertData case that matches its tag, so
              // alertData can be narrowed with a when over the sealed class.
              1 -> alertData = SystemAlertElement.AlertData.JoinSession(JoinSessionAlert.ADAPTER.decode(reader))
              2 -> alertData = SystemAlertElement.AlertData.ExitSession(ExitSessionAlert.ADAPTER.decode(reader))
              3 -> alertData = SystemAlertElement.AlertData.DeleteFromSession(DeleteFromSessionAlert.ADAPTER.decode(reader))
              4 -> alertData = SystemAlertElement.AlertData.BecomeOwner(TransferGroupOwnerAlert.ADAPTER.decode(reader))
              5 -> alertData = SystemAlertElement.AlertData.PermissionChange(PermissionChangeAlert.ADAPTER.decode(reader))
              6 -> alertData = SystemAlertElement.AlertData.SessionInfoChange(SessionInfoChangeAlert.ADAPTER.decode(reader))
              7 -> alertData = SystemAlertElement.AlertData.BannedChange(BannedChangeAlert.ADAPTER.decode(reader))
              8 -> alertData = SystemAlertElement.AlertData.DestroySession(DestroySessionAlert.ADAPTER.decode(reader))
              else -> reader.readUnknownField(tag)
            }
          }

          // alertData is null when none of tags 1 to 8 appeared. All other tags are kept in
          // unknownFields.
          return SystemAlertElement(
            alertData = alertData,
            unknownFields = unknownFields
          )
        }
      }
    }
  }
}
