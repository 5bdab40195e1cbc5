/*
 * Binds every sid in the collection to consecutive statement parameters starting at 1.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateSessionVisibleSeqAfterDeleteBinder(
    private val sid: Collection<String>
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    // Parameter i+1 takes the i-th element, so ["a","b"] fills parameters 1 and 2, and an empty
    // collection binds nothing.
    sid.forEachIndexed { i, it ->
      bindString(1 + i, it)
    }
  }
}
