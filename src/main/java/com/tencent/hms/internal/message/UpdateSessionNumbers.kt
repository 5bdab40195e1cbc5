/*
 * Sets a session's read and visible max sequences together.
 */
package com.tencent.hms.internal.message

private fun MessageReceiveManager.updateSessionNumbers(
    sid: String, readMaxSequence: Long, visibleMaxSequence: Long
) {
    // Both updates run in one transaction, so the session gets both values or neither.
    hmsCore.database.sessionDBQueries.transaction {
        hmsCore.database.sessionDBQueries.updateReadMaxSequence(sid, readMaxSequence)
        hmsCore.database.sessionDBQueries.updateVisibleSequence(sid, visibleMaxSequence)
    }
}
