/*
 * Installs and removes temporary SQLite log tables and triggers that copy the keys of rows written
 * to messageDB, sessionDB, userDB and UserInSessionDB into those logs, and offers queries to read
 * and clear each log. A caller first creates a log table, then its triggers. From then on, writes
 * to the watched tables fill the log, and the shown triggers use INSERT OR REPLACE, so a key
 * already present is overwritten rather than duplicated. The caller reads a log with its matching
 * query and empties it with its clear method, which also notifies that query's listeners. Every
 * SQL statement carries its own fixed identifier, which is passed to the driver.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.tencent.hms.internal.repository.model.Control_message_trigger_table_log
import com.tencent.hms.internal.repository.model.Message_table_for_session_write_log
import com.tencent.hms.internal.repository.model.Message_table_write_log
import com.tencent.hms.internal.repository.model.New_message_table_write_log
import com.tencent.hms.internal.repository.model.TemporaryTriggersQueries
import com.tencent.hms.internal.repository.model.User_in_session_table_log

// Temporary log tables and triggers that record which rows of the message, session and user tables changed.
internal class TemporaryTriggersQueriesImpl(
    private val database: HMSDatabaseImpl,
    private val driver: SqlDriver
) : TransacterImpl(driver), TemporaryTriggersQueries {
    /**
     * SQLDelight's Query adds itself to this list once it has a listener, and
     * clearGlobalMessageLog notifies the list of this name reached through database. The list is
     * copy-on-write so that notification can iterate while listeners come and go. The six lists
     * below follow the same pattern, each paired with the clear method of its log.
     */
    internal val queryGlobalMessageLog: MutableList<Query<*>> = copyOnWriteList()

    internal val queryNewMessageLog: MutableList<Query<*>> = copyOnWriteList()

    internal val sampleMessageForSessionQuery: MutableList<Query<*>> = copyOnWriteList()

    internal val querySessionLog: MutableList<Query<*>> = copyOnWriteList()

    internal val queryUserLog: MutableList<Query<*>> = copyOnWriteList()

    internal val queryUserInSessionLog: MutableList<Query<*>> = copyOnWriteList()

    internal val queryControlMessageLog: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Returns every row of the global message log with no ORDER BY, so the row order is whatever
     * SQLite gives. SELECT * maps by position (0 help_sequence, 1 local_sequence, 2 sid), matching
     * the CREATE TEMP TABLE in installGlobalMessageTriggerLogTable. Reordering those columns would
     * misassign values. The !! calls hold because every column is declared NOT NULL.
     */
    override fun <T : Any> queryGlobalMessageLog(mapper: (
        help_sequence: Long,
        local_sequence: Long,
        sid: String
    ) -> T): Query<T> = Query(0, queryGlobalMessageLog, driver, "SELECT * FROM message_table_write_log") { cursor ->
        mapper(cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getString(2)!!)
    }

    /**
     * Maps each row into the generated row type through its Impl constructor.
     */
    override fun queryGlobalMessageLog(): Query<Message_table_write_log> =
            queryGlobalMessageLog(Message_table_write_log::Impl)

    /**
     * Sorted by sequence ascending, so new messages come back oldest first across all sessions.
     * Two sessions can share a sequence, because the table key is (sequence, sid). Columns map by
     * position as declared in insetallNewNewMessageTriggerLogTable.
     */
    override fun <T : Any> queryNewMessageLog(mapper: (
        sequence: Long,
        sid: String,
        sender: String
    ) -> T): Query<T> = Query(1, queryNewMessageLog, driver, """
    |SELECT * FROM new_message_table_write_log
    |ORDER BY sequence ASC
    """.trimMargin()) { cursor ->
        mapper(cursor.getLong(0)!!, cursor.getString(1)!!, cursor.getString(2)!!)
    }

    override fun queryNewMessageLog(): Query<New_message_table_write_log> =
            queryNewMessageLog(New_message_table_write_log::Impl)

    /**
     * Sorted by local_sequence ascending, then by help_sequence descending where local_sequence is
     * equal. For rows (local, help) of (5,1), (5,3) and (4,2), the order is (4,2), (5,3), (5,1).
     * The operation column comes back as the raw integer described by the table's column comment.
     */
    override fun <T : Any> sampleMessageForSessionQuery(mapper: (
        id: Long,
        local_sequence: Long,
        help_sequence: Long,
        operation: Long
    ) -> T): Query<T> = Query(2, sampleMessageForSessionQuery, driver,
            "SELECT * FROM message_table_for_session_write_log ORDER BY local_sequence, help_sequence DESC") { cursor ->
        mapper(cursor.getLong(0)!!, cursor.getLong(1)!!, cursor.getLong(2)!!, cursor.getLong(3)!!)
    }

    override fun sampleMessageForSessionQuery(): Query<Message_table_for_session_write_log> =
            sampleMessageForSessionQuery(Message_table_for_session_write_log::Impl)

    /**
     * The log has a single column, so position 0 is the session id and the result is a plain
     * String per row.
     */
    override fun querySessionLog(): Query<String> = Query(3, querySessionLog, driver,
            "SELECT * FROM session_table_log") { cursor ->
        cursor.getString(0)!!
    }

    /**
     * Same shape as querySessionLog: position 0 is uid, the only column of user_table_log.
     */
    override fun queryUserLog(): Query<String> = Query(4, queryUserLog, driver,
            "SELECT * FROM user_table_log") { cursor ->
        cursor.getString(0)!!
    }

    /**
     * Column 0 is sid and column 1 is uid, following the order declared in
     * installUserInSessinTriggerLogTable.
     */
    override fun <T : Any> queryUserInSessionLog(mapper: (sid: String, uid: String) -> T): Query<T> =
            Query(5, queryUserInSessionLog, driver, "SELECT * FROM user_in_session_table_log") { cursor ->
        mapper(cursor.getString(0)!!, cursor.getString(1)!!)
    }

    override fun queryUserInSessionLog(): Query<User_in_session_table_log> =
            queryUserInSessionLog(User_in_session_table_log::Impl)

    /**
     * Column 0 is sid and column 1 is client_key, following the order declared in
     * installControlMessageTriggerLogTable.
     */
    override fun <T : Any> queryControlMessageLog(mapper: (sid: String, client_key: String) -> T): Query<T> =
            Query(6, queryControlMessageLog, driver, "SELECT * FROM control_message_trigger_table_log") { cursor ->
        mapper(cursor.getString(0)!!, cursor.getString(1)!!)
    }

    override fun queryControlMessageLog(): Query<Control_message_trigger_table_log> =
            queryControlMessageLog(Control_message_trigger_table_log::Impl)

    /**
     * Deletes first and notifies afterwards, so listeners that re-run queryGlobalMessageLog see
     * the emptied table. When this is called inside a transaction, TransacterImpl holds the
     * notification until the transaction ends.
     */
    override fun clearGlobalMessageLog() {
        // The statement has no bound arguments, so the parameter count is 0 and no binder is
        // passed.
        driver.execute(7, """DELETE FROM message_table_write_log""", 0, null)
        notifyQueries(1034, { (database.temporaryTriggersQueries.queryGlobalMessageLog) })
    }

    /**
     * Same delete-then-notify order; only listeners of queryNewMessageLog are told.
     */
    override fun clearNewMessageLog() {
        driver.execute(8, """DELETE FROM new_message_table_write_log""", 0, null)
        notifyQueries(1035, { (database.temporaryTriggersQueries.queryNewMessageLog) })
    }

    /**
     * Empties the per-session write log and notifies sampleMessageForSessionQuery listeners.
     * AUTOINCREMENT still keeps new ids above any id used before.
     */
    override fun sampleMessageForSessionClear() {
        driver.execute(9, """DELETE FROM message_table_for_session_write_log""", 0, null)
        notifyQueries(1036, { (database.temporaryTriggersQueries.sampleMessageForSessionQuery) })
    }

    /**
     * Empties the session log and notifies querySessionLog listeners.
     */
    override fun clearSessionLog() {
        driver.execute(10, """DELETE FROM session_table_log""", 0, null)
        notifyQueries(1037, { (database.temporaryTriggersQueries.querySessionLog) })
    }

    /**
     * Empties the user log and notifies queryUserLog listeners.
     */
    override fun clearUserLog() {
        driver.execute(11, """DELETE FROM user_table_log""", 0, null)
        notifyQueries(1038, { (database.temporaryTriggersQueries.queryUserLog) })
    }

    /**
     * Empties the membership log and notifies queryUserInSessionLog listeners.
     */
    override fun clearUserInSessionLog() {
        driver.execute(12, """DELETE FROM user_in_session_table_log""", 0, null)
        notifyQueries(1039, { (database.temporaryTriggersQueries.queryUserInSessionLog) })
    }

    /**
     * Empties the control-message log and notifies queryControlMessageLog listeners.
     */
    override fun clearControlMessageLog() {
        driver.execute(13, """DELETE FROM control_message_trigger_table_log""", 0, null)
        notifyQueries(1040, { (database.temporaryTriggersQueries.queryControlMessageLog) })
    }

    /**
     * help_sequence is the primary key, so the INSERT OR REPLACE in the message triggers keeps one
     * row per message. Writing the message with help_sequence 7 three times leaves one row holding
     * its latest local_sequence and sid. TEMP puts the table in the connection's temporary schema,
     * not the database file, and IF NOT EXISTS makes repeated calls harmless.
     */
    override fun installGlobalMessageTriggerLogTable() {
        driver.execute(
                14,
                """
        |CREATE TEMP TABLE IF NOT EXISTS message_table_write_log(
        |    help_sequence INTEGER NOT NULL PRIMARY KEY,
        |    local_sequence INTEGER NOT NULL,
        |    sid TEXT NOT NULL
        |)
        """.trimMargin(),
                0,
                null
        )
    }

    /**
     * Drops only the table. The triggers that insert into it need it to exist when they fire, so
     * remove them before dropping it.
     */
    override fun uninstallGlobalMessageTriggerLogTable() {
        driver.execute(15, """DROP TABLE IF EXISTS message_table_write_log""", 0, null)
    }

    /**
     * Fires only when the UPDATE's SET clause names at least one listed column, even if the value
     * is unchanged. An update touching only other columns, such as local_sequence, logs nothing.
     * The logged values come from the new row.
     */
    override fun installGlobalMessageUpdateTrigger() {
        driver.execute(
                16,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS message_table_write_trigger_update
        |AFTER UPDATE OF timestamp,type,status,is_read,is_deleted,is_revoked,text,data ON messageDB
        |BEGIN
        |INSERT OR REPLACE INTO message_table_write_log VALUES(new.help_sequence, new.local_sequence,new.sid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    /**
     * Removes only this trigger; the log table and its rows stay.
     */
    override fun uninstallGlobalMessageUpdateTrigger() {
        driver.execute(
                17,
                """DROP TRIGGER IF EXISTS message_table_write_trigger_update""",
                0,
                null
        )
    }

    /**
     * Logs every insert into messageDB without a condition. It shares the log and key with the
     * update trigger, so an insert followed by an update of the same message yields one row.
     */
    override fun installGlobalMessageInsertTrigger() {
        driver.execute(
                18,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS message_table_write_trigger_insert AFTER INSERT ON messageDB
        |BEGIN
        |INSERT OR REPLACE INTO message_table_write_log VALUES(new.help_sequence, new.local_sequence,new.sid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    /**
     * Leaves the update trigger and the log table in place.
     */
    override fun uninstallGlobalMessageInsertTrigger() {
        driver.execute(
                19,
                """DROP TRIGGER IF EXISTS message_table_write_trigger_insert""",
                0,
                null
        )
    }

    /**
     * Keyed by (sequence, sid), so the same sequence in two sessions gives two rows. A repeat
     * within one session replaces the earlier row and refreshes sender.
     */
    override fun insetallNewNewMessageTriggerLogTable() {
        driver.execute(
                20,
                """
        |CREATE TEMP TABLE IF NOT EXISTS new_message_table_write_log(
        |    sequence INTEGER NOT NULL,
        |    sid TEXT NOT NULL,
        |    sender TEXT NOT NULL,
        |    PRIMARY KEY (sequence, sid)
        |)
        """.trimMargin(),
                0,
                null
        )
    }

    /**
     * Logs an inserted message only when its sequence is above its session's max_sequence in
     * sessionDB. With max_sequence 10, sequence 11 is logged and 10 is not. If the session has no
     * sessionDB row, the subquery yields NULL, the comparison is not true, and nothing is logged.
     */
    override fun installNewMessageInsertTrigger() {
        driver.execute(
                21,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS new_message_table_write_trigger_insert
        |AFTER INSERT ON messageDB WHEN new.sequence > (SELECT max_sequence FROM sessionDB WHERE sid=new.sid)
        |BEGIN
        |INSERT OR REPLACE INTO new_message_table_write_log VALUES (new.sequence, new.sid, new.sender);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    /**
     * Uses the same condition as the insert trigger but fires on any update of a messageDB row,
     * with no column list.
     */
    override fun installNewMessageUpdateTrigger() {
        driver.execute(
                22,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS new_message_table_write_trigger_update
        |AFTER UPDATE ON messageDB WHEN new.sequence > (SELECT max_sequence FROM sessionDB WHERE sid=new.sid)
        |BEGIN
        |INSERT OR REPLACE INTO new_message_table_write_log VALUES (new.sequence, new.sid, new.sender);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    /**
     * Drops the new-message log table; its two triggers are removed by their own uninstall
     * methods.
     */
    override fun uninstallNewMessageTriggerLog() {
        driver.execute(23, """DROP TABLE IF EXISTS new_message_table_write_log""", 0, null)
    }

    /**
     * Removes only the insert trigger; the update trigger keeps writing to the log if installed.
     */
    override fun uninstallNewMessageInsertTrigger() {
        driver.execute(
                24,
                """DROP TRIGGER IF EXISTS new_message_table_write_trigger_insert""",
                0,
                null
        )
    }

    override fun uninstallNewMessageUpdateTrigger() {
        driver.execute(
                25,
                """DROP TRIGGER IF EXISTS new_message_table_write_trigger_update""",
                0,
                null
        )
    }

    /**
     * Creates the table only. Because id is AUTOINCREMENT, rows are never merged as in the other
     * logs: each recorded operation keeps its own row with a rising id.
     */
    override fun sampleMessageForSessionWriteLogTable() {
        driver.execute(
                26,
                """
        |CREATE TEMP TABLE IF NOT EXISTS message_table_for_session_write_log(
        |    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
        |    local_sequence INTEGER NOT NULL,
        |    help_sequence INTEGER NOT NULL,
        |    operation INTEGER NOT NULL -- 0 insert, 1 update, 2 delete
        |)
        """.trimMargin(),
                0,
                null
        )
    }

    /**
     * sid is the only column and the key, so each session appears once however many session
     * triggers fire for it.
     */
    override fun installSesssionTriggerLogTable() {
        driver.execute(
                27,
                """
        |CREATE TEMP TABLE IF NOT EXISTS session_table_log(
        |    sid TEXT PRIMARY KEY
        |)
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallSessionTriggerLogTable() {
        driver.execute(28, """DROP TABLE IF EXISTS session_table_log""", 0, null)
    }

    /**
     * Logs the new sid after any update of a sessionDB row, whichever columns change.
     */
    override fun installSesssionUpdateTrigger() {
        driver.execute(
                29,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS session_trigger_update AFTER UPDATE ON sessionDB
        |BEGIN
        |INSERT OR REPLACE INTO session_table_log VALUES(new.sid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallSesssionUpdateTrigger() {
        driver.execute(30, """DROP TRIGGER IF EXISTS session_trigger_update""", 0, null)
    }

    override fun installSesssionInsertTrigger() {
        driver.execute(
                31,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS session_trigger_insert AFTER INSERT ON sessionDB
        |BEGIN
        |INSERT OR REPLACE INTO session_table_log VALUES(new.sid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallSesssionInsertTrigger() {
        driver.execute(32, """DROP TRIGGER IF EXISTS session_trigger_insert""", 0, null)
    }

    /**
     * Uses old.sid because a deleted row has no new values, so the id of a removed session is
     * still recorded.
     */
    override fun installSessionDeleteTrigger() {
        driver.execute(
                33,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS session_delete_trigger AFTER DELETE ON sessionDB
        |BEGIN
        |INSERT OR REPLACE INTO session_table_log VALUES(old.sid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallSessionDelteTrigger() {
        driver.execute(34, """DROP TRIGGER IF EXISTS session_delete_trigger""", 0, null)
    }

    /**
     * Fires when is_deleted is named in an UPDATE of the message with the largest local_sequence
     * in its session, then logs that session. With local_sequences 3, 8 and 12 in one sid, only an
     * update of the row with 12 logs it. The subquery sees rows as they are after the update.
     */
    override fun installDeleteLastMessageTrigger() {
        driver.execute(
                35,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS session_last_msg_delete AFTER UPDATE OF is_deleted ON messageDB
        |WHEN new.local_sequence = (SELECT max(local_sequence) AS max_local_sequence FROM messageDB WHERE sid = new.sid)
        |BEGIN
        |INSERT OR REPLACE INTO session_table_log VALUES(new.sid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallDeleteLastMessageTrigger() {
        driver.execute(36, """DROP TRIGGER IF EXISTS session_last_msg_delete""", 0, null)
    }

    /**
     * Logs the session when an inserted message's sequence equals its session's read_max_sequence,
     * and LIMIT 1 takes the first matching sessionDB row. A missing session or a NULL
     * read_max_sequence gives no match.
     */
    override fun installSessionMaxReadSeqChangeTrigger() {
        driver.execute(
                37,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS session_unread_change AFTER INSERT ON messageDB
        |WHEN new.sequence = (SELECT read_max_sequence FROM sessionDB WHERE sid = new.sid LIMIT 1)
        |BEGIN
        |INSERT OR REPLACE INTO session_table_log VALUES(new.sid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun unstallSessionMaxReadSeqChangeTrigger() {
        driver.execute(38, """DROP TRIGGER IF EXISTS session_unread_change""", 0, null)
    }

    /**
     * Works like the read-max trigger but compares against visible_sequence. It has its own
     * trigger name, so both triggers can be installed at once.
     */
    override fun installSessionVisibleSeqChangeTrigger() {
        driver.execute(
                39,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS session_unread_change_as_visible_sequence AFTER INSERT ON messageDB
        |WHEN new.sequence = (SELECT visible_sequence FROM sessionDB WHERE sid = new.sid LIMIT 1)
        |BEGIN
        |INSERT OR REPLACE INTO session_table_log VALUES(new.sid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun unstallSessionVisibleSeqChangeTrigger() {
        driver.execute(
                40,
                """DROP TRIGGER IF EXISTS session_unread_change_as_visible_sequence""",
                0,
                null
        )
    }

    /**
     * uid alone is the key, so each user appears once.
     */
    override fun installUserTriggerLogTable() {
        driver.execute(
                41,
                """
        |CREATE TEMP TABLE IF NOT EXISTS user_table_log (
        |    uid TEXT PRIMARY KEY
        |)
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallUserTriggerLogTable() {
        driver.execute(42, """DROP TABLE IF EXISTS user_table_log""", 0, null)
    }

    /**
     * Logs the new uid after any update of a userDB row.
     */
    override fun installUserUpdateTrigger() {
        driver.execute(
                43,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS user_trigger_update AFTER UPDATE ON userDB
        |BEGIN
        |INSERT OR REPLACE INTO user_table_log VALUES(new.uid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallUserUpdateTrigger() {
        driver.execute(44, """DROP TRIGGER IF EXISTS user_trigger_update""", 0, null)
    }

    /**
     * The insert counterpart shares user_table_log, so an insert and then an update of one user
     * yields one row.
     */
    override fun installUserInsertTrigger() {
        driver.execute(
                45,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS user_trigger_insert AFTER INSERT ON userDB
        |BEGIN
        |INSERT OR REPLACE INTO user_table_log VALUES(new.uid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallUserInsertTrigger() {
        driver.execute(46, """DROP TRIGGER IF EXISTS user_trigger_insert""", 0, null)
    }

    /**
     * Keyed by (sid, uid), one row per membership, so the same user in two sessions is logged
     * twice.
     */
    override fun installUserInSessinTriggerLogTable() {
        driver.execute(
                47,
                """
        |CREATE TEMP TABLE IF NOT EXISTS user_in_session_table_log(
        |    sid TEXT NOT NULL,
        |    uid TEXT NOT NULL,
        |    PRIMARY KEY(sid, uid)
        |)
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallUserInSessinTriggerLogTable() {
        driver.execute(48, """DROP TABLE IF EXISTS user_in_session_table_log""", 0, null)
    }

    /**
     * Logs both key columns of the updated membership row from its new values.
     */
    override fun installUserInSessinUpdateTrigger() {
        driver.execute(
                49,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS user_in_session_trigger_update AFTER UPDATE ON UserInSessionDB
        |BEGIN
        |INSERT OR REPLACE INTO user_in_session_table_log VALUES(new.sid, new.uid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallUserInSessinUpdateTrigger() {
        driver.execute(50, """DROP TRIGGER IF EXISTS user_in_session_trigger_update""", 0, null)
    }

    /**
     * The insert counterpart writes the same key, so it merges with rows from the update trigger.
     */
    override fun installUserInSessinInsertTrigger() {
        driver.execute(
                51,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS user_in_session_trigger_insert AFTER INSERT ON UserInSessionDB
        |BEGIN
        |INSERT OR REPLACE INTO user_in_session_table_log VALUES(new.sid, new.uid);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallUserInSessinInsertTrigger() {
        driver.execute(52, """DROP TRIGGER IF EXISTS user_in_session_trigger_insert""", 0, null)
    }

    /**
     * Keyed by (sid, client_key), so a repeated client_key within a session replaces its row,
     * while the same key in two sessions gives two rows.
     */
    override fun installControlMessageTriggerLogTable() {
        driver.execute(
                53,
                """
        |CREATE TEMP TABLE IF NOT EXISTS control_message_trigger_table_log(
        |    sid TEXT NOT NULL,
        |    client_key TEXT NOT NULL,
        |    PRIMARY KEY(sid, client_key)
        |)
        """.trimMargin(),
                0,
                null
        )
    }

    override fun uninstallControlMessageTriggerLogTable() {
        driver.execute(54, """DROP TABLE IF EXISTS control_message_trigger_table_log""", 0, null)
    }

    /**
     * Logs only inserted rows whose is_control equals 1; rows with 0 or NULL are skipped. Updates
     * of messageDB are not watched by this trigger.
     */
    override fun installControlMessageInsertTrigger() {
        driver.execute(
                55,
                """
        |CREATE TEMP TRIGGER IF NOT EXISTS control_message_install_trigger AFTER INSERT ON messageDB WHEN new.is_control==1
        |BEGIN
        |INSERT OR REPLACE INTO control_message_trigger_table_log VALUES(new.sid, new.client_key);
        |END
        """.trimMargin(),
                0,
                null
        )
    }

    /**
     * Drops the trigger by its name, control_message_install_trigger, and leaves the
     * control-message log table in place.
     */
    override fun uninstallControlMessageInsertTrigger() {
        driver.execute(
                56,
                """DROP TRIGGER IF EXISTS control_message_install_trigger""",
                0,
                null
        )
    }
}
