/*
 * Wire-style protocol-buffer message holding at most one of two alternatives: raw payload bytes at
 * tag 1 or a nested ControlElement at tag 2, modelled by the sealed Element type so both cannot be
 * set at once. The companion ADAPTER sizes, writes and reads the message. encodedSize and encode
 * cover the same fields, so the computed length matches the bytes written. Field bytes the decoder
 * does not recognise travel in unknownFields and are written back after the known field.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import okio.ByteString

data class MessageElement(
    val element: Element? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<MessageElement, MessageElement.Builder>(ADAPTER, unknownFields) {
    /**
     * The builder wraps a copy, and build hands back that copy unchanged, so fields cannot be
     * changed through it.
     */
    override fun newBuilder(): Builder = Builder(this.copy())

    class Builder(private val message: MessageElement) : Message.Builder<MessageElement, Builder>() {
        override fun build(): MessageElement = message
    }
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<MessageElement> = object : ProtoAdapter<MessageElement>(
            FieldEncoding.LENGTH_DELIMITED,
            MessageElement::class.java
        ) {
            override fun encodedSize(value: MessageElement): Int {
                // Only the active alternative is sized, and an absent element adds nothing; for
                // example, a null element with no unknown fields encodes to 0 bytes.
                var size: Int = value.element.let {
                    when (it) {
                        null -> 0
                        is Element.Payload -> ProtoAdapter.BYTES.encodedSizeWithTag(1, it.payload)
                        is Element.Control -> ControlElement.ADAPTER.encodedSizeWithTag(2, it.control)
                    }
                }
                size += value.unknownFields.size
                return size
            }

            override fun encode(writer: ProtoWriter, value: MessageElement) {
                value.element.let {
                    when (it) {
                        null -> {
                        }
                        is Element.Payload -> ProtoAdapter.BYTES.encodeWithTag(writer, 1, it.payload)
                        is Element.Control -> ControlElement.ADAPTER.encodeWithTag(writer, 2, it.control)
                    }
                }
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): MessageElement {
                var element: Element? = null
                val unknownFields = reader.forEachTag(object : TagHandler {
                    override fun decodeMessage(fieldTag: Int) = when (fieldTag) {
                        // If both tags 1 and 2 arrive, the later one replaces the earlier, so only
                        // the last alternative seen survives.
                        1 -> element = Element.Payload(ProtoAdapter.BYTES.decode(reader))
                        2 -> element = Element.Control(ControlElement.ADAPTER.decode(reader))
                        else -> TagHandler.UNKNOWN_TAG
                    }
                })
                return MessageElement(
                    element = element,
                    unknownFields = unknownFields
                )
            }
        }
    }

    sealed class Element {
        data class Payload(val payload: ByteString) : Element()
        data class Control(val control: ControlElement) : Element()
    }
}
