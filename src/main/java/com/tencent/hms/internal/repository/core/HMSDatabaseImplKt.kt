@file:JvmName("HMSDatabaseImplKt")

package com.tencent.hms.internal.repository.core

import com.b.b.b.b_2
import com.tencent.hms.internal.repository.HMSDatabase
import h.j.c_2

/**
 * Always returns the one shared Schema object.
 */
internal val c_2<HMSDatabase>.Schema: b_2.b_3
  get() = HMSDatabaseImpl.Schema

/**
 * Each call builds a new database on the given driver.
 */
internal fun c_2<HMSDatabase>.newInstance(driver: b_2): HMSDatabase =
    HMSDatabaseImpl(driver)
