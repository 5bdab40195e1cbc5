package com.tencent.hms.internal.repository.model

/**
 * One stored report row. Only report_id is non-null, and addReportLog sets neither it nor ext1 to
 * ext3.
 */
public interface ReportLog {
  /**
   * Key that updateReportLogStatus and deleteReportLogForSuccess take to pick rows.
   */
  public val report_id: Long

  public val app_id: String?

  public val uid: String?

  public val ip: String?

  public val device_info: String?

  public val sdk_version: String?

  public val send_status: Long?

  public val event_id: String?

  public val event_info: String?

  public val timestamp: Long?

  public val time_cost: Long?

  public val error_code: String?

  public val error_message: String?

  public val ext1: String?

  public val ext2: String?

  public val ext3: String?

  public data class Impl(
    override val report_id: Long,
    override val app_id: String?,
    override val uid: String?,
    override val ip: String?,
    override val device_info: String?,
    override val sdk_version: String?,
    override val send_status: Long?,
    override val event_id: String?,
    override val event_info: String?,
    override val timestamp: Long?,
    override val time_cost: Long?,
    override val error_code: String?,
    override val error_message: String?,
    override val ext1: String?,
    override val ext2: String?,
    override val ext3: String?
  ) : ReportLog {
    // Prints every field, including uid, ip and device_info, and shows null fields as the text
    // null.
    override fun toString(): String = """
        |ReportLog.Impl [
        |  report_id: $report_id
        |  app_id: $app_id
        |  uid: $uid
        |  ip: $ip
        |  device_info: $device_info
        |  sdk_version: $sdk_version
        |  send_status: $send_status
        |  event_id: $event_id
        |  event_info: $event_info
        |  timestamp: $timestamp
        |  time_cost: $time_cost
        |  error_code: $error_code
        |  error_message: $error_message
        |  ext1: $ext1
        |  ext2: $ext2
        |  ext3: $ext3
        |]
        """.trimMargin()
  }
}
