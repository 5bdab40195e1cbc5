/*
 * Exception for a message that could not be found, always using code -1.
 */
package com.tencent.hms.message

import com.tencent.hms.HMSException

class HMSMessageNotFoundException(message: String) : HMSException(-1, message, null)
