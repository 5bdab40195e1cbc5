/*
 * Groups per-server stats under one cache entry, along with the time it was last stored, which
 * ScoreCache uses for expiry. replace merges a ServerStat into the list by server IP, and
 * getServerList returns the live list.
 */
package com.tencent.wns.score;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ServerScoreEntry implements Serializable
{
	private static final long serialVersionUID = 493744146932933756L;
	
	private LinkedList<ServerStat> serverList = new LinkedList<ServerStat>();
	private long mTimeStamp = 0;

	public ServerScoreEntry()
	{
	
	}
	
	public void setTimeStamp(long stamp){
		mTimeStamp = stamp;
	}
	
	public long getTimeStamp(){
		return mTimeStamp;
	}
	
	/**
	 * Copies the four counters into every listed stat with the same IP and leaves those objects in
	 * place. serverStat itself is appended only when none matches, so a stat with a null IP is
	 * always appended.
	 */
	public void replace(ServerStat serverStat){
		if(serverStat == null){
			return;
		}
		if(serverList == null){
			serverList = new LinkedList<ServerStat>();
			serverList.add(serverStat);
			return;
		}
		
		boolean replace = false;
		for(ServerStat item : serverList){
			if(item == null
					|| item.mServerIP == null){
				continue;
			}
			if(item.mServerIP.equals(serverStat.mServerIP)){
				replace = true;
				item.mRecentlyRequestNum = serverStat.mRecentlyRequestNum;
				item.mRecentlySlowRequestNum = serverStat.mRecentlySlowRequestNum;
				item.mTotalRequestNum = serverStat.mTotalRequestNum;
				item.mTotalSlowRequestNum = serverStat.mTotalSlowRequestNum;
			}
		}
		if(replace == false){
			serverList.add(serverStat);
		}
	}
	
	public List<ServerStat> getServerList(){
		return serverList;
	}

	@Override
	public String toString(){
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("serverList = [");
		sBuilder.append(serverList);
		sBuilder.append("]");
		sBuilder.append(",timeStamp = ");
		sBuilder.append(mTimeStamp);
		return sBuilder.toString();
	}
}
