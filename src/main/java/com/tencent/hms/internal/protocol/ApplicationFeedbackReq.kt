/*
 * Defines a protobuf request that carries an optional HmsHeader and a list of Feedback entries,
 * each with a session ID, a uid, an integer feedback type and raw business bytes. Each message
 * class has a companion ADAPTER that sizes it, writes its fields in tag order followed by any
 * retained unknown bytes, and rebuilds the immutable data class on decode. The outer adapter hands
 * each list element to Feedback.ADAPTER through asRepeated. Builders only wrap a copy, so
 * newBuilder().build() returns a message equal to the original.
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

data class ApplicationFeedbackReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "Feedback.ADAPTER"
  )
  val feedback: List<ApplicationFeedbackReq.Feedback> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<ApplicationFeedbackReq, ApplicationFeedbackReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The data class is immutable, so Builder has no setters and build returns this copy unchanged.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(
    private val message: ApplicationFeedbackReq
  ) : Message.Builder<ApplicationFeedbackReq, Builder>() {
    override fun build(): ApplicationFeedbackReq = message
  }

  data class Feedback(
    @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: String? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val uid: String? = null,
    @field:WireField(
      tag = 3,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val feedbackType: Int? = null,
    @field:WireField(
      tag = 4,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES"
    )
    val businessBuffer: ByteString? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<ApplicationFeedbackReq.Feedback, ApplicationFeedbackReq.Feedback.Builder>(ADAPTER,
      unknownFields) {
    /**
     * As with the outer message, the builder wraps a copy and build hands it back as is.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(
      private val message: Feedback
    ) : Message.Builder<Feedback, Builder>() {
      override fun build(): Feedback = message
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Feedback> = object : ProtoAdapter<Feedback>(
        FieldEncoding.LENGTH_DELIMITED, 
        ApplicationFeedbackReq.Feedback::class.java
      ) {
        override fun encodedSize(value: ApplicationFeedbackReq.Feedback): Int {
          // The count starts from the retained unknown bytes because encode appends them after the
          // known fields, so this total matches what encode writes.
          var size = value.unknownFields.size
          // A null field adds 0 here and is skipped by encode, so only the fields that are set
          // count toward the size.
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sessionID)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.uid)
          size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.feedbackType)
          size += ProtoAdapter.BYTES.encodedSizeWithTag(4, value.businessBuffer)
          return size
        }

        override fun encode(writer: ProtoWriter, value: ApplicationFeedbackReq.Feedback) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sessionID)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uid)
          ProtoAdapter.INT32.encodeWithTag(writer, 3, value.feedbackType)
          ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.businessBuffer)
          // Unknown bytes are written last, so fields from other schema versions survive a decode
          // and re-encode, though they may move after the known fields.
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): ApplicationFeedbackReq.Feedback {
          var sessionID: String? = null
          var uid: String? = null
          var feedbackType: Int? = null
          var businessBuffer: ByteString? = null
          // Any tag other than 1 to 4 returns TagHandler.UNKNOWN_TAG, and forEachTag gathers those raw bytes
          // into unknownFields instead of failing.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // If a tag appears twice, the later value replaces the earlier one, because each
              // branch simply reassigns its variable.
              1 -> sessionID = ProtoAdapter.STRING.decode(reader)
              2 -> uid = ProtoAdapter.STRING.decode(reader)
              3 -> feedbackType = ProtoAdapter.INT32.decode(reader)
              4 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return ApplicationFeedbackReq.Feedback(
            sessionID = sessionID,
            uid = uid,
            feedbackType = feedbackType,
            businessBuffer = businessBuffer,
            unknownFields = unknownFields
          )
        }
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ApplicationFeedbackReq> = object : ProtoAdapter<ApplicationFeedbackReq>(
      FieldEncoding.LENGTH_DELIMITED, 
      ApplicationFeedbackReq::class.java
    ) {
      override fun encodedSize(value: ApplicationFeedbackReq): Int {
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        // asRepeated sizes each element as its own tag-2 record and sums them. For example, two
        // entries count twice, and an empty list adds 0.
        size += ApplicationFeedbackReq.Feedback.ADAPTER.asRepeated().encodedSizeWithTag(2, value.feedback)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ApplicationFeedbackReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        // Each Feedback is written as a separate length-delimited tag-2 record, in list order.
        ApplicationFeedbackReq.Feedback.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.feedback)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): ApplicationFeedbackReq {
        var hmsHeader: HmsHeader? = null
        // Each tag-2 record adds one Feedback, so the list keeps wire order, and this mutable list
        // becomes the feedback property directly.
        val feedback = mutableListOf<ApplicationFeedbackReq.Feedback>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A second tag-1 record replaces the header decoded earlier instead of merging with
            // it.
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> feedback.add(ApplicationFeedbackReq.Feedback.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return ApplicationFeedbackReq(
          hmsHeader = hmsHeader,
          feedback = feedback,
          unknownFields = unknownFields
        )
      }
    }
  }
}
