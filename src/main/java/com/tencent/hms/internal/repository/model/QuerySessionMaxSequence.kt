package com.tencent.hms.internal.repository.model

public interface QuerySessionMaxSequence {
  public val sid: String

  /**
   * Nullable, so a row may carry no value here and readers must check for null.
   */
  public val max_seq_sid: Long?

  public data class Impl(
    override val sid: String,
    override val max_seq_sid: Long?
  ) : QuerySessionMaxSequence {
    override fun toString(): String = """
        |QuerySessionMaxSequence.Impl [
        |  sid: $sid
        |  max_seq_sid: $max_seq_sid
        |]
        """.trimMargin()
  }
}
