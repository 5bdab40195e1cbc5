/*
 * Writes one serializable object to a file named from the app's files directory and the given
 * name, and reads it back, using Java object streams. Failures are logged and swallowed, so load
 * then returns null.
 */
package com.tencent.wns.util;

import android.content.Context;

import com.tencent.base.debug.BaseLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectStorage {

	/**
	 * 存储一个对象到文件
	 */
	public static <T extends Serializable> void save(Context context, T r, String fileName) {
		File fileDir = context.getFilesDir();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileDir.getAbsolutePath() + fileName));
			out.writeObject(r);
			out.close();
		} catch (Throwable e) {
			BaseLog.error("ObjectStorageUtil", "saveInfoToFile " + fileName, e);
		}
	}

	/**
	 * 读取对象文件
	 */
	public static <T extends Serializable> T load(Context context, String fileName) {
		// The cast is unchecked, so a stored object of another type fails at the caller's
		// assignment, not here.
		T r = null;
		try {
			File fileDir = context.getFilesDir();
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fileDir.getAbsolutePath() + fileName));
			r = (T) ois.readObject();
			ois.close();
		} catch (Exception e) {
			BaseLog.error("ObjectStorageUtil", "readInfoFromFile " + fileName, e);
		}
		return r;
	}
}
