/*
 * Maps the three public user roles one-to-one onto protocol permission types, in both directions.
 */
package com.tencent.hms.profile

import com.tencent.hms.internal.protocol.PermissionType

/**
 * User privilege
 */
enum class HMSUserRole {
    OWNER,
    ADMINISTRATOR,
    NORMAL;

    companion object {
        /**
         * This when has no else branch, so a new protocol permission type stops compilation here
         * until it is mapped.
         */
        internal fun fromProtocol(protocorl: PermissionType): HMSUserRole {
            return when (protocorl) {
                PermissionType.Administrator -> ADMINISTRATOR
                PermissionType.GroupOwner -> OWNER
                PermissionType.OrdinaryMember -> NORMAL
            }
        }
    }

    internal fun toProtocol(): PermissionType {
        return when (this) {
            OWNER -> PermissionType.GroupOwner
            ADMINISTRATOR -> PermissionType.Administrator
            NORMAL -> PermissionType.OrdinaryMember
        }
    }
}
