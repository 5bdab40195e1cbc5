/*
 * Binds sid to parameter 1 and a nullable sequence to parameter 2 of the statement it is applied
 * to.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class MessageDBQueriesImplMarkMessageRevoked1(
  private val sid: String,
  private val sequence: Long?
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, sid)
    it.bindLong(2, sequence)
  }
}
