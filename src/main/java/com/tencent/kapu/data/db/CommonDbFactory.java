/*
 * Opens and maintains the shared SQLite database and hands callers one cached SqliteHelperWrapper
 * around a CommonOpenHelper at schema version 103. Android calls the helper's onCreate to build
 * the KapuRscItem table, and calls onUpgrade to run checkAndMigrateTables. That method walks
 * sqlite_master, drops RedPacketData_ tables when the old version is below 214, matches each
 * remaining table to an entity class and runs the collected ALTER statements in one transaction.
 * Every cursor on the database comes from CommonCursorFactory, which passes string and blob values
 * through DbCipher.decrypt. Each time the database opens, reflection raises its SQL statement
 * cache size to 150.
 */
package com.tencent.kapu.data.db;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.db.orm.AbstractEntityManagerFactory;
import com.tencent.common.db.orm.DbCipher;
import com.tencent.common.db.orm.DbTransactionHelper;
import com.tencent.common.db.orm.SqlBuilder;
import com.tencent.common.db.orm.SqliteHelperWrapper;
import com.tencent.common.db.orm.TableSchemaHelper;
import com.tencent.common.log.Logger;
import com.tencent.util.ArrayUtils;
import com.tencent.util.StringUtils;
import com.tencent.rscdata.KapuRscItem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用数据库<br/>
 */
public class CommonDbFactory extends AbstractEntityManagerFactory {
    /**
     * Holds the StringUtils.encode result rather than the literal, computed once when the class
     * loads.
     */
    public static final String dbOwner = StringUtils.encode("common");

    // 按类名登记的实体类
    private static final Class[] noEntityClasses = new Class[]{
    };

    // 升级时强制忽略的表
    private static final String[] noForceIgnoredTables = new String[]{};

    /**
     * Tables that SQLite and Android create themselves; the migration skips them because no entity
     * class describes them.
     */
    private static final String[] systemTables = {"android_metadata", "sqlite_sequence"};
    /**
     * Extra names skipped alongside systemTables; it is empty, so this branch only skips the two
     * system names.
     */
    private static final String[] ignoredTables = new String[]{};

    /**
     * Set together with helper on the first getHelper call and reused afterwards.
     */
    protected CommonOpenHelper dbHelper;
    protected SqliteHelperWrapper helper;
    protected String tag;

    /**
     * Builds the helper only on the first call, for the file s + ".db" (for example "abc" gives
     * "abc.db"). Every later call returns that same wrapper, even if it passes a different s.
     */
    @Override
    public SqliteHelperWrapper getHelper(String s) {
        Logger.info(tag, 1, "db name : " + s);
        if (helper == null) {
            // SQLiteOpenHelper compares 103 with the version stored in the file to choose between
            // onCreate and onUpgrade.
            dbHelper = new CommonOpenHelper(s + ".db", null, 103, new CommonCorruptionHandler());
            Logger.debug(tag, 1, "walFlag: " + SqliteHelperWrapper.walFlag);
            helper = new SqliteHelperWrapper(dbHelper);
            Logger.error(tag, 1, "new SQLiteOpenHelper = : ", helper);
        }
        return helper;
    }

    /**
     * 创建表
     */
    protected void createTables(SQLiteDatabase db) {
        // A fresh file gets only this one table, whose schema SqlBuilder derives from a
        // KapuRscItem instance.
        db.execSQL(SqlBuilder.createTableSql(new KapuRscItem()));
    }

    /**
     * 升级表结构
     */
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates to the static migration, which looks classes up under getDbPackageName().
        checkAndMigrateTables(getDbPackageName(), db, oldVersion, newVersion);
    }

    /**
     * Compares each table listed in sqlite_master with its entity class. System and ignored names
     * are skipped, and RedPacketData_ tables are dropped when upgrading from below 214. Every
     * other table is matched first by simple name in noEntityClasses, then by loading
     * entityPackageName + "." + tableName. For example, table Foo with package
     * com.tencent.kapu.data.db loads com.tencent.kapu.data.db.Foo; without such a class the table
     * is left as it is.
     */
    public static void checkAndMigrateTables(String entityPackageName, SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor cursor = db.rawQuery("select distinct tbl_name from Sqlite_master", null);
        // Filled by TableSchemaHelper.collectAlterSql during the scan and executed only after both
        // cursors are closed.
        List<String> outAlterDDLs = new ArrayList<String>();// 用于返回遍历一遍SQLMASTER的结果

        if (cursor != null) {
            // Built lazily the first time a table needs a class lookup, then reused for the
            // remaining rows.
            Map<String, Class> table2Class = null;
            while (cursor.moveToNext()) {
                String cipherTableName = cursor.getString(0);
                // The decrypted name, or the name as read when it does not decrypt, is the one used
                // for the definition query, the skip lists and the class lookup below.
                String tableName;
                // The cursor's own getString has already tried DbCipher.decrypt; this tries it
                // again, and any exception keeps the name as read.
                try {
                    tableName = DbCipher.decrypt(cipherTableName);
                } catch (Exception e) {
                    tableName = cipherTableName;
                }

                // Fetches the stored CREATE TABLE text for this name; collectAlterSql receives
                // this cursor along with the entity class.
                Cursor tableCreationCursor = db.rawQuery("select sql from sqlite_master where type=? and name=?", new String[]{"table", tableName});

                if (tableCreationCursor != null) {
                    Class entityClass = null;
                    if (ArrayUtils.contains(systemTables, tableName)
                        || ArrayUtils.contains(ignoredTables, tableName)) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(
                                "CommonEntityManagerFactory",
                                2, "check table with " + tableName + " is system or no entity table");
                        }
                    } else if (ArrayUtils.contains(noForceIgnoredTables, tableName)) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(
                                "CommonEntityManagerFactory",
                                2, "check table with " + tableName + " is force ignored");
                        }
                    } else if (isLegacyRedPacketTable(tableName, oldVersion, newVersion)) {
                        // The drop runs at once, outside the later transaction, and leaves
                        // entityClass null so no ALTER is collected for this table.
                        db.execSQL(SqlBuilder.dropTableSql(tableName));
                    } else {
                        if (table2Class == null) {
                            table2Class = mapEntitiesByName(noEntityClasses);
                        }

                        // A class registered here wins over the package lookup below; while
                        // noEntityClasses is empty this map never contains a key.
                        if (table2Class.containsKey(tableName)) {
                            // 先用静态类
                            entityClass = table2Class.get(tableName);
                            if (Logger.isDebugEnabled()) {
                                Logger.debug("CommonEntityManagerFactory", 2, "check table: " + tableName + " / " + entityClass.getName());
                            }
                        }
                        if (entityClass == null) {// 再用动态类
                            try {
                                // Succeeds only when the table name equals the entity's simple
                                // class name within entityPackageName.
                                entityClass = Class.forName(entityPackageName + "." + tableName);
                            } catch (ClassNotFoundException e) {
                                if (Logger.isDebugEnabled()) {
                                    Logger.debug("CommonEntityManagerFactory", 2, "find unknown table: " + tableName);
                                }
                            }
                        }
                    }

                    if (entityClass != null) {
                        TableSchemaHelper.collectAlterSql(outAlterDDLs, tableName, tableCreationCursor, entityClass);
                    }
                    // Reached for skipped, dropped and matched tables alike, so each definition
                    // cursor is closed.
                    tableCreationCursor.close();

                }
            }
            cursor.close();
        }

        // 开始执行ALTER语句
        DbTransactionHelper.beginUpgrade();
        // All ALTER statements commit together: if one throws, setTransactionSuccessful is
        // skipped, endTransaction rolls back every statement, and the exception leaves onUpgrade.
        // With an empty list this commits an empty transaction.
        db.beginTransaction();
        try {
            for (String sql : outAlterDDLs) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            // The finally pairs endTransaction and DbTransactionHelper.endUpgrade with their begin
            // calls whether or not a statement failed.
            db.endTransaction();
            DbTransactionHelper.endUpgrade();
        }
    }

    private static Map<String, Class> mapEntitiesByName(Class[] entityClasses) {
        // Keys are simple names without package, so two classes with the same simple name leave
        // only the later one in the map.
        Map<String, Class> entityClassesByName = new HashMap<String, Class>(entityClasses.length);
        for (Class entityClass : entityClasses) {
            entityClassesByName.put(entityClass.getSimpleName(), entityClass);
        }
        return entityClassesByName;
    }

    private static boolean isLegacyRedPacketTable(String tableName, int oldVersion, int newVersion) {
        // For example, RedPacketData_1 is dropped when oldVersion is 103 and kept when oldVersion
        // is 214.
        return tableName.startsWith("RedPacketData_") && oldVersion < 214;
    }

    /**
     * Package prefix for Class.forName in the migration; a subclass can override it to look
     * elsewhere.
     */
    protected String getDbPackageName() {
        return "com.tencent.kapu.data.db";
    }

    protected CommonDbFactory() {
        // Hands the base factory null, whereas UserDbFactory hands it a user id.
        super(null);
    }

    /**
     * Routes creation and upgrades to the outer factory, and keeps the last readable and writable
     * handles so close can shut them.
     */
    protected class CommonOpenHelper extends SQLiteOpenHelper {
        private String dbName;
        private SQLiteDatabase openedDb;
        private SQLiteDatabase readableDb;
        private SQLiteDatabase writableDb;

        @TargetApi(11)
        public CommonOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version, CommonCorruptionHandler handler) {
            // Installs CommonCursorFactory as the database's default cursor factory and
            // CommonCorruptionHandler for corruption reports, using the application context from
            // BaseApplication.
            super(BaseApplication.getContext(), name, new CommonCursorFactory(), version, handler);
            dbName = name;
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            if (Logger.isDebugEnabled()) {
                Logger.info(tag, 2, "[DB]" + dbName + " onCreate");
            }
            // Called only for a file with no stored version; it builds tables directly and skips
            // the migration.
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (Logger.isDebugEnabled()) {
                Logger.info(tag, 2, "[DB]" + dbName + " onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
            }
            upgradeTables(db, oldVersion, newVersion);
            if (Logger.isDebugEnabled()) {
                Logger.info(tag, 2, "[DB] onUpgrade end");
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (Logger.isDebugEnabled()) {
                Logger.info(tag, 2, "[DB]" + dbName + " onOpen");
            }
            openedDb = db;

            // Sets the private maxSqlCacheSize field of the database's configuration object to
            // 150. It then passes that object to the connection pool's reconfigure method so that
            // the pool applies the new size. The field and method names are Android internals;
            // when they are absent, the catch blocks below log the failure and the open continues
            // with the default size.
            try {
                Field fconfig = SQLiteDatabase.class.getDeclaredField("mConfigurationLocked");
                fconfig.setAccessible(true);
                Object config = fconfig.get(db);
                Field fMaxsql = config.getClass().getDeclaredField("maxSqlCacheSize");
                fMaxsql.setAccessible(true);
                //最大空间
                fMaxsql.set(config, 150);

                Field fConnectionPool = SQLiteDatabase.class.getDeclaredField("mConnectionPoolLocked");
                fConnectionPool.setAccessible(true);

                Object connectionPool = fConnectionPool.get(db);

                Method mHandler = null;

                Method[] methods = connectionPool.getClass().getDeclaredMethods();
                // Matches on name alone and takes the first declared method called reconfigure,
                // whatever its parameters.
                for (Method m : methods) {
                    if (TextUtils.equals(m.getName(), "reconfigure")) {
                        mHandler = m;
                        break;
                    }
                }

                if (mHandler != null) {
                    mHandler.setAccessible(true);
                    mHandler.invoke(connectionPool, config);
                    if (Logger.isDebugEnabled()) {
                        Logger.info(tag, 2, "[DB]" + dbName + " LRU MAX SIZE = 150");
                    }
                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.error(tag, 2, "[DB]" + dbName + " not find reconfigure()");
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                if (Logger.isDebugEnabled()) {
                    Logger.error(tag, 2, "[DB]" + dbName + "  onOpen", e);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (Logger.isDebugEnabled()) {
                    Logger.error(tag, 2, "[DB]" + dbName + "  onOpen", e);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                if (Logger.isDebugEnabled()) {
                    Logger.error(tag, 2, "[DB]" + dbName + "  onOpen", e);
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                if (Logger.isDebugEnabled()) {
                    Logger.error(tag, 2, "[DB]" + dbName + "  onOpen", e);
                }
            }
        }

        /**
         * Replacing the base method, which throws on a downgrade, lets a file with a version above
         * 103 open with its tables unchanged.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 暂时没有作降级的处理
        }

        @Override
        public void close() {
            // Closes only the handles this helper's getters recorded that are still open, then
            // clears them; any exception here is swallowed.
            Logger.warn(tag, 1, "SQLiteOpenHelperImpl close");
            try {
                if (readableDb != null && readableDb.isOpen()) {
                    readableDb.close();
                    readableDb = null;
                }
                if (writableDb != null && writableDb.isOpen()) {
                    writableDb.close();
                    writableDb = null;
                }
            } catch (Exception e) {
            }
        }

        /**
         * Records the handle for close and turns off SQLiteDatabase's own locking; any failure is
         * printed and rethrown unchanged.
         */
        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            try {
                writableDb = super.getWritableDatabase();
                writableDb.setLockingEnabled(false);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
            return writableDb;
        }

        @Override
        public synchronized SQLiteDatabase getReadableDatabase() {
            // Records the handle for close; any failure is printed and rethrown unchanged.
            try {
                readableDb = super.getReadableDatabase();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
            return readableDb;
        }
    }

    /**
     * Builds every cursor for this database, so all getString and getBlob reads pass through
     * DbCipher.decrypt, including the sqlite_master queries in the migration.
     */
    private class CommonCursorFactory implements SQLiteDatabase.CursorFactory {

        @Override
        public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
            return new SQLiteCursor(db, masterQuery, editTable, query) {

                @Override
                public String getString(int columnIndex) {
                    String s = super.getString(columnIndex);
                    // A value that decrypt rejects with an exception is returned as stored, so
                    // columns holding plain text still read correctly.
                    try {
                        String s2 = DbCipher.decrypt(s);
                        return s2;
                    } catch (Exception e) {
                        return s;
                    }
                }

                @Override
                public byte[] getBlob(int columnIndex) {
                    // Unlike getString, this has no fallback: whatever DbCipher.decrypt returns or
                    // throws reaches the caller.
                    byte[] s = super.getBlob(columnIndex);
                    byte[] s2 = DbCipher.decrypt(s);
                    return s2;
                }
            };
        }
    }

    /**
     * Logs the corrupt file's path, then hands the database to Android's
     * DefaultDatabaseErrorHandler.
     */
    private class CommonCorruptionHandler implements DatabaseErrorHandler {
        private DefaultDatabaseErrorHandler defaultHandler = new DefaultDatabaseErrorHandler();

        @TargetApi(11)
        public CommonCorruptionHandler() {

        }

        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            try {
                if (Logger.isDebugEnabled()) {
                    Logger.info(tag, 2, "[SQLiteDatabaseCorruptException]Corruption reported by sqlite on database: " + dbObj.getPath());
                }
                defaultHandler.onCorruption(dbObj);
            } catch (StackOverflowError e) {
                // A StackOverflowError raised by the logging or by the first call leads to one
                // more call to the default handler.
                defaultHandler.onCorruption(dbObj);
            }
        }
    }
}
