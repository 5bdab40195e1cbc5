/*
 * Encodes and decodes the protobuf wire format: each ProtoAdapter knows one value type's size,
 * bytes and parse, ProtoWriter appends varints, little-endian fixed values and raw bytes to an
 * okio buffer, and ProtoReader walks a buffer field by field. Writing needs sizes first, because a
 * length-delimited field's length prefix precedes its contents. Reading is driven by forEachTag:
 * the reader consumes each tag, plus the length for length-delimited fields, then the handler must
 * call the one adapter that reads the value, or return UNKNOWN_TAG so the reader keeps the raw
 * field.
 */
package com.tencent.hms.internal.repacked.com.squareup.wire

import okio.Buffer
import okio.ByteString
import java.io.IOException
import java.net.ProtocolException

/**
 * The SDK's own copy of the protobuf wire codec its message classes are written against: adapters
 * with a [TagHandler] decode loop and no redaction, on okio buffers.
 */
enum class FieldEncoding(internal val value: Int) {
  /**
   * The numbers are the protobuf wire types held in a tag's low three bits.
   */
  VARINT(0), FIXED64(1), LENGTH_DELIMITED(2), FIXED32(5);

  /**
   * Gives an adapter that can read and rewrite a field of this wire type without knowing its
   * declared type; varints are read as full 64-bit values.
   */
  internal fun rawProtoAdapter(): ProtoAdapter<*> = when (this) {
    VARINT -> ProtoAdapter.UINT64
    FIXED32 -> ProtoAdapter.FIXED32
    FIXED64 -> ProtoAdapter.FIXED64
    LENGTH_DELIMITED -> ProtoAdapter.BYTES
  }

  companion object {
    /**
     * Only the four listed wire types are accepted; any other, such as the group types 3 and 4,
     * throws a ProtocolException.
     */
    internal fun get(value: Int): FieldEncoding = values().firstOrNull { it.value == value }
        ?: throw ProtocolException("Unexpected FieldEncoding: $value")
  }
}

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class WireField(val tag: Int, val adapter: String, val keyAdapter: String = "")

interface WireEnum {
  val value: Int
}

/** Called for each field of a message; returns [UNKNOWN_TAG] for a field it does not model. */
fun interface TagHandler {
  @Throws(IOException::class)
  fun decodeMessage(tag: Int): Any?

  companion object {
    // Compared by identity, so only this exact object marks a field as unmodelled.
    @JvmField
    val UNKNOWN_TAG: Any = Any()
  }
}

abstract class Message<M : Message<M, B>, B : Message.Builder<M, B>> protected constructor(
  @Transient private val adapter: ProtoAdapter<M>,
  @Transient private val unknownFieldsBytes: ByteString
) : java.io.Serializable {

  fun unknownFields(): ByteString = unknownFieldsBytes

  abstract fun newBuilder(): B

  /**
   * The cast holds when M is the subclass itself, as the self-referential bound expects.
   */
  @Suppress("UNCHECKED_CAST")
  fun encode(): ByteArray = adapter.encode(this as M)

  abstract class Builder<M : Message<M, B>, B : Builder<M, B>> protected constructor() {
    abstract fun build(): M
  }
}

abstract class ProtoAdapter<E>(
  internal val fieldEncoding: FieldEncoding,
  val javaType: Class<*>?
) {
  private var repeatedAdapter: ProtoAdapter<List<E>>? = null

  abstract fun encodedSize(value: E): Int

  @Throws(IOException::class)
  abstract fun encode(writer: ProtoWriter, value: E)

  @Throws(IOException::class)
  abstract fun decode(reader: ProtoReader): E

  /**
   * Null means an absent field and takes no bytes. Example: STRING "hi" at tag 1 is 2 text bytes,
   * 1 length byte and 1 tag byte, so 4.
   */
  open fun encodedSizeWithTag(tag: Int, value: E?): Int {
    if (value == null) return 0
    var size = encodedSize(value)
    if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) size += ProtoWriter.varint32Size(size)
    return size + ProtoWriter.tagSize(tag)
  }

  @Throws(IOException::class)
  open fun encodeWithTag(writer: ProtoWriter, tag: Int, value: E?) {
    if (value == null) return
    writer.writeTag(tag, fieldEncoding)
    // The length prefix comes from encodedSize, so an adapter's encodedSize must match exactly
    // what its encode writes.
    if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) writer.writeVarint32(encodedSize(value))
    encode(writer, value)
  }

  fun encode(value: E): ByteArray {
    val buffer = Buffer()
    encode(ProtoWriter(buffer), value)
    return buffer.readByteArray()
  }

  fun encodeByteString(value: E): ByteString = ByteString.of(*encode(value))

  @Throws(IOException::class)
  fun decode(bytes: ByteArray): E = decode(ProtoReader(Buffer().write(bytes)))

  @Throws(IOException::class)
  fun decode(bytes: ByteString): E = decode(ProtoReader(Buffer().write(bytes)))

  /** Repeated fields are written one tagged record per element, and read back one at a time. */
  fun asRepeated(): ProtoAdapter<List<E>> = repeatedAdapter ?: object : ProtoAdapter<List<E>>(
      fieldEncoding, List::class.java) {
    // Each element carries its own tag and length, so a list has no size or bytes without a tag.
    override fun encodedSize(value: List<E>): Int =
        throw UnsupportedOperationException("Repeated values are sized with a tag")

    override fun encodedSizeWithTag(tag: Int, value: List<E>?): Int =
        value?.sumOf { this@ProtoAdapter.encodedSizeWithTag(tag, it) } ?: 0

    override fun encode(writer: ProtoWriter, value: List<E>) =
        throw UnsupportedOperationException("Repeated values are written with a tag")

    override fun encodeWithTag(writer: ProtoWriter, tag: Int, value: List<E>?) {
      value?.forEach { this@ProtoAdapter.encodeWithTag(writer, tag, it) }
    }

    // The decode loop meets one tagged record per element, so each call yields a one-element list.
    override fun decode(reader: ProtoReader): List<E> = listOf(this@ProtoAdapter.decode(reader))
  }.also { repeatedAdapter = it }

  companion object {
    @JvmStatic
    fun <K, V> newMapAdapter(keyAdapter: ProtoAdapter<K>, valueAdapter: ProtoAdapter<V>):
        ProtoAdapter<Map<K, V>> = MapProtoAdapter(keyAdapter, valueAdapter)

    @JvmField
    val BOOL: ProtoAdapter<Boolean> = object : ProtoAdapter<Boolean>(FieldEncoding.VARINT,
        Boolean::class.javaObjectType) {
      override fun encodedSize(value: Boolean): Int = 1
      override fun encode(writer: ProtoWriter, value: Boolean) = writer.writeVarint32(if (value) 1 else 0)
      // Only 0 and 1 are accepted; any other varint is an IOException.
      override fun decode(reader: ProtoReader): Boolean = when (val v = reader.readVarint32()) {
        0 -> false
        1 -> true
        else -> throw IOException(String.format("Invalid boolean value 0x%02x", v))
      }
    }

    @JvmField
    val INT32: ProtoAdapter<Int> = object : ProtoAdapter<Int>(FieldEncoding.VARINT,
        Int::class.javaObjectType) {
      override fun encodedSize(value: Int): Int = ProtoWriter.int32Size(value)
      // A negative value is sign-extended to 64 bits and takes ten bytes, matching int32Size;
      // readVarint32 keeps the low 32 bits, which restores it.
      override fun encode(writer: ProtoWriter, value: Int) = writer.writeSignedVarint32(value)
      override fun decode(reader: ProtoReader): Int = reader.readVarint32()
    }

    @JvmField
    val UINT32: ProtoAdapter<Int> = object : ProtoAdapter<Int>(FieldEncoding.VARINT,
        Int::class.javaObjectType) {
      // Treats the int as unsigned: a negative value has its top bit set and takes 5 bytes.
      override fun encodedSize(value: Int): Int = ProtoWriter.varint32Size(value)
      override fun encode(writer: ProtoWriter, value: Int) = writer.writeVarint32(value)
      override fun decode(reader: ProtoReader): Int = reader.readVarint32()
    }

    @JvmField
    val SINT32: ProtoAdapter<Int> = object : ProtoAdapter<Int>(FieldEncoding.VARINT,
        Int::class.javaObjectType) {
      // Zigzag mapping keeps small magnitudes short: -1 becomes 1, 1 becomes 2, -2 becomes 3.
      override fun encodedSize(value: Int): Int = ProtoWriter.varint32Size((value shl 1) xor (value shr 31))
      override fun encode(writer: ProtoWriter, value: Int) = writer.writeVarint32((value shl 1) xor (value shr 31))
      // Inverse zigzag: 1 gives 0 xor -1 = -1, and 2 gives 1 xor 0 = 1.
      override fun decode(reader: ProtoReader): Int = reader.readVarint32().let { (it ushr 1) xor -(it and 1) }
    }

    @JvmField
    val FIXED32: ProtoAdapter<Int> = object : ProtoAdapter<Int>(FieldEncoding.FIXED32,
        Int::class.javaObjectType) {
      override fun encodedSize(value: Int): Int = 4
      override fun encode(writer: ProtoWriter, value: Int) = writer.writeFixed32(value)
      override fun decode(reader: ProtoReader): Int = reader.readFixed32()
    }

    @JvmField
    val INT64: ProtoAdapter<Long> = object : ProtoAdapter<Long>(FieldEncoding.VARINT,
        Long::class.javaObjectType) {
      override fun encodedSize(value: Long): Int = ProtoWriter.varint64Size(value)
      override fun encode(writer: ProtoWriter, value: Long) = writer.writeVarint64(value)
      override fun decode(reader: ProtoReader): Long = reader.readVarint64()
    }

    /**
     * The same object as INT64; a Long already spans all 64 bits, so both encode alike.
     */
    @JvmField
    val UINT64: ProtoAdapter<Long> = INT64

    @JvmField
    val FIXED64: ProtoAdapter<Long> = object : ProtoAdapter<Long>(FieldEncoding.FIXED64,
        Long::class.javaObjectType) {
      override fun encodedSize(value: Long): Int = 8
      override fun encode(writer: ProtoWriter, value: Long) = writer.writeFixed64(value)
      override fun decode(reader: ProtoReader): Long = reader.readFixed64()
    }

    @JvmField
    val STRING: ProtoAdapter<String> = object : ProtoAdapter<String>(FieldEncoding.LENGTH_DELIMITED,
        String::class.java) {
      // Sized in UTF-8 bytes, not characters, so "é" counts 2.
      override fun encodedSize(value: String): Int = value.toByteArray(Charsets.UTF_8).size
      override fun encode(writer: ProtoWriter, value: String) = writer.writeString(value)
      override fun decode(reader: ProtoReader): String = reader.readString()
    }

    @JvmField
    val BYTES: ProtoAdapter<ByteString> = object : ProtoAdapter<ByteString>(
        FieldEncoding.LENGTH_DELIMITED, ByteString::class.java) {
      override fun encodedSize(value: ByteString): Int = value.size
      override fun encode(writer: ProtoWriter, value: ByteString) = writer.writeBytes(value)
      override fun decode(reader: ProtoReader): ByteString = reader.readBytes()
    }
  }
}

/** Each map entry is one tagged record holding the key as field 1 and the value as field 2. */
private class MapProtoAdapter<K, V>(
  private val keyAdapter: ProtoAdapter<K>,
  private val valueAdapter: ProtoAdapter<V>
) : ProtoAdapter<Map<K, V>>(FieldEncoding.LENGTH_DELIMITED, Map::class.java) {

  /**
   * Excludes the entry's own tag and length prefix, which the callers add.
   */
  private fun entrySize(key: K, value: V) =
      keyAdapter.encodedSizeWithTag(1, key) + valueAdapter.encodedSizeWithTag(2, value)

  override fun encodedSize(value: Map<K, V>): Int =
      throw UnsupportedOperationException("Maps are sized with a tag")

  /**
   * Example: {"a" to 1} with a STRING key, INT32 value and tag 3: key 1+1+1 plus value 1+1 gives
   * entry size 5, plus 1 length byte and 1 tag byte, so 7.
   */
  override fun encodedSizeWithTag(tag: Int, value: Map<K, V>?): Int = value?.entries?.sumOf {
    val size = entrySize(it.key, it.value)
    ProtoWriter.tagSize(tag) + ProtoWriter.varint32Size(size) + size
  } ?: 0

  override fun encode(writer: ProtoWriter, value: Map<K, V>) =
      throw UnsupportedOperationException("Maps are written with a tag")

  override fun encodeWithTag(writer: ProtoWriter, tag: Int, value: Map<K, V>?) {
    // One tagged, length-prefixed record per entry, in the map's iteration order.
    value?.forEach { (k, v) ->
      writer.writeTag(tag, FieldEncoding.LENGTH_DELIMITED)
      writer.writeVarint32(entrySize(k, v))
      keyAdapter.encodeWithTag(writer, 1, k)
      valueAdapter.encodeWithTag(writer, 2, v)
    }
  }

  /**
   * Reads one entry record, which forEachTag bounds to that record's length, and returns a
   * one-entry map; fields other than 1 and 2 are kept as unknown.
   */
  override fun decode(reader: ProtoReader): Map<K, V> {
    var key: K? = null
    var value: V? = null
    reader.forEachTag { tag ->
      when (tag) {
        1 -> key = keyAdapter.decode(reader)
        2 -> value = valueAdapter.decode(reader)
        else -> TagHandler.UNKNOWN_TAG
      }
    }
    // Both fields are required; an entry missing either throws instead of yielding a partial pair.
    if (key == null) throw IllegalStateException("Map entry with null key")
    if (value == null) throw IllegalStateException("Map entry with null value")
    return mapOf(key!! to value!!)
  }
}

abstract class EnumAdapter<E : WireEnum> protected constructor(type: Class<E>) :
    ProtoAdapter<E>(FieldEncoding.VARINT, type) {

  override fun encodedSize(value: E): Int = ProtoWriter.varint32Size(value.value)

  override fun encode(writer: ProtoWriter, value: E) = writer.writeVarint32(value.value)

  override fun decode(reader: ProtoReader): E {
    val value = reader.readVarint32()
    // A value with no matching constant fails decoding instead of being dropped.
    return fromValue(value) ?: throw ProtocolException("Unknown enum value $value for $javaType")
  }

  protected abstract fun fromValue(value: Int): E?
}

class ProtoWriter(private val sink: Buffer) {

  fun writeBytes(value: ByteString) {
    sink.write(value)
  }

  fun writeString(value: String) {
    sink.writeUtf8(value)
  }

  fun writeTag(fieldNumber: Int, fieldEncoding: FieldEncoding) {
    // Example: field 2, length-delimited, gives (2 shl 3) or 2 = 18, the single byte 0x12.
    writeVarint32((fieldNumber shl 3) or fieldEncoding.value)
  }

  internal fun writeSignedVarint32(value: Int) {
    if (value >= 0) writeVarint32(value) else writeVarint64(value.toLong())
  }

  /**
   * Seven bits per byte, low group first, with the high bit set on all but the last. Example: 300
   * writes 0xAC then 0x02. Shifting with ushr makes a negative int end after five bytes.
   */
  fun writeVarint32(value: Int) {
    var v = value
    while (v and 0x7f.inv() != 0) {
      sink.writeByte((v and 0x7f) or 0x80)
      v = v ushr 7
    }
    sink.writeByte(v)
  }

  fun writeVarint64(value: Long) {
    var v = value
    while (v and 0x7fL.inv() != 0L) {
      sink.writeByte((v.toInt() and 0x7f) or 0x80)
      v = v ushr 7
    }
    sink.writeByte(v.toInt())
  }

  fun writeFixed32(value: Int) {
    sink.writeIntLe(value)
  }

  fun writeFixed64(value: Long) {
    sink.writeLongLe(value)
  }

  companion object {
    /**
     * The wire-type bits never change the size: tag 15 gives 120 and fits one byte, tag 16 gives
     * 128 and needs two.
     */
    internal fun tagSize(tag: Int): Int = varint32Size(tag shl 3)

    internal fun int32Size(value: Int): Int = if (value >= 0) varint32Size(value) else 10

    /**
     * Counts 7-bit groups up to the highest set bit; a value using bit 28 or above, any negative
     * included, needs 5.
     */
    internal fun varint32Size(value: Int): Int = when {
      value and (-0x1 shl 7) == 0 -> 1
      value and (-0x1 shl 14) == 0 -> 2
      value and (-0x1 shl 21) == 0 -> 3
      value and (-0x1 shl 28) == 0 -> 4
      else -> 5
    }

    internal fun varint64Size(value: Long): Int = when {
      value and (-0x1L shl 7) == 0L -> 1
      value and (-0x1L shl 14) == 0L -> 2
      value and (-0x1L shl 21) == 0L -> 3
      value and (-0x1L shl 28) == 0L -> 4
      value and (-0x1L shl 35) == 0L -> 5
      value and (-0x1L shl 42) == 0L -> 6
      value and (-0x1L shl 49) == 0L -> 7
      value and (-0x1L shl 56) == 0L -> 8
      // Only a set sign bit reaches 10 bytes.
      value and (-0x1L shl 63) == 0L -> 9
      else -> 10
    }
  }
}

/**
 * Reads one message at a time. A length-delimited field's value must be read by the adapter the
 * decode loop picks for its tag; nested messages read their own bounded region.
 */
class ProtoReader(private val source: Buffer) {
  /**
   * Absolute end of the message being read; MAX_VALUE means the top level, which ends when the
   * source runs out.
   */
  private var limit = Long.MAX_VALUE
  /**
   * Bytes consumed so far, advanced only by require and compared against limit.
   */
  private var pos = 0L
  /**
   * Wire type and length of the field whose tag was just read, pending until its value is read.
   */
  private var nextFieldEncoding: FieldEncoding? = null
  private var nextLength = -1L
  /**
   * Unknown fields of the message being read; each forEachTag call collects its own.
   */
  private var unknown: Buffer? = null

  private fun require(count: Long) {
    // Checks the message bound first, then that the buffer holds enough bytes; either shortfall is
    // an EOFException.
    if (pos + count > limit || !source.request(count)) throw java.io.EOFException()
    pos += count
  }

  private fun readByte(): Int {
    require(1)
    return source.readByte().toInt()
  }

  /**
   * Calls [handler] for every field of the message at the current position and returns the bytes
   * of the fields it did not model.
   */
  @Throws(IOException::class)
  fun forEachTag(handler: TagHandler): ByteString {
    // Saved and restored in finally, so a nested message, even one that fails, leaves the outer
    // message's bound and unknown fields as they were.
    val outerLimit = limit
    val outerUnknown = unknown
    // A pending length-delimited field means a nested message whose region ends nextLength bytes
    // ahead; at the top level nothing is pending and the bound stays.
    if (nextFieldEncoding == FieldEncoding.LENGTH_DELIMITED) {
      limit = pos + nextLength
      nextFieldEncoding = null
    }
    unknown = null
    try {
      while (true) {
        val tag = nextTag()
        if (tag == -1) break
        // A handler that neither reads the value nor returns UNKNOWN_TAG leaves the bytes unread,
        // and the next tag is read from the wrong place.
        if (handler.decodeMessage(tag) === TagHandler.UNKNOWN_TAG) readUnknownField(tag)
      }
      return unknown?.readByteString() ?: ByteString.EMPTY
    } finally {
      limit = outerLimit
      unknown = outerUnknown
    }
  }

  private fun nextTag(): Int {
    // Reaching the bound ends a nested message; an empty source ends only the top level.
    if (pos == limit || (limit == Long.MAX_VALUE && source.exhausted())) return -1
    val tagAndEncoding = readVarint32()
    // Field number 0 is invalid in protobuf.
    if (tagAndEncoding == 0) throw ProtocolException("Unexpected tag 0")
    val encoding = FieldEncoding.get(tagAndEncoding and 0x7)
    if (encoding == FieldEncoding.LENGTH_DELIMITED) {
      nextLength = readVarint32().toLong()
      // The length must fit inside the current message; a varint at or above 2^31 reads back
      // negative and is rejected too.
      if (nextLength < 0 || pos + nextLength > limit) throw ProtocolException("Bad length $nextLength")
    }
    nextFieldEncoding = encoding
    // Drops the three wire-type bits, leaving the field number.
    return tagAndEncoding ushr 3
  }

  /** Reads the current field and keeps it, tag included, among the unknown fields. */
  fun readUnknownField(tag: Int) {
    val encoding = nextFieldEncoding ?: throw IllegalStateException("No field to read")
    // Reads the value through the raw adapter whatever its declared type, then writes it back with
    // its tag so the unknown bytes can be emitted again.
    val value = encoding.rawProtoAdapter().decode(this)
    val out = unknown ?: Buffer().also { unknown = it }
    @Suppress("UNCHECKED_CAST")
    (encoding.rawProtoAdapter() as ProtoAdapter<Any>).encodeWithTag(ProtoWriter(out), tag, value)
  }

  private fun lengthDelimited(): Long {
    if (nextFieldEncoding != FieldEncoding.LENGTH_DELIMITED) {
      throw ProtocolException("Expected LENGTH_DELIMITED but was $nextFieldEncoding")
    }
    // Clearing the pending encoding makes a second read of the same value fail.
    nextFieldEncoding = null
    return nextLength
  }

  fun readBytes(): ByteString {
    val count = lengthDelimited()
    require(count)
    return source.readByteString(count)
  }

  fun readString(): String {
    val count = lengthDelimited()
    require(count)
    return source.readUtf8(count)
  }

  /**
   * Keeps the low 32 bits, so a ten-byte sign-extended negative int32 reads back correctly.
   */
  fun readVarint32(): Int = readVarint64().toInt()

  fun readVarint64(): Long {
    var shift = 0
    var result = 0L
    // At most ten bytes, for shifts 0 to 63; a tenth byte still flagged as continuing is a
    // ProtocolException.
    while (shift < 64) {
      val b = readByte()
      result = result or ((b and 0x7f).toLong() shl shift)
      if (b and 0x80 == 0) return result
      shift += 7
    }
    throw ProtocolException("Malformed varint")
  }

  fun readFixed32(): Int {
    require(4)
    return source.readIntLe()
  }

  fun readFixed64(): Long {
    require(8)
    return source.readLongLe()
  }
}
