/*
 * Orders HoleMeta values by ascending sequence.
 */
package com.tencent.hms.internal.message

internal class HoleMetaSequenceComparator<T>: Comparator<T> {
    /**
     * A non-HoleMeta argument fails the cast, and a null sequence throws.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as MessageReceiveManager.HoleMeta).sequence!!, (b as MessageReceiveManager.HoleMeta).sequence!!)
}
