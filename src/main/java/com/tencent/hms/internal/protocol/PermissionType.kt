/*
 * Protobuf enum for member permission levels. Its wire numbers are spaced 0, 100 and 200 rather
 * than being consecutive, and ADAPTER decodes them through fromValue.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.EnumAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.WireEnum

enum class PermissionType(override val value: Int) : WireEnum {
	OrdinaryMember(0),
	Administrator(100),
	GroupOwner(200);

	companion object {
		@JvmField
		val ADAPTER: ProtoAdapter<PermissionType> = object : EnumAdapter<PermissionType>(PermissionType::class.java) {

			override fun fromValue(value: Int): PermissionType? {
				return PermissionType.fromValue(value)
			}
		}

		@JvmStatic
		fun fromValue(value: Int): PermissionType {
			// For example, 100 gives Administrator. Any unlisted number, such as 50, throws
			// IllegalArgumentException, so the adapter's nullable fromValue never returns null.
			return when (value) {
				0 -> OrdinaryMember
				100 -> Administrator
				200 -> GroupOwner
				else -> throw IllegalArgumentException("Unexpected value: $value")
			}
		}
	}
}
