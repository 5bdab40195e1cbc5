package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class DeleteLocalMessagesByClientKeyBinder (private val clientKey: Collection<String>) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    // With keys a and b, positions 1 and 2 are bound; an empty collection binds nothing.
    clientKey
        .forEachIndexed { index, value ->
      receiver.bindString(index + 1, value)
    }
  }
}
