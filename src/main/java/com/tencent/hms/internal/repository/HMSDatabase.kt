/*
 * Groups the query objects for messages, sessions, users, user-session links, report logs and
 * triggers behind one database handle that also inherits transaction support from Transacter.
 * Callers get the schema and build an instance from a SqlDriver through the companion object.
 */
package com.tencent.hms.internal.repository

import com.squareup.sqldelight.db.SqlDriver
import com.tencent.hms.internal.repository.core.Schema
import com.squareup.sqldelight.Transacter
import com.tencent.hms.internal.repository.core.newInstance
import com.tencent.hms.internal.repository.model.MessageDBQueries
import com.tencent.hms.internal.repository.model.PersistTriggersQueries
import com.tencent.hms.internal.repository.model.ReportLogQueries
import com.tencent.hms.internal.repository.model.SessionDBQueries
import com.tencent.hms.internal.repository.model.TemporaryTriggersQueries
import com.tencent.hms.internal.repository.model.UserDBQueries
import com.tencent.hms.internal.repository.model.UserInSessionDBQueries

interface HMSDatabase : Transacter {

    val messageDBQueries : MessageDBQueries
    val persistTriggersQueries : PersistTriggersQueries
    val reportLogQueries : ReportLogQueries
    val sessionDBQueries : SessionDBQueries
    val temporaryTriggersQueries : TemporaryTriggersQueries
    val userDBQueries : UserDBQueries
    val userInSessionDBQueries : UserInSessionDBQueries

    companion object {
        /**
         * Read anew on each access through the Schema extension on this interface's class
         * reference.
         */
        val Schema: SqlDriver.Schema
            get() = HMSDatabase::class.Schema

        /**
         * Lets callers write HMSDatabase(driver), handing construction to newInstance so that no
         * concrete class is named here.
         */
        operator fun invoke(driver: SqlDriver): HMSDatabase = HMSDatabase::class.newInstance(driver)
    }
}
