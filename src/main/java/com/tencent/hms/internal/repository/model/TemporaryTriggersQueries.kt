/*
 * Declares the statements that install and uninstall database triggers and their log tables, empty
 * those logs and read back what was logged. Most installers have an uninstall partner, and none
 * take arguments or return a value. Because the interface extends Transacter, a caller can run
 * installs, writes, log reads and clears inside one transaction block. Log queries with more than
 * one column come in two overloads: one hands each row's columns to a caller's mapper, the other
 * yields the named row type.
 */
package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface TemporaryTriggersQueries : Transacter {
  fun installDeleteLastMessageTrigger()

  fun uninstallDeleteLastMessageTrigger()

  fun installSessionMaxReadSeqChangeTrigger()

  fun unstallSessionMaxReadSeqChangeTrigger()

  fun installSessionVisibleSeqChangeTrigger()

  fun unstallSessionVisibleSeqChangeTrigger()

  fun installUserUpdateTrigger()

  fun uninstallUserUpdateTrigger()

  fun installUserInsertTrigger()

  fun uninstallUserInsertTrigger()

  fun installUserInSessinInsertTrigger()

  fun uninstallUserInSessinInsertTrigger()

  fun installUserInSessinUpdateTrigger()

  fun uninstallUserInSessinUpdateTrigger()

  fun installSesssionInsertTrigger()

  fun uninstallSesssionInsertTrigger()

  fun installSesssionUpdateTrigger()

  fun uninstallSesssionUpdateTrigger()

  fun installSessionDeleteTrigger()

  fun uninstallSessionDelteTrigger()

  fun installNewMessageInsertTrigger()

  fun uninstallNewMessageInsertTrigger()

  fun installNewMessageUpdateTrigger()

  fun uninstallNewMessageUpdateTrigger()

  fun installGlobalMessageInsertTrigger()

  fun installGlobalMessageUpdateTrigger()

  fun uninstallGlobalMessageInsertTrigger()

  fun uninstallGlobalMessageUpdateTrigger()

  fun sampleMessageForSessionWriteLogTable()

  fun installGlobalMessageTriggerLogTable()

  fun uninstallGlobalMessageTriggerLogTable()

  fun insetallNewNewMessageTriggerLogTable()

  fun uninstallNewMessageTriggerLog()

  fun installSesssionTriggerLogTable()

  fun uninstallSessionTriggerLogTable()

  fun installUserTriggerLogTable()

  fun uninstallUserTriggerLogTable()

  fun installUserInSessinTriggerLogTable()

  fun uninstallUserInSessinTriggerLogTable()

  fun clearGlobalMessageLog()

  fun clearNewMessageLog()

  fun clearSessionLog()

  fun clearUserLog()

  fun clearUserInSessionLog()

  fun clearControlMessageLog()

  /**
   * Yields one mapped value per logged sid and uid pair; the overload below returns the same rows
   * as User_in_session_table_log.
   */
  fun <T : Any> queryUserInSessionLog(mapper: (sid: String, uid: String) -> T): Query<T>

  fun queryUserInSessionLog(): Query<User_in_session_table_log>

  /**
   * Each row is a single String column, so there is no mapper overload; querySessionLog works the
   * same way.
   */
  fun queryUserLog(): Query<String>

  fun querySessionLog(): Query<String>

  /**
   * The mapper receives sequence, sid and sender in that order, and none of them can be null.
   */
  fun <T : Any> queryNewMessageLog(mapper: (
        sequence: Long,
        sid: String,
        sender: String
    ) -> T): Query<T>

  fun queryNewMessageLog(): Query<New_message_table_write_log>

  /**
   * The mapper takes help_sequence before local_sequence, the reverse of
   * sampleMessageForSessionQuery, so positional lambdas must follow the order here.
   */
  fun <T : Any> queryGlobalMessageLog(mapper: (
        help_sequence: Long,
        local_sequence: Long,
        sid: String
    ) -> T): Query<T>

  fun queryGlobalMessageLog(): Query<Message_table_write_log>

  fun installControlMessageTriggerLogTable()

  fun uninstallControlMessageTriggerLogTable()

  fun <T : Any> queryControlMessageLog(mapper: (sid: String, client_key: String) -> T): Query<T>

  fun queryControlMessageLog(): Query<Control_message_trigger_table_log>

  fun installControlMessageInsertTrigger()

  fun uninstallControlMessageInsertTrigger()

  fun sampleMessageForSessionClear()

  fun <T : Any> sampleMessageForSessionQuery(mapper: (
        id: Long,
        local_sequence: Long,
        help_sequence: Long,
        operation: Long
    ) -> T): Query<T>

  fun sampleMessageForSessionQuery(): Query<Message_table_for_session_write_log>
}
