/*
 * Implements PersistTriggersQueries on the given SqlDriver, getting transaction handling from
 * TransacterImpl; the class body adds no queries of its own.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.tencent.hms.internal.repository.model.PersistTriggersQueries

internal class PersistTriggersQueriesImpl(
    private val database: HMSDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), PersistTriggersQueries
