/*
 * Finds entity fields that an existing table lacks by reading the text of its CREATE statement,
 * and yields the ALTER TABLE statements that add them.
 */
package com.tencent.common.db.orm;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Compares a table's stored definition with its entity class.
 */
public final class TableSchemaHelper {

    private TableSchemaHelper() {
    }

    /**
     * Adds to out one ALTER TABLE ... ADD COLUMN for each stored field of entityClass that the
     * table's CREATE statement (the first row of tableCreationCursor) lacks.
     */
    public static void collectAlterSql(List<String> out, String tableName, Cursor tableCreationCursor, Class entityClass) {
        // An empty cursor or a NULL statement adds nothing; the cursor is not closed here, so its
        // caller still owns it.
        if (!tableCreationCursor.moveToFirst()) {
            return;
        }
        String createSql = tableCreationCursor.getString(0);
        if (createSql == null) {
            return;
        }
        Set<String> existing = columnNames(createSql);
        for (Field f : SqlBuilder.columns(entityClass)) {
            // Names are compared in lower case because SQLite column names ignore case.
            if (!existing.contains(f.getName().toLowerCase(Locale.US))) {
                out.add(SqlBuilder.addColumnSql(tableName, f));
            }
        }
    }

    /**
     * Takes the text between the first '(' and the last ')', splits it on commas and keeps the
     * first word of each part without quotes, so (id INTEGER PRIMARY KEY, "Title" TEXT) gives {id,
     * title}.
     */
    static Set<String> columnNames(String createSql) {
        Set<String> names = new HashSet<>();
        int open = createSql.indexOf('(');
        int close = createSql.lastIndexOf(')');
        // Without a parenthesised list no names are found, so every field would be reported as
        // missing.
        if (open < 0 || close <= open) {
            return names;
        }
        for (String def : createSql.substring(open + 1, close).split(",")) {
            String[] parts = def.trim().split("\\s+");
            if (parts.length > 0 && parts[0].length() > 0) {
                names.add(parts[0].replace("\"", "").replace("`", "").toLowerCase(Locale.US));
            }
        }
        return names;
    }
}
