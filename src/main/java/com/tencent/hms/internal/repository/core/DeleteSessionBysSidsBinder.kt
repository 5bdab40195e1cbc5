package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class DeleteSessionBysSidsBinder(
    private val sid: Collection<String>
) : (c_2) -> Unit {
  /**
   * The collection's size must match the statement's placeholder count.
   */
  override fun invoke(statement: c_2) {
    // Statement parameters are 1-based
    sid.forEachIndexed { index, element ->
      statement.bindString(index + 1, element)
    }
  }
}
