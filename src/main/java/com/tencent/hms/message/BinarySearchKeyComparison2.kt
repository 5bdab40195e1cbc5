/*
 * Returns the index-versus-key order: negative means the message sorts before the key.
 */
package com.tencent.hms.message

class BinarySearchKeyComparison2(private val key: Comparable<*>) : (HMSMessage) -> Int {
  override fun invoke(it: HMSMessage): Int {
    return compareValues(it.index, key)
  }
}
