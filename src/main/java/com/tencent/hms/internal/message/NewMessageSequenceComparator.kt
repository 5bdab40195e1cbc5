/*
 * Orders new-message write-log rows by ascending sequence, using compareValues.
 */
package com.tencent.hms.internal.message

import com.tencent.hms.internal.repository.model.New_message_table_write_log

internal class NewMessageSequenceComparator<T>: Comparator<T> {
    /**
     * An argument of any other type fails the cast.
     */
    override fun compare(a: T, b: T): Int = compareValues((a as New_message_table_write_log).sequence, (b as New_message_table_write_log).sequence)
}
