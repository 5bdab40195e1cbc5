/*
 * Measures TCP echo latency to configured servers and to the most recently used server for the
 * current network, and stores a new recent server when a clearly faster one answers.
 * startSpeedTest builds the candidate list, then hands it to a background task that calls
 * probeServer on each entry, picks the fastest success and may rewrite RecentlyServerDatabase.
 * probeServer connects, sends the packet from buildEchoRequest and reads a length-prefixed reply,
 * filling the entry's latency fields and return code. The fields serverIp, serverPort and
 * startTime are set by startSpeedTest and later read by the background task and reportResult.
 */
package com.tencent.wns.score;

import com.tencent.base.os.BackgroundExecutor;
import com.tencent.base.os.network.DeviceNetwork;
import com.tencent.base.os.network.MobileNetwork;
import com.tencent.base.util.IpUtil;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.ServerAddress;
import com.tencent.wns.data.packet.EchoPacketBuilder;
import com.tencent.wns.jce.QMF_SERVICE.WnsReportTestIpInfo;
import com.tencent.wns.jce.QMF_SERVICE.WnsSpeedLatencyInfo;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.report.ReportBuilder;
import com.tencent.wns.report.ReportManager;
import com.tencent.wns.session.ProfileRecord;
import com.tencent.wns.session.RecentlyServerDatabase;
import com.tencent.wns.session.ServerProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IpSpeedTest  {

	/**
	 * Set by startSpeedTest; passed into every echo packet and into the report.
	 */
	private long startTime = 0L;

	/**
	 * In milliseconds; together with readTimeout it also sets the starting "best" time when the
	 * results are compared.
	 */
	private long connectTimeout = 30 * 1000L;

	private long readTimeout = 20 * 1000L;

	/**
	 * Upper bound on the total packet length declared in a reply header; larger replies are
	 * rejected with -1005.
	 */
	private long maxPacketSize = 10 * 1024 * 1024L;

	/**
	 * Bytes read before the reply is checked; the total packet length is an int at lengthOffset
	 * inside them.
	 */
	private int headerSize = 8;

	private int lengthOffset = 4;

	/**
	 * One counter covers both header and body reads, so this limits the reads for the whole reply.
	 */
	private int maxReadRetries = 3;

	private int echoSizeLimit = 100 * 1024;		
	
	private int requestSizeLimit = 100 * 1024;

	/**
	 * Stays empty unless a recent server profile is found; used to find that server's own time
	 * among the results.
	 */
	private String serverIp = "";
	private short serverPort = 80;

	/**
	 * Key for the current network in RecentlyServerDatabase: the Wi-Fi key, the mobile key or the
	 * literal "ethernet". Returns null for any other network, or when the key equals
	 * "00:00:00:00:00:00", so callers treat that case as having no key.
	 */
	private String getNetworkKey() {
		String key = null;
		if(DeviceNetwork.isWifi()) {
			key = DeviceNetwork.getWifiKey();
		} else if(DeviceNetwork.isMobile()) {
			key = MobileNetwork.getKey();
		} else if(DeviceNetwork.isEthernet()) {
			key = "ethernet";
		} else {
			WnsLog.info("ScoreTest", "Network(" + DeviceNetwork.getNetworkName() + ") is unkown,so donot save recently IP");
			return null;
		}
		
		return "00:00:00:00:00:00".equals(key)?null:key;
	}

	public void startSpeedTest(long startTime) {
		this.startTime = startTime;
		final ArrayList<WnsReportTestIpInfo> infos = new ArrayList<WnsReportTestIpInfo>();

		List<ServerAddress> serves = ConfigManager.getInstance().getServerConfig().getServers();
		// One flag per server type 0 to 3: only the first server of each type is tested, and types
		// of 4 or more are skipped.
		boolean[] arrayType = { false, false, false, false };

		for (Iterator<ServerAddress> iterator = serves.iterator(); iterator
				.hasNext();) {
			ServerAddress serverAddress = iterator.next();
			if (serverAddress.type >= arrayType.length || arrayType[serverAddress.type])
				continue;
			arrayType[serverAddress.type] = true;

			WnsReportTestIpInfo reportIp = new WnsReportTestIpInfo();
			reportIp.setRetCmd((short) 0);
			// The IP is kept as an int so it can be compared with the recent server's IP below.
			reportIp.setIp(IpUtil.bytesToInt(IpUtil.ipToBytes(serverAddress.getIp())));
			reportIp.setPort((short) serverAddress.getPort());
			reportIp.latencyInfo = new WnsSpeedLatencyInfo(0L, 0L, 0L, 0L);
			infos.add(reportIp);
		}

		final String keyP2pRecentlyServer = getNetworkKey();
		// Without a key the method returns before any probe runs, so nothing is reported.
		if (keyP2pRecentlyServer == null) {
			WnsLog.error("ScoreTest", "get RecentlyServerProfile key == null!!!");
			return;
		} else {
			WnsLog.info("ScoreTest", "get RecentlyServerProfile key = " + keyP2pRecentlyServer);
		}
		RecentlyServerDatabase recentlyServerDatabase = RecentlyServerDatabase.getInstance();
		ProfileRecord record = recentlyServerDatabase.getRecentServer(keyP2pRecentlyServer);
		ServerProfile recentlyServerProfile = null;
		if(record != null) {
			recentlyServerProfile = record.getRecentlyTcpServerProfile();
		}
		if (recentlyServerProfile != null) {
			serverIp = recentlyServerProfile.getServerIP();
			int ip = IpUtil.bytesToInt(IpUtil.ipToBytes(serverIp));
			serverPort = (short) recentlyServerProfile.getServerPort();
			// Avoids probing the recent server twice when it is already one of the configured
			// servers.
			boolean isExist = false;
			Iterator<WnsReportTestIpInfo> itr = infos.iterator();
			while (itr.hasNext()) {
				WnsReportTestIpInfo server = itr.next();
				if (server != null) {
					if(server.ip == ip){
						isExist = true;
					}
				}
			}
			if(!isExist){
				WnsReportTestIpInfo reportIp = new WnsReportTestIpInfo();
				reportIp.setRetCmd((short) 0);
				reportIp.setIp(ip);
				reportIp.setPort((short) serverPort);
				reportIp.latencyInfo = new WnsSpeedLatencyInfo(0L, 0L, 0L, 0L);
				infos.add(reportIp);
			}
		}

		// Probing blocks on network I/O, so it runs on the background executor and not on the
		// caller's thread.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				
				
				
				WnsLog.warn("ScoreTest", "ScoreTest begin size = " + infos.size());

				for (WnsReportTestIpInfo info : infos) {
					try {
						probeServer(info, buildEchoRequest()); //没用这个返回值
					} catch (Exception e) {
						WnsLog.warn("ScoreTest", "speed test fail");
					}
				}

				String beginIp = serverIp;
				short port = serverPort;
				// Starts at 30000 + 20000 = 50000 ms, so any successful probe that took less
				// becomes the best candidate.
				long min = connectTimeout + readTimeout;
				long localIpTimeCost = 0L;

				boolean bChanged = false;

				String ipTestResult = "scrore test result : ";

				int i = 0;
				for (WnsReportTestIpInfo info : infos) {
					i++;
					// Each entry's cost is logged even when it failed; the retCmd check below
					// keeps failures out of the comparison.
					long timeCost = info.getLatencyInfo().getConect()
							+ info.getLatencyInfo().getUpstream()
							+ info.getLatencyInfo().getDownstram();
					ipTestResult += "NO."
							+ i
							+ ": ip = "
							+ IpUtil.intToIp(info.ip)
							+ ",port = "
							+ info.port
							+ ",timecost = "
							+ timeCost
							+ "ms" + ";";
					if (info.getRetCmd() != 1)
						continue;

					if (timeCost < min) {
						min = timeCost;
						beginIp = IpUtil.intToIp(info.ip);
						port = info.port;
					}

					if (serverIp.equals(IpUtil.intToIp(info.ip))) {
						localIpTimeCost = timeCost;
					}
				}

				// Example: the recent server took 350 ms and the best took 200 ms, a difference of
				// 150, which is more than 100, so the best server is stored. If the recent server
				// failed, localIpTimeCost stays 0 and the difference is not positive, so nothing
				// changes.
				if (localIpTimeCost - min > 100L) {
					bChanged = true;
					String key = getNetworkKey();
					if (key == null) {
						WnsLog.error("ScoreTest", "save RecentlyServerProfile key == null!!!");
						return;
					} else {
						WnsLog.info("ScoreTest", "save RecentlyServerProfile key = "
								+ key);
					}
					RecentlyServerDatabase recentlyServerDatabase = RecentlyServerDatabase
							.getInstance();
					ProfileRecord record = recentlyServerDatabase.getRecentServer(key);
					if(record != null) {
						ServerProfile recentServerProfile = record.getRecentlyTcpServerProfile();
						if (recentServerProfile != null) {
							recentServerProfile.setServerIP(beginIp);
							recentServerProfile.setmServerPort(port);
							recentServerProfile.setServerType(8);
							record.setRecentlyTcpServerProfile(recentServerProfile);
							recentlyServerDatabase.putRecentServer(key, record);
						} else {
							// Reset so the report says nothing was changed when there was no
							// profile to update.
							bChanged = false;
						}
					} else {
						bChanged = false;
					}
				}

				reportResult(bChanged, ipTestResult);
				WnsLog.warn("ScoreTest", "ScoreTest end and report " + ipTestResult);
			}
		});
	}

	/**
	 * Returns true only when a full reply was read, with retCmd 1. Failures set retCmd to -1007
	 * for an unknown host, -1003 for a timeout or connect error, -1001 for a write error, -1002
	 * for a read error, a bad header or out of memory, -1005 for an oversized reply, and 0
	 * otherwise. The latency fields get connect, upstream, time to the latest header read (accepy)
	 * and full download time.
	 */
	private boolean probeServer(WnsReportTestIpInfo serverInfo, byte[] requestBody) {

		ProbeConstants.ProbeStage stage = ProbeConstants.ProbeStage.UNKNOW;

		Socket socket = new Socket();
		// A null request closes the socket and returns without changing retCmd.
		if (requestBody == null)
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				WnsLog.info("ScoreTest", "close socket fail",
						e);
				return false;
			}
			return false;
		}

		try
		{

			
			String ip = IpUtil.bytesToIp(IpUtil.intToBytes(serverInfo.ip));

			WnsLog.info("ScoreTest", "score test IP = " + ip + " port = "
					+ serverInfo.port);
			long connStart = System.currentTimeMillis();
			InetSocketAddress sockaddr;
			// An IP of 0 means the entry is reached by resolving its domain name instead.
			if (serverInfo.ip != 0){
				if (isIpv4Address(ip)){
					sockaddr = new InetSocketAddress(InetAddress.getByAddress(IpUtil.intToBytes(serverInfo.ip)), serverInfo.port);
				}
				else{
					// Not a dotted IPv4 string: returns without setting retCmd, and finally closes
					// the socket.
					return false;

				}

			} else{
				sockaddr = new InetSocketAddress(InetAddress.getByName(serverInfo.domain) , serverInfo.port);
			}

			stage = ProbeConstants.ProbeStage.CONNECT;
			socket.connect(sockaddr, (int) connectTimeout);
			
			serverInfo.latencyInfo.conect = System.currentTimeMillis()
					- connStart;
			socket.setSoTimeout((int) readTimeout);

			OutputStream out = socket.getOutputStream();
			stage = ProbeConstants.ProbeStage.WRITE;
			long upStart = System.currentTimeMillis();
			out.write(requestBody);
			out.flush();
			serverInfo.latencyInfo.upstream = System.currentTimeMillis()
					- upStart;
			int readTotalLen = 0;
			byte[] readHeaderBytes = new byte[headerSize];
			InputStream input = socket.getInputStream();
			int headerReadedLen;
			int retries = 0;
			long downStart = System.currentTimeMillis();
			// The header may arrive in pieces; for example, 3 bytes and then 5 bytes take two
			// reads before the loop ends at 8.
			do {
				stage = ProbeConstants.ProbeStage.READ;
				headerReadedLen = input.read(readHeaderBytes, readTotalLen,
						headerSize - readTotalLen);
				serverInfo.latencyInfo.accepy = System.currentTimeMillis()
						- downStart;
				if ((headerReadedLen < 0) || (retries > maxReadRetries)) {
					WnsLog.error("ScoreTest",
							"handleRead read package length = " + headerReadedLen);
					serverInfo.setRetCmd((short) -1002);
					return false;
				}

				retries++;

				readTotalLen += headerReadedLen;
			} while (readTotalLen < headerSize);

			if (!isValidResponse(readHeaderBytes)) {
				serverInfo.setRetCmd((short) -1002);
				return false;
			}

			// This length counts the header too: the 8 header bytes are copied to the front of
			// payload and reading resumes at offset 8. For example, a declared 1008 leaves 1000
			// bytes to read.
			int payloadSize = IpUtil.readInt(readHeaderBytes, lengthOffset);
			if (payloadSize > maxPacketSize){
				serverInfo.setRetCmd((short) -1005);
				return false;
			}
			byte[] payload = new byte[payloadSize];
			System.arraycopy(readHeaderBytes, 0, payload, 0, readTotalLen);

			while (true)
			{
				headerReadedLen = input.read(payload, readTotalLen, payloadSize
						- readTotalLen);
				if ((headerReadedLen < 0) || (retries > maxReadRetries)) {
					WnsLog.error("ScoreTest",
							"handleRead read package length = " + headerReadedLen);
					serverInfo.setRetCmd((short) -1002);
					return false;
				}

				retries++;

				readTotalLen += headerReadedLen;
				// The retries counter goes on from the header loop, so header and body together
				// get a limited number of reads.
				if (readTotalLen >= payloadSize)
				{
					break;
				}
			}

			serverInfo.latencyInfo.downstram = System.currentTimeMillis()
					- downStart;
			serverInfo.setRetCmd((short) 1);
			socket.close();
			
			return true;
		}
		catch (UnknownHostException e)
		{
			serverInfo.setRetCmd((short) -1007);
			WnsLog.info("ScoreTest",
					"IP:" + IpUtil.bytesToIp(IpUtil.intToBytes(serverInfo.ip))
							+ " port = " + serverInfo.port, e);
		}
		catch (SocketTimeoutException e)
		{
			serverInfo.setRetCmd((short) -1003);
			WnsLog.info("ScoreTest",
					"IP:" + IpUtil.bytesToIp(IpUtil.intToBytes(serverInfo.ip))
							+ " port = " + serverInfo.port, e);
		}
		catch (SocketException e)
		{
			setFailureCmd(serverInfo, stage);
			WnsLog.info("ScoreTest",
					"IP:" + IpUtil.bytesToIp(IpUtil.intToBytes(serverInfo.ip))
							+ " port = " + serverInfo.port, e);
		}
		catch (IOException e)
		{
			setFailureCmd(serverInfo, stage);
			WnsLog.info("ScoreTest",
					"IP:" + IpUtil.bytesToIp(IpUtil.intToBytes(serverInfo.ip))
							+ " port = " + serverInfo.port, e);
		}
		catch (Exception e)
		{
			serverInfo.setRetCmd((short) 0);
			WnsLog.info("ScoreTest",
					"IP:" + IpUtil.bytesToIp(IpUtil.intToBytes(serverInfo.ip))
							+ " port = " + serverInfo.port, e);
		}
		catch (OutOfMemoryError e)
		{
			serverInfo.setRetCmd((short) -1002);
			WnsLog.info("ScoreTest",
					"IP:" + IpUtil.bytesToIp(IpUtil.intToBytes(serverInfo.ip))
							+ " port = " + serverInfo.port, e);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				WnsLog.info("ScoreTest", "close socket fail",
						e);
			}
		}

		return false;
	}

	private byte[] buildEchoRequest()
	{
		// Echo size comes from the IPScoreEchoRequestSize setting, 1000 by default.
		int echoSize = (int) ConfigManager.getInstance().getSettings().getLong("IPScoreEchoRequestSize", 1000L);

		EchoPacketBuilder echoBuilder = new EchoPacketBuilder(startTime, echoSize);
		return echoBuilder.build(0L, true);

	}
	
	/**
	 * String.matches must match the whole string: four dot-separated octets from 0 to 255, with
	 * leading zeros such as "001" allowed.
	 */
	public boolean isIpv4Address(String ipAddress) {
	String regex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)"; 
	    if(ipAddress.matches(regex)) {
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * Takes the first four header bytes as chars in the default charset and uppercases them, so
	 * "WNS" or "wns" followed by a zero char both pass.
	 */
	private boolean isValidResponse(byte[] content) {
		if (content == null) {
			return false;
		}
		String magic = new String(content).substring(0, 4);
		magic = magic.toUpperCase();
		return (content != null) && (magic.charAt(0) == 'W') && (magic.charAt(1) == 'N')
				&& (magic.charAt(2) == 'S') && (magic.charAt(3) == 0);
	}

	/**
	 * Maps the stage reached before a socket or I/O error to a return code; UNKNOW gives 0.
	 */
	private void setFailureCmd(WnsReportTestIpInfo info, ProbeConstants.ProbeStage stage) {
		switch (stage) {
		case CONNECT:
			info.setRetCmd((short) -1003);
			break;
		case WRITE:
			info.setRetCmd((short) -1001);
			break;
		case READ:
			info.setRetCmd((short) -1002);
			break;
		default:
			info.setRetCmd((short) 0);
			break;
		}
	}

	private void reportResult(boolean success, String reportResult) {
		// 571 marks that a new recent server was stored; 0 otherwise.
		int resultCode = success ? 571 : 0;
		ReportBuilder builder = ReportManager.getInstance().createReport();
		builder.put(10, "wns.internal.iptest");
		builder.put(15, serverIp);
		builder.put(16, serverPort);
		builder.put(9, startTime);
		builder.put(11, resultCode);
		builder.put(17, reportResult);
		// The report is added, then flushed and uploaded at once, not left for a later batch.
		ReportManager.getInstance().addReport(builder);
		ReportManager.getInstance().flush();
		ReportManager.getInstance().upload();
	}
}
