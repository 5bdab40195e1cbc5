/*
 * Inclusive span of message indexes between two endpoints.
 */
package com.tencent.hms.message

data class HMSMessageRange(
    val from: HMSMessageIndex,
    val to: HMSMessageIndex
) {
    fun contains(index: HMSMessageIndex): Boolean {
        // From is treated as the newer bound and to as the older one.
        return index.sameAs(from) || index.sameAs(to) || (index.olderThan(from) && index.newerThan(
            to
        ))
    }
}
