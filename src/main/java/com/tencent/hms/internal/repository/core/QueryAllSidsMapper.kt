/*
 * Reads the sid from column 0 of each row; a NULL in that column throws instead of returning.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

internal object QueryAllSidsMapper : (SqlCursor) -> String {
  override fun invoke(cursor: SqlCursor): String = cursor.getString(0)!!
}
