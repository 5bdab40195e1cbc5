/*
 * Base for alerts meant only for upper layers: toElementProtocol always throws
 * IllegalStateException through error.
 */
package com.tencent.hms.message

import com.tencent.hms.HMSCore
import com.tencent.hms.internal.protocol.ControlElement

abstract class HMSAlertControl : HMSControlElement(null) {

  override fun toElementProtocol(hmsCore: HMSCore): ControlElement.Control {
    error("HMSAlertControl is designed for upper layer only")
  }
}
