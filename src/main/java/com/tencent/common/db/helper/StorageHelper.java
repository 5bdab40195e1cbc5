/*
 * Maps entity classes onto SQLite rows through reflection. SqlBuilder supplies each class's table
 * name, column fields and primary key. The methods here turn field values into ContentValues on
 * the way in (values) and cursor values back into fields on the way out (readValue). String
 * fields, byte arrays and serialized values go through DbCipher.encrypt before storage, so a key
 * or argument compared against a String column first passes through storedText to take the same
 * form. The database steps run inside try blocks that log failures under TAG and answer false or
 * an empty list instead of throwing. One SqliteHelperWrapper serves every call until release drops
 * it.
 */
package com.tencent.common.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.db.entity.BaseEntity;
import com.tencent.common.db.orm.DbCipher;
import com.tencent.common.db.orm.DbTransactionHelper;
import com.tencent.common.db.orm.SqlBuilder;
import com.tencent.common.db.orm.SqliteHelperWrapper;
import com.tencent.common.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes entities of one database. Text and blob values are stored encrypted by
 * {@link DbCipher}; the database's cursors decrypt them again.
 */
public class StorageHelper {

    private static final String TAG = "StorageHelper";

    /**
     * Cleared by release. After that, each operation fails inside its try block on the null
     * helper, logs, and returns false or an empty list; find then returns null.
     */
    private SqliteHelperWrapper helper;

    public StorageHelper(SqliteHelperWrapper helper) {
        this.helper = helper;
    }

    /**
     * Null selection and args make query read every row of the class's table.
     */
    public <T extends BaseEntity> List<T> queryAll(Class<T> entityClass) {
        return query(entityClass, null, null);
    }

    /**
     * Looks the row up by the primary key field SqlBuilder reports. A class without one, or a null
     * key, gives null without touching the database. A String key is encrypted to match how values
     * stored it, while other keys are compared as their String.valueOf text, so a Long 7 becomes
     * "7". If several rows match, the first one the cursor returns wins.
     */
    public <T extends BaseEntity> T find(Class<T> entityClass, Object key) {
        Field pk = SqlBuilder.primaryKey(entityClass);
        if (pk == null || key == null) {
            return null;
        }
        List<T> list = query(entityClass, pk.getName() + "=?", new String[]{storedText(key)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Builds one new instance per row with the no-argument constructor and copies each column into
     * the field of the same name. A column missing from the table (index -1) or holding NULL
     * leaves the field at whatever the constructor set. An exception at any point is logged and
     * the rows read so far are still returned, so a failure after two rows yields a two-element
     * list.
     */
    public <T extends BaseEntity> List<T> query(Class<T> entityClass, String selection, String[] args) {
        List<T> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Runs the class's create-table statement, built from a throwaway instance, before the
            // query reads the table.
            db.execSQL(SqlBuilder.createTableSql(entityClass.newInstance()));
            cursor = db.query(SqlBuilder.tableName(entityClass), null, selection, args, null, null, null);
            List<Field> columns = SqlBuilder.columns(entityClass);
            while (cursor.moveToNext()) {
                T entity = entityClass.newInstance();
                for (Field f : columns) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        f.set(entity, readValue(cursor, index, f.getType()));
                    }
                }
                // Each loaded entity gets the same MANAGED status that persist and update set
                // after writing.
                entity.setStatus(BaseEntity.MANAGED);
                result.add(entity);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "query " + entityClass.getSimpleName() + " error:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Inserts the entity, replacing a row with the same primary key. */
    public boolean persist(BaseEntity entity) {
        try {
            DbTransactionHelper.awaitUpgrade();
            SQLiteDatabase db = helper.getWritableDatabase();
            // The create-table statement runs before the insert, as in query.
            db.execSQL(SqlBuilder.createTableSql(entity));
            // CONFLICT_REPLACE turns an insert with an existing key into a replacement of that
            // row; insertWithOnConflict answers -1 when SQLite reports a failure.
            long row = db.insertWithOnConflict(SqlBuilder.tableName(entity.getClass()), null, values(entity),
                    SQLiteDatabase.CONFLICT_REPLACE);
            entity.setStatus(BaseEntity.MANAGED);
            return row != -1;
        } catch (Exception e) {
            Logger.error(TAG, 1, "persist error:" + e);
            return false;
        }
    }

    /**
     * Same as persist: insert, or replace by primary key.
     */
    public boolean save(BaseEntity entity) {
        return persist(entity);
    }

    /** Updates the row with the entity's primary key. */
    public boolean update(BaseEntity entity) {
        Field pk = SqlBuilder.primaryKey(entity.getClass());
        if (pk == null) {
            return false;
        }
        try {
            DbTransactionHelper.awaitUpgrade();
            SQLiteDatabase db = helper.getWritableDatabase();
            // The key takes its stored form through storedText, so a String key matches its
            // encrypted column value. A count of zero, meaning no row carries the key, returns
            // false.
            int count = db.update(SqlBuilder.tableName(entity.getClass()), values(entity), pk.getName() + "=?",
                    new String[]{storedText(pk.get(entity))});
            entity.setStatus(BaseEntity.MANAGED);
            return count > 0;
        } catch (Exception e) {
            Logger.error(TAG, 1, "update error:" + e);
            return false;
        }
    }

    public boolean remove(BaseEntity entity) {
        Field pk = SqlBuilder.primaryKey(entity.getClass());
        if (pk == null) {
            return false;
        }
        try {
            // Deletes by the primary key's stored form, matched the same way update matches it;
            // true when at least one row went.
            return helper.getWritableDatabase().delete(SqlBuilder.tableName(entity.getClass()), pk.getName() + "=?",
                    new String[]{storedText(pk.get(entity))}) > 0;
        } catch (Exception e) {
            Logger.error(TAG, 1, "remove error:" + e);
            return false;
        }
    }

    /**
     * Deletes the rows of the entity's table that match where; the arguments are compared in
     * their stored form: encrypted, unless the column named before the argument's "?" is one of
     * the entity's columns that are not text (a number, such as "mLocalRequestId=?").
     */
    public boolean delete(BaseEntity entity, String where, String[] args) {
        try {
            String[] stored = null;
            if (args != null) {
                stored = new String[args.length];
                // Splitting where on "?" gives the text before each placeholder, so before[i]
                // pairs with args[i]. For "mLocalRequestId=? AND mTitle=?" the parts are
                // "mLocalRequestId=" and " AND mTitle=".
                String[] before = where.split("\\?");
                for (int i = 0; i < args.length; i++) {
                    stored[i] = storedText(args[i]);
                    for (Field f : SqlBuilder.columns(entity.getClass())) {
                        // An argument starts in storedText form and reverts to the plain argument
                        // when the text before its "?" ends in a non-String column's name followed
                        // only by non-word characters. With mLocalRequestId a long,
                        // "mLocalRequestId=" matches, so "5" stays "5". A String column such as
                        // mTitle keeps the encrypted argument.
                        if (f.getType() != String.class && before[i].matches("(?s).*\\b" + f.getName() + "\\W*")) {
                            stored[i] = args[i];
                        }
                    }
                }
            }
            // A null args is passed on as null, for a where clause without placeholders.
            return helper.getWritableDatabase().delete(SqlBuilder.tableName(entity.getClass()), where, stored) > 0;
        } catch (Exception e) {
            Logger.error(TAG, 1, "delete error:" + e);
            return false;
        }
    }

    public void release() {
        helper = null;
    }

    /**
     * The form in which a value is compared with a stored column: a String is encrypted as values
     * writes it, and anything else becomes its String.valueOf text, so Integer 42 becomes "42".
     */
    private static String storedText(Object key) {
        return key instanceof String ? DbCipher.encrypt((String) key) : String.valueOf(key);
    }

    /**
     * Converts each column field to the form it is stored in. Booleans become 1 or 0, Integer,
     * Short and Byte become int, Long stays long, and Float and Double become double. Strings and
     * byte arrays are encrypted; other Serializable values are Java-serialized and then encrypted.
     * A null field is written as SQL NULL, so an update clears it. A non-null value of a type no
     * branch covers is left out, so its column keeps its existing or default value.
     */
    private static ContentValues values(BaseEntity entity) throws Exception {
        ContentValues values = new ContentValues();
        for (Field f : SqlBuilder.columns(entity.getClass())) {
            Object v = f.get(entity);
            String name = f.getName();
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof String) {
                values.put(name, DbCipher.encrypt((String) v));
            } else if (v instanceof Boolean) {
                values.put(name, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                values.put(name, ((Number) v).intValue());
            } else if (v instanceof Long) {
                values.put(name, (Long) v);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(name, ((Number) v).doubleValue());
            } else if (v instanceof byte[]) {
                values.put(name, DbCipher.encrypt((byte[]) v));
            } else if (v instanceof Serializable) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(v);
                out.close();
                values.put(name, DbCipher.encrypt(bytes.toByteArray()));
            }
        }
        return values;
    }

    /**
     * Reverses values, choosing the read by the field's declared type: 1/0 comes back as boolean,
     * and an int is narrowed to byte. NULL columns never get here, because query skips them.
     */
    private static Object readValue(Cursor cursor, int index, Class<?> type) throws Exception {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        // Any type without its own branch is read as a serialized object, matching values'
        // Serializable branch; a blob that does not deserialize throws, and query catches it.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(index)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
