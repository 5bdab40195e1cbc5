/*
 * Orders a message's index against the key for binary search over messages.
 */
package com.tencent.hms.message

class BinarySearchKeyComparison1(private val key: Comparable<*>) : (HMSMessage) -> Int {
  override fun invoke(it: HMSMessage) = compareValues(it.index, key)
}
