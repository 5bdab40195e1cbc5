/*
 * Binds sid to parameter 1 and value to parameter 2 from a QueryLastMessagesDesc argument object.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryLastMessagesDescBinder (private val desc: MessageDBQueriesImpl.QueryLastMessagesDesc) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds in the same order as QueryLastMessageBySidDescBinder: sid first, then value.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, desc.sid)
    receiver.bindLong(2, desc.value)
  }
}
