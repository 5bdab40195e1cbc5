/*
 * Holds request counters for one server IP as public mutable fields, serialized inside
 * ServerScoreEntry. The fixed serialVersionUID must stay unchanged for stored cache files to
 * deserialize, and toString feeds the cache's log lines.
 */
package com.tencent.wns.score;

import java.io.Serializable;

public class ServerStat implements Serializable {
	private static final long serialVersionUID = 4737358783181803278L;
	
	public String mServerIP;
	public long mTotalRequestNum = 0;
	public long mTotalSlowRequestNum = 0;
	public long mRecentlyRequestNum = 0;
	public long mRecentlySlowRequestNum = 0;

	@Override
	public String toString(){
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("mServerIP = [");
		sBuilder.append(mServerIP);
		sBuilder.append(",mTotalRequestNum = ");
		sBuilder.append(mTotalRequestNum);
		sBuilder.append(",mTotalSlowRequestNum = ");
		sBuilder.append(mTotalSlowRequestNum);
		sBuilder.append(",mRecentlyRequestNum = ");
		sBuilder.append(mRecentlyRequestNum);
		sBuilder.append(",mRecentlySlowRequestNum = ");
		sBuilder.append(mRecentlySlowRequestNum);
		sBuilder.append("]");
		return sBuilder.toString();
	}
}
