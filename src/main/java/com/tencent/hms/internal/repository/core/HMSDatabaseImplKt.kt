/*
 * Extensions on HMSDatabase::class expose the schema and build the implementation from a driver,
 * so callers only need the interface type.
 */
@file:JvmName("HMSDatabaseImplKt")

package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlDriver
import com.tencent.hms.internal.repository.HMSDatabase
import kotlin.reflect.KClass

internal val KClass<HMSDatabase>.Schema: SqlDriver.Schema
  get() = HMSDatabaseImpl.Schema

internal fun KClass<HMSDatabase>.newInstance(driver: SqlDriver): HMSDatabase =
    HMSDatabaseImpl(driver)
