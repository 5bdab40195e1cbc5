/*
 * Keeps a map from network key to ProfileRecord in memory and mirrors it in a serialized file in
 * the app's private storage. The map is read once when the singleton is created. Each put then
 * writes the whole map back after dropping records older than 90 days.
 */
package com.tencent.wns.session;

import android.content.Context;

import com.tencent.base.Global;
import com.tencent.base.util.ObjectFileUtils;
import com.tencent.base.util.Singleton;
import com.tencent.wns.log.WnsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RecentlyServerDatabase {

    /**
     * Created lazily on the first getInstance call.
     */
    private static final Singleton<RecentlyServerDatabase> instanceHolder = new Singleton<RecentlyServerDatabase>() {

        @Override
        protected RecentlyServerDatabase create() {
            return new RecentlyServerDatabase();
        }

    };
    /**
     * File name under the app's files directory, used for both reading and writing.
     */
    private String databaseName = "ipmap";
    private HashMap<String, ProfileRecord> recentlyServerProfileMap = null;

    private RecentlyServerDatabase() {
        recentlyServerProfileMap = new HashMap<String, ProfileRecord>();
        loadFromFile();
    }

    public static RecentlyServerDatabase getInstance() {
        return instanceHolder.get();
    }

    /**
     * Returns null for an unknown key.
     */
    public ProfileRecord get(String key) {
        return recentlyServerProfileMap.get(key);
    }

    /**
     * Every put rewrites the file, which is also when expired records leave the in-memory map.
     */
    public void put(String key, ProfileRecord profileRecord) {
        recentlyServerProfileMap.put(key, profileRecord);
        saveToFile();
    }

    /**
     * Expiry runs before the context check, so it trims the map even when nothing is written.
     * Returns false only when there is no application context.
     */
    private boolean saveToFile() {

        WnsLog.info("RecentlyServerDataBase", "saveHashMap");
        removeExpired();

        Context context = Global.getApplicationContext();
        if (context == null) {
            WnsLog.error("RecentlyServerDataBase", "saveHashMap() Global.getApplicationContext() == null");
            return false;
        }
        ObjectFileUtils.writeObject(context.getFileStreamPath(databaseName),
                recentlyServerProfileMap);
        dumpRecords();
        return true;
    }

    /**
     * Replaces the map with the file contents, and a null read leaves a new empty map. When the
     * read throws, the assignment never happens, so the map stays the constructor's empty one and
     * the file is deleted.
     */
    private boolean loadFromFile() {

        WnsLog.info("RecentlyServerDataBase", "loadHashMap");
        Context context = Global.getApplicationContext();
        if (context == null) {
            WnsLog.error("RecentlyServerDataBase", "loadHashMap() Global.getApplicationContext() == null");
            return false;
        }
        try {
            recentlyServerProfileMap = (HashMap<String, ProfileRecord>) ObjectFileUtils
                    .readObject(new File(context.getFilesDir(), databaseName));

            if (recentlyServerProfileMap == null) {
                recentlyServerProfileMap = new HashMap<String, ProfileRecord>();
                return false;
            }

            dumpRecords();

        } catch (Exception e) {
            WnsLog.info("RecentlyServerDataBase", "loadHashMap() readObject Exception", e);
            context.deleteFile(databaseName);
            return false;
        }
        return true;
    }

    /**
     * Collects stale keys first and removes them afterwards, since removing during keySet
     * iteration would throw. The limit of 90 days is 7,776,000,000 ms, computed in long.
     */
    private void removeExpired() {
        try {
            ArrayList<String> removeList = new ArrayList<String>();
            for (String key : recentlyServerProfileMap.keySet()) {
                ProfileRecord ri = recentlyServerProfileMap.get(key);
                if (ri == null) {
                    continue;
                }

                // 超过90天的记录视为过期
                if (System.currentTimeMillis() - ri.getTimeStamp() > 90 * 24 * 60 * 60 * 1000L) {
                    removeList.add(key);
                }
            }

            for (String key : removeList) {
                WnsLog.info("RecentlyServerDataBase", "removeExpireData key = " + key +
                        ",value = " + recentlyServerProfileMap.remove(key));
            }
            removeList.clear();
        } catch (ClassCastException e) {
            WnsLog.debug("RecentlyServerDataBase", "", e);
        }
    }

    private void dumpRecords() {
        for (String key : recentlyServerProfileMap.keySet()) {
            ProfileRecord ri = recentlyServerProfileMap.get(key);
            if (ri == null) {
                continue;
            }
            WnsLog.info("RecentlyServerDataBase", "mRecentlyServerProfileMap key = " + key +
                    ",value = " + ri);
        }
    }
}
