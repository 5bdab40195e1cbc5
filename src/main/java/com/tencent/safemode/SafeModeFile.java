/*
 * Holds a string-keyed map of values in memory and stores the whole map at a file path with Java
 * object serialization. Built with a path, it loads at once, and any failure leaves it with an
 * empty map. Built without a path, it starts empty and save writes nothing. Getters convert
 * through toString, so a value stored as one type can be read as another, for example putInt(k, 5)
 * and then getString(k, "") gives "5". Changes stay in memory until save rewrites the file.
 */
package com.tencent.safemode;

import android.text.TextUtils;

import com.tencent.base.util.FileUtils;
import com.tencent.base.util.MapFactory;
import com.tencent.base.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

public class SafeModeFile {
    /**
     * This is null only while load runs, because load's finally block always leaves a map in
     * place.
     */
    private Map<String, Object> map;
    private String path;

    public SafeModeFile() {
        map = MapFactory.newMap();
    }

    public SafeModeFile(String path) {
        this.path = path;
        // This constructor depends on load to create the map, since the field has no initializer.
        load();
    }

    private void load() {
        try {
            loadFromFile();
        } catch (Exception e) {
            // Any failure here, such as an I/O error, an unknown class or a non-Map object, is
            // logged and not thrown, and the finally block then supplies an empty map.
            SafeModeLog.log(16, "SafeModeMapFile", "load file failed , path=" + path, e);
        } finally {
            if (map == null) {
                map = MapFactory.newMap();
            }
        }
    }

    public String getString(String key, String defValue) {
        Object object = map.get(key);
        // A missing key and a key stored with a null value both return defValue.
        return object != null ? object.toString() : defValue;
    }

    public SafeModeFile putString(String key, String value) {
        map.put(key, value);
        return this;
    }

    public long getLong(String key, long defValue) {
        long rlt = defValue;
        Object object = map.get(key);
        if (object != null) {
            try {
                // Text that does not parse falls back to defValue silently, for example a stored
                // "12abc".
                rlt = Long.parseLong(object.toString());
            } catch (NumberFormatException e) {
            }
        }
        return rlt;
    }

    public SafeModeFile putLong(String key, long value) {
        map.put(key, value);
        return this;
    }

    public SafeModeFile putBoolean(String key, boolean value) {
        map.put(key, value);
        return this;
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean rlt = defValue;
        Object object = map.get(key);
        if (object != null) {
            // parseBoolean is true only for "true", ignoring case, so any other stored text gives
            // false rather than defValue, for example "yes".
            rlt = Boolean.parseBoolean(object.toString());
        }
        return rlt;
    }

    public int getInt(String key, int defValue) {
        int rlt = defValue;
        Object object = map.get(key);
        if (object != null) {
            try {
                // A stored long that does not fit in an int also falls back to defValue, for
                // example 3000000000.
                rlt = Integer.parseInt(object.toString());
            } catch (NumberFormatException e) {
            }
        }
        return rlt;
    }

    public SafeModeFile putInt(String key, int value) {
        map.put(key, value);
        return this;
    }

    public SafeModeFile clear() {
        // This clears memory only, so callers chain save, as in tagFile.clear().save().
        map.clear();
        return this;
    }

    /**
     * Write errors are logged and swallowed, so callers cannot tell whether the data was written.
     */
    public void save() {
        try {
            saveToFile();
        } catch (Exception e) {
            SafeModeLog.log(16, "SafeModeMapFile", "save file failed , path=" + path, e);
        } 
    }

    /**
     * Locks this instance. A missing, empty-path or unreadable file returns without an error and
     * leaves the map null for load to fill.
     */
    private synchronized void loadFromFile() throws IOException, ClassNotFoundException {
        if (TextUtils.isEmpty(path)) {
            SafeModeLog.log(16, "SafeModeMapFile", "load file failed, path is null , path=" + path, null);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            SafeModeLog.log(2, "SafeModeMapFile", "load file failed, file is not exist , path=" + path, 
            null);
            return;
        }
        if (!file.canRead()) {
            SafeModeLog.log(2, "SafeModeMapFile", "load file failed, file is not readable , path=" + path, 
            null);
            return;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            // The unchecked cast keeps whatever Map type was serialized.
            map = (Map) ois.readObject();
        } catch (StreamCorruptedException e) {
            map = MapFactory.newMap();
            map.put("persist-type", "bundle");
            // close before deleting the corrupted file
            StreamUtils.closeQuietly(ois);
            // Setting the stream to null leaves nothing for the finally block to close a second
            // time.
            ois = null;
            FileUtils.delete(file);
        } finally {
            StreamUtils.closeQuietly(ois);
        }
        // This success line is also logged after recovery from a corrupted file.
        SafeModeLog.log(4, "SafeModeMapFile", "load file succ , path=" + path, null);
    }

    private synchronized void saveToFile() throws IOException {
        if (path == null) {
            SafeModeLog.log(16, "SafeModeMapFile", "save file failed, path is null , path=" + path, null);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            SafeModeLog.log(2, "SafeModeMapFile", "  file is not exist create one , path=" + path, null);
            // createNewFile throws IOException when the parent directory is missing, and save then
            // logs the error.
            file.createNewFile();
        }
        if (!file.canWrite()) {
            SafeModeLog.log(2, "SafeModeMapFile", "save file failed, file is not writeable , path=" + path, 
            null);
            return;
        }
        ObjectOutputStream oos = null;
        try {
            // FileOutputStream truncates the file, so the whole map is rewritten on each save, and
            // every stored value must be Serializable.
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(map);
        } finally {
            StreamUtils.closeQuietly(oos);
        }
        SafeModeLog.log(4, "SafeModeMapFile", "save file succ , path=" + path, null);

    }

    public boolean isEmpty() {
        // A null map also counts as empty.
        return map == null ? true : map.isEmpty();
    }
}
