/*
 * Gives the sign of a message's index compared with item, zero when they are equal.
 */
package com.tencent.hms.message

internal class InsertLocationIndexComparison(private val item: HMSMessageIndex) : (HMSMessage) -> Int {
  override fun invoke(it: HMSMessage): Int {
    return it.index.compareTo(item)
  }
}
