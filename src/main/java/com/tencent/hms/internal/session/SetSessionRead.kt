/*
 * Marks a session as read locally, then reports the read position to the server in the background.
 * The local read sequence is raised first, the session's max sequence is read back, and if one
 * exists a coroutine on the core's scope sends a ReportRead request with retry. Failures are
 * logged, not thrown to the caller.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.HMSException
import com.tencent.hms.HMSIllegalServerResponseException
import com.tencent.hms.HMSLogDelegate
import com.tencent.hms.HMSRequestType
import com.tencent.hms.internal.HMSProtocolException
import com.tencent.hms.internal.protocol.HmsHeader
import com.tencent.hms.internal.protocol.ReportReadReq
import com.tencent.hms.internal.protocol.ReportReadRsp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun SessionManager.setSessionRead(sid: String): Job? {
    // The update runs before the max-sequence query below, so the value reported matches what was
    // just stored locally.
    hmsCore.database.sessionDBQueries.transaction {
        hmsCore.database.sessionDBQueries.updateLocalReadSequenceToMax(sid)
        hmsCore.logger.proxy.log(
            HMSLogDelegate.LogLevel.DEBUG,
            "SessionManager",
            "updateLocalReadSequenceToMax :${sid}",
            null
        )
    }

    // Returns null with no network call when the session has no row or no max_sequence; otherwise
    // it returns the launched Job, so callers can wait on it or cancel it.
    return hmsCore.database.sessionDBQueries.queryMaxSequenceBySids(listOf(sid))
        .executeAsOneOrNull()?.max_sequence?.let { readSequence ->
            hmsCore.hmsScope.launch {
                try {
                    val reportReadReq = ReportReadReq(
                        hmsHeader = HmsHeader(
                            hmsCore.appId,
                            281474976907389L
                        ),
                        sessionID = sid,
                        clientReadMaxSequence = readSequence
                    )
                    // This suspends only inside the launched coroutine, so setSessionRead returns
                    // without waiting for the reply.
                    val rsp = hmsCore.sendRequestWithRetry(
                        HMSRequestType.ReportRead, reportReadReq, ReportReadRsp.ADAPTER
                    )
                    hmsCore.logger.proxy.log(
                        HMSLogDelegate.LogLevel.DEBUG, "SessionManager", "set read reply is $rsp", null
                    )
                } catch (npe: NullPointerException) {
                    // Null fields, missing elements and protocol errors are wrapped as an illegal
                    // server response with code -1 before logging; other HMSExceptions are logged
                    // as they are.
                    hmsCore.logger.proxy.log(
                        HMSLogDelegate.LogLevel.ERROR, "SessionManager", "setSessionRead",
                        HMSIllegalServerResponseException(
                            -1, "ReportRead", npe
                        )
                    )
                } catch (nse: NoSuchElementException) {
                    hmsCore.logger.proxy.log(
                        HMSLogDelegate.LogLevel.ERROR, "SessionManager", "setSessionRead",
                        HMSIllegalServerResponseException(
                            -1, "ReportRead", nse
                        )
                    )
                } catch (pe: HMSProtocolException) {
                    hmsCore.logger.proxy.log(
                        HMSLogDelegate.LogLevel.ERROR, "SessionManager", "setSessionRead",
                        HMSIllegalServerResponseException(
                            -1, "ReportRead", pe
                        )
                    )
                } catch (e: HMSException) {
                    hmsCore.logger.proxy.log(HMSLogDelegate.LogLevel.ERROR, "SessionManager", "setSessionRead", e)
                }
            }
        }
}
