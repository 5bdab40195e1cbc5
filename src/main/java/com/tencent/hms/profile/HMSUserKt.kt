/*
 * Checks protocol records: a user needs a non-empty uid, and a session membership also needs a
 * non-empty sid.
 */
@file:JvmName("HMSUserKt")

package com.tencent.hms.profile

import com.tencent.hms.internal.protocol.User
import com.tencent.hms.internal.protocol.UserInSession

internal fun User.isValid(): kotlin.Boolean {
    return uid.isNullOrEmpty().not()
}

internal fun UserInSession.isValid(): kotlin.Boolean {
    return uid.isNullOrEmpty().not() && sid.isNullOrEmpty().not()
}
