/*
 * Orders messages by index sequence, largest first; a null sequence throws NullPointerException.
 */
package com.tencent.hms.message

class SequenceDescendingComparator: Comparator<HMSMessage> {
  override fun compare(a: HMSMessage, b: HMSMessage): Int {
    return compareValues(b.index.sequence!!, a.index.sequence!!)
  }
}
