package com.tencent.hms.internal.repository.core

import com.b.b.b.a_2

internal object QueryAllSidsMapper : (a_2) -> String {
  /**
   * Reads column 0 and throws if it is null.
   */
  override fun invoke(cursor: a_2): String = cursor.getString(0)!!
}
