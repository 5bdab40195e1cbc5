/*
 * Derives an entity's table name, columns and SQL from its class by reflection. StorageHelper and
 * TableSchemaHelper both use columns, so creating, upgrading, reading and writing all agree on
 * which fields are stored. Tables are named by the simple name alone, so two classes with the same
 * simple name share one table.
 */
package com.tencent.common.db.orm;

import com.tencent.common.db.entity.BaseEntity;
import com.tencent.common.db.entity.Ignore;
import com.tencent.common.db.entity.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SQL of entity tables: the table is the class's simple name, each stored field a
 * column.
 */
public final class SqlBuilder {

    private SqlBuilder() {
    }

    public static String tableName(Class<?> entityClass) {
        return entityClass.getSimpleName();
    }

    /** The stored fields of an entity class: instance fields up to BaseEntity, not @Ignore'd. */
    public static List<Field> columns(Class<?> entityClass) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up through its superclasses and stops before BaseEntity, so no
        // BaseEntity field becomes a column; a subclass's fields come before the ones it inherits.
        for (Class<?> c = entityClass; c != null && c != BaseEntity.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Static, transient and synthetic fields, such as the outer-instance field of an
                // inner class, are skipped along with @Ignore ones.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                // setAccessible lets private and protected fields be read and set as well.
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    public static Field primaryKey(Class<?> entityClass) {
        // The first @PrimaryKey field wins; null means the class has none, and StorageHelper then
        // refuses find, update and remove.
        for (Field f : columns(entityClass)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    public static String columnType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        // Every other type, byte[] and serialized objects included, is stored as BLOB.
        return "BLOB";
    }

    public static String createTableSql(BaseEntity entity) {
        Class<?> c = entity.getClass();
        // A class Note with a @PrimaryKey long id and a String title gives CREATE TABLE IF NOT
        // EXISTS Note (id INTEGER PRIMARY KEY, title TEXT); column order follows
        // getDeclaredFields, whose order Java does not fix.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(c)).append(" (");
        boolean first = true;
        for (Field f : columns(c)) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append(f.getName()).append(' ').append(columnType(f.getType()));
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                sql.append(" PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    public static String dropTableSql(String tableName) {
        return "DROP TABLE IF EXISTS " + tableName;
    }

    public static String addColumnSql(String tableName, Field field) {
        // The added column has no default, so existing rows hold NULL there, and readValue leaves
        // that field at its constructor value.
        return "ALTER TABLE " + tableName + " ADD COLUMN " + field.getName() + " " + columnType(field.getType());
    }
}
