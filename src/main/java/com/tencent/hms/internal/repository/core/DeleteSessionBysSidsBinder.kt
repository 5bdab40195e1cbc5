/*
 * Binds every sid of the given collection as a string parameter in iteration order, so sids "a"
 * and "b" fill parameters 1 and 2.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteSessionBysSidsBinder(
    private val sid: Collection<String>
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    // Statement parameters are 1-based
    sid.forEachIndexed { index, element ->
      statement.bindString(index + 1, element)
    }
  }
}
