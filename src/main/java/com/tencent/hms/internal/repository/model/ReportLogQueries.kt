package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface ReportLogQueries : Transacter {
  public fun addReportLog(
    app_id: String?,
    uid: String?,
    ip: String?,
    device_info: String?,
    sdk_version: String?,
    send_status: Long?,
    event_id: String?,
    event_info: String?,
    timestamp: Long?,
    time_cost: Long?,
    error_code: String?,
    error_message: String?,
  )

  /**
   * One send_status value is written to every id in reportIds.
   */
  public fun updateReportLogStatus(send_status: Long?, reportIds: Collection<Long>)

  public fun deleteReportLogForSuccess(ids: Collection<Long>)

  public fun fixReportStatus()

  public fun queryReportForSend(limit: Long): Query<ReportLog>

  /**
   * The mapper receives columns in ReportLog.Impl constructor order, so keep both in step when a
   * column changes.
   */
  public fun <T : Any> queryReportForSend(limit: Long, mapper: (
    report_id: Long,
    app_id: String?,
    uid: String?,
    ip: String?,
    device_info: String?,
    sdk_version: String?,
    send_status: Long?,
    event_id: String?,
    event_info: String?,
    timestamp: Long?,
    time_cost: Long?,
    error_code: String?,
    error_message: String?,
    ext1: String?,
    ext2: String?,
    ext3: String?,
  ) -> T): Query<T>
}
