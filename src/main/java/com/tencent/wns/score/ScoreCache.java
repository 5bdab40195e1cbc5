/*
 * Keeps a map from string keys to ServerScoreEntry objects in memory and mirrors it to an
 * app-private file through Java serialization. The constructor reads the file once. Each
 * updateEntry or putEntry call stamps the entry with the current time, stores it and rewrites the
 * whole file. Entries older than EXPIRE_TIME are pruned just before each write, so pruning never
 * happens on reads. Without an application context, nothing is read from or written to disk.
 */
package com.tencent.wns.score;

import android.content.Context;

import com.tencent.base.AppContext;
import com.tencent.wns.log.WnsLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ScoreCache
{
	/**
	 * Both save and load use this name, so a saved map is read back only while they agree.
	 */
	private String fileName = "scoremap";
	
	/**
	 * Stays empty unless load reads a non-null map from the file.
	 */
	private HashMap<String, ServerScoreEntry> scoreMap = new HashMap<String, ServerScoreEntry>();

	public ScoreCache()
	{
		load();
	}

	/**
	 * Returns the stored object, not a copy, so changes to it reach the file only at the next
	 * save.
	 */
	public ServerScoreEntry getEntry(String key)
	{
		return scoreMap.get(key);
	}
	
	/**
	 * Merges one server's stats into the entry for key, creating an empty entry when none exists,
	 * then re-stamps it and persists the map.
	 */
	public void updateEntry(String key, ServerStat serverStat)
	{
		ServerScoreEntry entry = getEntry(key);
		if(entry == null){
			entry = new ServerScoreEntry();
		}
		
		entry.replace(serverStat);
		//刷新数据保存时间
		entry.setTimeStamp(System.currentTimeMillis());
		scoreMap.put(key, entry);
		save();
	}

	/**
	 * Replaces any entry for key with this one; a null entry is ignored and nothing is saved.
	 */
	public void putEntry(String key, ServerScoreEntry entry)
	{
		if (entry == null)
		{
			return;
		}

		entry.setTimeStamp(System.currentTimeMillis());
		scoreMap.put(key, entry);
		save();
	}

	private boolean save()
	{
		WnsLog.info("ScoreServerDataBase", "saveHashMap");
		removeExpired();
		ObjectOutputStream oos = null;

		Context context = AppContext.getApplicationContext();
		if (context == null)
		{
			WnsLog.error("ScoreServerDataBase", "saveHashMap() Global.getApplicationContext() == null");
			return false;
		}
		try
		{
			// MODE_PRIVATE truncates the file, so each save replaces the previous contents instead
			// of appending.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(new BufferedOutputStream(fos));
			oos.writeObject(scoreMap);
			afterPersist();
		}
		catch (Exception e)
		{
			WnsLog.info("ScoreServerDataBase", "writeObject Exception", e);
		}

		// Closing flushes the buffered bytes to the file.
		if (oos != null)
		{
			try
			{
				oos.close();
			}
			catch (Exception e)
			{
				WnsLog.info("ScoreServerDataBase", "closeObject Exception", e);
			}
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean load()
	{
		WnsLog.info("ScoreServerDataBase", "loadHashMap");
		Context context = AppContext.getApplicationContext();
		if (context == null)
		{
			WnsLog.error("ScoreServerDataBase", "loadHashMap() Global.getApplicationContext() == null");
			return false;
		}

		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ObjectInputStream ois = null;

		try
		{
			fis = context.openFileInput(fileName);
			bis = new BufferedInputStream(fis, 1024 * 8);
			ois = new ObjectInputStream(bis);
			// The cast is unchecked: it confirms only that a HashMap was read, not its key and
			// value types.
			scoreMap = (HashMap<String, ServerScoreEntry>) ois.readObject();
			if (scoreMap == null)
			{
				scoreMap = new HashMap<String, ServerScoreEntry>();
				if (ois != null)
				{
					try
					{
						ois.close();
					}
					catch (Exception innerE)
					{
						WnsLog.info("ScoreServerDataBase", "closeObject Exception", innerE);
					}
				}
				return false;
			}
			afterPersist();
		}
		catch (FileNotFoundException e)
		{
			WnsLog.info("ScoreServerDataBase", "loadHashMap() FileNotFoundException", e);
			return false;
		}
		catch (Exception e)
		{
			WnsLog.info("ScoreServerDataBase", "loadHashMap() readObject Exception", e);
			// A corrupt file is deleted so later loads do not fail on the same bytes.
			context.deleteFile(fileName);
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (Exception innerE)
				{
					WnsLog.info("ScoreServerDataBase", "closeObject Exception", innerE);
				}
			}
			return false;
		}

		try
		{
			if (ois != null)
				ois.close();
		}
		catch (Exception e)
		{
			WnsLog.info("ScoreServerDataBase", "closeObject Exception", e);
		}
		return true;
	}

	/**
	 * The 1000L forces long arithmetic, because the product, 7,776,000,000 ms (90 days), exceeds
	 * the int range.
	 */
	private static final long EXPIRE_TIME = 1000L * 60 * 60 * 24 * 30 * 3;

	/**
	 * 删除过期数据
	 */
	private void removeExpired()
	{
		// Keys are gathered first and removed afterwards, because removing from the map while
		// iterating its key set would throw ConcurrentModificationException.
		ArrayList<String> keys = new ArrayList<String>();
		for (String key : scoreMap.keySet())
		{
			ServerScoreEntry entry = scoreMap.get(key);
			// Null values are skipped and never expire. An entry stamped 91 days ago is removed,
			// but one exactly 90 days old is kept, since the test is strictly greater.
			if (entry != null)
			{
				// 判断数据是否过期
				if (System.currentTimeMillis() - entry.getTimeStamp() > EXPIRE_TIME)
				{
					keys.add(key);
				}
			}
		}
		for (String key : keys)
		{
			ServerScoreEntry entry = scoreMap.remove(key);
			StringBuilder sBuilder = new StringBuilder();
			sBuilder.append("removeExpireData key = ");
			sBuilder.append(key);
			sBuilder.append(",value = ");
			sBuilder.append(entry);
			WnsLog.info("ScoreServerDataBase",sBuilder.toString());
		}
		keys.clear();
	}

	private void afterPersist(){
	}
}
