/*
 * Wraps a SqlDriver so that every execute and executeQuery is recorded in an OperationLog through
 * begin, fail and end calls, and any Exception is rethrown as HMSSQLiteException. Transactions
 * from newTransaction get an afterCommit hook that walks the logged operations, writes each
 * description to the verbose logger and reports those that slowQueryOrException flags. Query
 * results are returned as HMSSqlCursor, and close and currentTransaction pass straight through.
 */
package com.tencent.hms.internal

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement
import com.tencent.hms.HMSCore
import com.tencent.hms.HMSLogDelegate
import com.tencent.hms.HMSSQLiteException
import com.tencent.hms.internal.report.Operation
import com.tencent.hms.internal.report.OperationLog

/**
* sql driver代理的装饰器，主要作用是自动记录sql执行相关的上报日志。
*/

class LoggedSqlDriver(private val concreteDriver: SqlDriver, private val hms: HMSCore) : SqlDriver {
  /**
   * Shared by execute, executeQuery and the afterCommit hook in newTransaction; the cookie
   * returned by beginOperation links later fail and end calls to the same record.
   */
  private val operationLog = OperationLog(hms.logger)

  companion object {
    private const val TAG = "SqlDriver"
  }

  override fun execute(identifier: Int?, sql: String, parameters: Int, callback: (SqlPreparedStatement.() -> Unit)?) {
    val newOperation = operationLog.beginOperation("execute", sql, callback)
    try {
      //记录上报执行sql的时间
      concreteDriver.execute(identifier, sql, parameters, callback)
    } catch (e: Exception) {
      // The catch block runs before finally, so a failure is recorded before endOperation closes
      // the record; only Exception is caught, so an Error skips this step but still reaches
      // endOperation.
      operationLog.failOperation(newOperation.mCookie, e)
      throw HMSSQLiteException("SqlDriver execute fail", e)
    } finally {
      operationLog.endOperation(newOperation.mCookie)
    }
  }

  override fun executeQuery(identifier: Int?, sql: String, parameters: Int, callback: (SqlPreparedStatement.() -> Unit)?): SqlCursor {
    val newOperation = operationLog.beginOperation("query", sql, callback)
    return try {
      //记录上报执行sql的时间
      HMSSqlCursor(concreteDriver.executeQuery(identifier, sql, parameters, callback))
    } catch (e: Exception) {
      operationLog.failOperation(newOperation.mCookie, e)
      throw HMSSQLiteException("SqlDriver executeQuery fail", e)
    } finally {
      // This runs as soon as the cursor is created, so the recorded time covers starting the
      // query, not reading rows through the returned cursor.
      operationLog.endOperation(newOperation.mCookie)
    }
  }

  override fun close() {
    concreteDriver.close()
  }

  override fun currentTransaction(): Transacter.Transaction? {
    return concreteDriver.currentTransaction()
  }

  override fun newTransaction(): Transacter.Transaction {
    val transaction = concreteDriver.newTransaction()
    // The hook runs only after a commit, so the logged operations are logged and reported here,
    // not when each statement finishes.
    transaction.afterCommit {
      for (op: Operation in operationLog.asList()) {
        val logString = StringBuilder()
        op.describe(logString)
        val logger = hms.logger
        if (logger.verbose) {
          logger.proxy.log(HMSLogDelegate.LogLevel.VERBOSE, TAG, logString.toString(), null)
        }

        if (operationLog.slowQueryOrException(op)) {
          hms.reportLogManager.reportSQLiteLog(op)
        }
      }
    }
    return transaction
  }

  /**
   * Catches Throwable rather than Exception, so any failure while closing the cursor or reading
   * rows through it surfaces as HMSSQLiteException with the method name in the message.
   */
  class HMSSqlCursor(private val rawCursor: SqlCursor) : SqlCursor {
    companion object {
      private const val TAG = "HMSSqlCursor"
    }

    override fun close() {
      try {
        rawCursor.close()
      } catch (e: Throwable) {
        throw HMSSQLiteException("${TAG} close fail", e)
      }
    }

    override fun getBytes(index: Int): ByteArray? {
      try {
        return rawCursor.getBytes(index)
      } catch (e: Throwable) {
        throw HMSSQLiteException("${TAG} getBytes fail", e)
      }
    }

    override fun getDouble(index: Int): Double? {
      try {
        return rawCursor.getDouble(index)
      } catch (e: Throwable) {
        throw HMSSQLiteException("${TAG} getDouble fail", e)
      }
    }

    override fun getLong(index: Int): Long? {
      try {
        return rawCursor.getLong(index)
      } catch (e: Throwable) {
        throw HMSSQLiteException("${TAG} getLong fail", e)
      }
    }

    override fun getString(index: Int): String? {
      try {
        return rawCursor.getString(index)
      } catch (e: Throwable) {
        throw HMSSQLiteException("${TAG} getString fail", e)
      }
    }

    override fun next(): Boolean {
      try {
        return rawCursor.next()
      } catch (e: Throwable) {
        throw HMSSQLiteException("${TAG} next fail", e)
      }
    }
  }
}
