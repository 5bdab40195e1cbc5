/*
 * Runs one client session to a server over a TCP or HTTP connection, chosen by the profile
 * protocol (1 or 2). Requests are queued in a PacketCodec and handed to the connection as posted
 * messages, which come back through notifyResult to connect, encode and send, check heartbeat
 * timeouts, or disconnect. Once connected, a handshake is sent; its reply moves the session from
 * connecting (1) to connected (2) and may record a redirect address. Received bytes pass through a
 * PacketReader to the codec. Errors and timeouts update the same state field and readTimeoutCount
 * and are reported to SessionManager.
 */
package com.tencent.wns.session;

import com.tencent.base.AppContext;
import com.tencent.base.os.info.Carrier;
import com.tencent.base.os.info.DeviceNetwork;
import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.config.DnsConfig;
import com.tencent.wns.config.Operator;
import com.tencent.wns.config.ServerAddress;
import com.tencent.wns.data.protocol.HandShakeRequest;
import com.tencent.wns.data.protocol.PacketCodec;
import com.tencent.wns.data.protocol.Request;
import com.tencent.wns.data.protocol.RequestCallback;
import com.tencent.wns.data.protocol.SessionCallback;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.jce.QMF_SERVICE.WnsCmdHandShakeRsp;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.network.Connection;
import com.tencent.wns.network.ConnectionListener;
import com.tencent.wns.network.DomainManager;
import com.tencent.wns.network.HttpConnection;
import com.tencent.wns.network.TcpConnection;
import com.tencent.wns.report.ReportBuilder;
import com.tencent.wns.report.ReportManager;
import com.tencent.wns.service.ProcessState;
import com.tencent.wns.service.WakeLockManager;
import com.tencent.wns.trace.TraceLog;
import com.tencent.wns.util.JceDecoder;
import com.tencent.wns.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class Session2 implements ServerCallback, ConnectionListener {
	/**
	 * Stays null until open; it is replaced when the protocol changes and set to null by close,
	 * after which postMessage and handleRequest return false.
	 */
	private Connection connection = null;
	private ServerProfile serverProfile = null;
	/**
	 * Set only when a handshake reply names a redirect address whose IP differs from the current
	 * server IP.
	 */
	private ServerProfile redirectProfile = null;
	/**
	 * open forces this to false for server types 7, 8 and 9, whatever the caller passed.
	 */
	private boolean useSecure = true;
	private PacketCodec codec = null;
	private PacketReader reader = null;
	private long uin = 0;
	private boolean authorized;
	/**
	 * Counts read timeouts since data last arrived: any verified data resets it to 0, and timeouts
	 * add to it until checkReadTimeout reaches the configured threshold.
	 */
	private int readTimeoutCount = 0;
	private long lastRequestTime;
	/**
	 * Used by the PacketReader; every incoming chunk or packet clears the timeout count before the
	 * codec decodes it, so received traffic postpones a forced reconnect.
	 */
	private ByteVerifier receiveCallback = new ByteVerifier() {

		@Override
		public boolean verifyData(byte[] data) {
			readTimeoutCount = 0;
			return codec.decode(data);
		}

		@Override
		public boolean verifyPacket(boolean isHeader, boolean isRange, int size, byte[] data) {
			readTimeoutCount = 0;
			return codec.decode(isHeader, isRange, size, data);
		}

		@Override
		public boolean checkFlag(int flag) {
			// A flag check from the reader is handled as a timeout with reason 530, which makes
			// the codec reject that sequence number.
			return onTimeout(flag, 530);
		}

	};
	/**
	 * Handed to the codec so that it can ask about send completion, queue requests through this
	 * session and report errors back.
	 */
	private SessionCallback sessionCallback = new SessionCallback() {
		@Override
		public boolean isSendDone(int tcpseq) {
			if (connection != null)
				return connection.isSendDone(tcpseq);
			return false;
		}

		@Override
		public boolean handleRequest(Request request) {
			return Session2.this.handleRequest(request);
		}

		@Override
		public int getSessionNo() {
			return Session2.this.sessionNo;
		}

		@Override
		public void onSessionError(int errCode) {
			// Code 621 forces a reset only after the session has become ready once and the
			// EnableResetOverload config is 1 (the default when unset); any other code is handled
			// as an ordinary error.
			if (errCode == 621) {
				TraceLog.debug(TAG, "[Session No:" + Session2.this.sessionNo + "]: " + "onResetSessionCallback，errCode:" + errCode
						+ " canResetByOverload:" + Session2.this.canResetByOverload);
				if (canResetByOverload) {
					int enable = (int) ConfigManager.getInstance().getConfig().getLong("EnableResetOverload", 1);
					if (enable == 1) {
						Session2.this.forceReset(errCode);
					} else {
						TraceLog.warn(TAG, "ignore to trigger reset when overload");
					}
				}
			} else {
				Session2.this.onError(errCode);
			}
		}
	};
	private static final String TAG = "Session";
	/**
	 * Message ids posted to the connection and dispatched again in notifyResult.
	 */
	private static final int Msg_Connect = 1;
	private static final int Msg_Send = 2;
	private static final int Msg_ReadHeartBeat = 3;
	private static final int Msg_Disconnect = 4;

	public Session2() {
		connection = null;
		serverProfile = null;
		readTimeoutCount = 0;
		// Each session gets its number from CdnPicProbe and tags every log line with it.
		sessionNo = CdnPicProbe.nextSessionNo();
		codec = new PacketCodec(sessionCallback);
		// The reader gets a 64 KiB buffer (1024 * 64 = 65536 bytes).
		reader = new PacketReader(receiveCallback, 1024 * 64);
		state = 0;
	}

	/**
	 * False until onSessionReady; it gates the overload reset for code 621.
	 */
	private volatile boolean canResetByOverload;

	public void addUsage() {
		usageCount++;
	}

	public int getUsage() {
		return usageCount;
	}

	/**
	 * Returns false only for a null profile or protocol 0. On the first open it creates and starts
	 * a connection and reports 562 if the start fails. On a later open it rebuilds the connection
	 * only if the protocol differs; with the same protocol the existing connection is kept and
	 * only the profile changes. Any accepted profile returns true and queues a connect.
	 */
	public boolean open(long uin, ServerProfile profile, boolean useSecure) {
		boolean result = false;
		if (profile != null && profile.getProtocol() != 0) {
			this.uin = uin;
			this.useSecure = useSecure;
			readTimeoutCount = 0;

			if (serverProfile != null) {
				if (serverProfile.getProtocol() != profile.getProtocol()) {
					if (connection != null) {
						connection.stop();
					}
					// Protocols other than 1 and 2 create no connection; on the first open the
					// start call then throws and the exception is caught.
					if (profile.getProtocol() == 1) {
						connection = new TcpConnection(this);
					} else if (profile.getProtocol() == 2) {
						connection = new HttpConnection(this);
					}
					serverProfile = profile;
					try {
						if (connection != null) {
							connection.start();
						}
					} catch (Throwable e) {
						WnsLog.errorWithThrowable(TAG, "connection start failed", e);
					}
				}
			} else {// 首次新建连接
				if (profile.getProtocol() == 1) {
					connection = new TcpConnection(this);
				} else if (profile.getProtocol() == 2) {
					connection = new HttpConnection(this);
				}
				serverProfile = profile;
				try {
					// 这里如果为空，抛NullPointException，捕获到这个异常发日志
					result = connection.start();
				} catch (Throwable e) {
					WnsLog.errorWithThrowable(TAG, "connection start failed", e);
				}
				if (!result) {
					SessionManager.getInstance().notifyError(this, 562);
				}
			}
			// The profile is stored even when the protocol is unchanged, so the queued connect
			// uses the new address on the existing connection.
			serverProfile = profile;
			if (serverProfile.getServerType() == 7
					|| serverProfile.getServerType() == 8
					|| serverProfile.getServerType() == 9) {
				this.useSecure = false;
			}
			// The session counts as connecting from here; the actual connect runs later, when
			// Msg_Connect is processed.
			state = 1;
			postMessage(Msg_Connect, null, 0);
			result = true;
		}
		return result;
	}

	/**
	 * Every queued request is timed out, then cancelled with code 515.
	 */
	public void forceTimeoutAll() {
		if (codec != null) {
			codec.forceTimeoutAll();
			codec.cancel(515, "forceAllTImeout");
		}
	}

	/**
	 * Same as closeWithCode(515).
	 */
	public void close() {

		if (codec != null) {
			codec.forceTimeoutAll();
			codec.cancel(515, "close session");
		}
		if (connection != null) {
			connection.stop();
			connection = null;
		}
	}

	public void closeWithCode(int errorCode) {

		if (codec != null) {
			codec.forceTimeoutAll();
			codec.cancel(errorCode, "close session");
		}
		if (connection != null) {
			connection.stop();
			connection = null;
		}
	}

	/**
	 * The disconnect is queued behind earlier messages instead of running at once.
	 */
	public void requestDisconnect() {
		postMessage(Msg_Disconnect, null, 0);
	}

	public ServerProfile getServerProfile() {
		return serverProfile;
	}

	public ServerProfile getRedirectProfile() {
		return redirectProfile;
	}

	/**
	 * An empty codec queue needs no check and returns true; otherwise the timeout check runs
	 * through the message queue.
	 */
	public boolean requestHeartbeat() {

		if (codec.isEmpty()) {
			return true;
		}

		return postMessage(Msg_ReadHeartBeat, null, 0);
	}

	/**
	 * The operator code is taken from the mobile provider, set to WIFI on Wi-Fi, or left Unknown.
	 * The handshake then goes through handleRequest like any user request, with the codec
	 * timestamp reset first.
	 */
	private boolean sendHandShake() {
		WnsLog.verbose(TAG, String.format("[Session No:%d] ", sessionNo) + "sendHandShake");

		int timeout = (int) ConfigManager.getInstance().getConfig().getLong("HandshakeTimeout");

		byte oprCode = Operator.Unknown.operatorCode();
		if (DeviceNetwork.isMobile()) {
			oprCode = Operator.getProviderCode(DeviceNetwork.getNetworkState().getProvider().getName());
		} else if (DeviceNetwork.isWifi()) {
			oprCode = Operator.WIFI.operatorCode();
		}

		HandShakeRequest request = new HandShakeRequest(uin, useSecure, new HandShakeListener(),
				(byte) serverProfile.getServerType(), oprCode, (byte) 0);
		request.setTimeout(timeout);
		request.setVersion((byte) 1);

		if (codec != null) {
			codec.setTimestamp(0);// 长连接握手时，timestamp清零
		}
		return this.handleRequest(request);
	}

	/**
	 * The request is queued in the codec before the send message is posted, so the codec already
	 * tracks it when notifyResult asks checkRequest about it. If posting fails, the request is
	 * failed with 520. lastRequestTime is updated even for a failed post.
	 */
	public boolean handleRequest(Request request) {
		if (request == null) {
			WnsLog.error(TAG, String.format("[Session No:%d] ", sessionNo) + "handleRequest request == null");
			return false;
		}

		WnsLog.verbose(TAG, String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", request.getSeq())
				+ String.format("[C:%s] ", request.getCommand()) + "handleRequest");
		lastRequestTime = System.currentTimeMillis();

		codec.enqueue(request);
		request.setSessionNo(sessionNo);

		boolean result = postMessage(Msg_Send, request, 0);

		if (!result) {
			request.setError(520, "wns not ready");
		}
		if (connection != null) {
			connection.wakeUp();
		}
		return result;
	}

	public boolean hasQueuedRequests() {
		return codec.isEmpty();
	}

	public int getQueueSize() {
		return codec.getQueueSize();
	}

	/**
	 * Any state other than 1 or 2 counts as idle; a connected session is idle only with an empty
	 * codec queue.
	 */
	public boolean isIdle() {
		boolean isIdle = false;
		switch (state) {
		default: // idle
			isIdle = true;
			break;
		case 1: // connecting
			isIdle = false;
			break;
		case 2: // connected
			isIdle = (codec.getQueueSize() == 0) ? true : false;
			break;
		}
		return isIdle;
	}

	/**
	 * Same state rule as isIdle, but a connected session defers to the codec's own capacity check.
	 */
	public boolean canSendMore() {
		boolean canSend = false;
		switch (state) {
		default: // idle
			canSend = true;
			break;
		case 1: // connecting
			canSend = false;
			break;
		case 2: // connected
			canSend = (codec.canSendMore()) ? true : false;
			break;
		}
		return canSend;
	}

	public boolean isConnected() {
		return state == 2 ? true : false;
	}

	private boolean crossOpr = false;

	public boolean isCrossOpr() {
		return crossOpr;
	}

	private int sessionNo = 0;
	/**
	 * 0 idle, 1 connecting, 2 connected.
	 */
	private int state = 0;
	/**
	 * Set when the connect is issued, after any domain resolution.
	 */
	private long connectStartTime = 0;
	private long stateChangeTime = 0;
	/**
	 * Time spent resolving a domain name before connecting; it is 0 ms for a literal IP.
	 */
	private long connectCost = 0;
	private volatile int usageCount = 0;

	/**
	 * Example: connect issued at 1000 ms and ready at 1250 ms gives 250. Before the first ready or
	 * close, stateChangeTime is still 0 or holds an earlier value.
	 */
	public long getConnectDuration() {
		return stateChangeTime - connectStartTime;
	}

	public long getConnectCost() {
		return connectCost;
	}

	/**
	 * Flag 1 means a redirect profile is available; flag 0 means no redirect.
	 */
	public void onSessionReady(int flag) {
		stateChangeTime = System.currentTimeMillis();
		state = 2;
		canResetByOverload = true; // enable reset when overload
		SessionManager.getInstance().notifyReady(this, flag);
	}

	/**
	 * Flags passed: 1 for connect failure, a missing profile or failed DNS; 2 for handshake
	 * failure or an error while connecting; 3 for error 526 while connecting.
	 */
	public void onSessionClosed(int flag) {
		stateChangeTime = System.currentTimeMillis();
		state = 0;
		SessionManager.getInstance().notifyClosed(this, flag);
	}

	private class HandShakeListener implements RequestCallback {
		@Override
		public void onSent(long reqid, boolean initRequest, byte[] data) {
		}

		@Override
		public void onReply(long invokeId, int requestId, Object object, boolean reset) {
			// A null reply changes nothing, so the session stays in the connecting state.
			if (object == null)
				return;
			QmfDownstream downstream = (QmfDownstream) object;
			// An empty body counts as a successful handshake without a redirect.
			if (downstream.BusiBuff == null || downstream.BusiBuff.length == 0) {
				onSessionReady(0);
				return;
			}
			WnsCmdHandShakeRsp rsp = JceDecoder.decode(WnsCmdHandShakeRsp.class, downstream.BusiBuff);
			if (rsp == null) {
				onSessionClosed(2);
				return;
			}

			if (rsp.clientinfo != null && rsp.clientinfo.length() >= 1)
				parseCarrierInfo(rsp.clientinfo);

			crossOpr = (rsp.cross_opr == 1) ? true : false;

			WnsLog.info(
					TAG,
					String.format("[Session No:%d] ", sessionNo) + String.format("[S:%d] ", downstream.Seq)
							+ "HandShake success [clientinfo = " + rsp.clientinfo + ",uprinciple = " + rsp.uprinciple
							+ ",cross_opr = " + rsp.cross_opr + "]");

			// Only the first redirect entry is used, and the list is then cleared. A redirect to
			// the same IP is ignored. Otherwise the new profile keeps the proxy and protocol,
			// takes server type 2, and the session reports ready with flag 1.
			if (rsp.redirect.size() > 0) {
				ServerAddress serverAddress = DnsConfig.parseAddress(rsp.redirect.get(0), 0);
				rsp.redirect.clear();
				if (serverProfile.getServerIP().equals(serverAddress.ip)) {
					onSessionReady(0);
					return;
				}

				WnsLog.warn(TAG, "HandShake need redirect" + " ip = " + serverAddress.ip + ", port = "
						+ serverAddress.port);

				redirectProfile = new ServerProfile(serverAddress.ip, serverAddress.port, serverProfile.getProxyIP(),
						serverProfile.getPorxyPort(), serverProfile.getProtocol(), 2);

				onSessionReady(1);
			} else {
				onSessionReady(0);
			}
		}

		@Override
		public void onError(long reqid, int code, String errInfo) {
			onSessionClosed(2);
		}
	}

	@Override
	public boolean onThreadStart() {
		if (serverProfile != null && serverProfile.getProtocol() == 1) {
			Thread.currentThread().setName("TcpSession");
		} else if (serverProfile != null && serverProfile.getProtocol() == 2) {
			Thread.currentThread().setName("HttpSession");
		}
		return true;
	}

	@Override
	public boolean onConnectResult(boolean success, int reason) {
		if (success) {
			reportConnectResult(reason);
			sendHandShake();
		} else {
			reportConnectResult(reason);
			onSessionClosed(1);
		}
		return true;
	}

	@Override
	public boolean onDisconnect() {
		WnsLog.info(TAG, String.format("[Session No:%d] ", sessionNo) + "OnDisconnect");
		reader.reset();

		if (codec != null) {
			codec.forceTimeoutAll();
			codec.clearPending(0);
		}
		return true;
	}

	@Override
	public boolean onError(int errCode) {
		WnsLog.error(TAG, String.format("[Session No:%d] ", sessionNo) + "onError socketStatus " + errCode);
		switch (state) {
		case 1: // connecting
			codec.forceTimeoutAll();
			if (errCode == 526) {
				onSessionClosed(3);
			} else {
				onSessionClosed(2);
			}
			break;
		case 2: // Connected
			state = 0;
			codec.clearPending(0);
			SessionManager.getInstance().notifyError(this, errCode);
			break;
		default:
			WnsLog.error(TAG, String.format("[Session No:%d] ", sessionNo) + "onError wrong state = " + state);
			break;
		}
		return true;
	}

	@Override
	public boolean onTimeout(int seqNo, int reason) {
		WnsLog.verbose(TAG,
				String.format("[Session No:%d] ", sessionNo) + "OnTimeOut seqNo = " + seqNo + ",reason = " + reason);
		if (reason == 514) {
			state = 0;
			this.requestDisconnect();
			SessionManager.getInstance().notifyError(this, 514);
		} else if (reason == 527 || reason == 515) {
			codec.removeRequest(seqNo);
			readTimeoutCount += 1;
			checkReadTimeout();
		} else if (reason == 530) {
			codec.reject(seqNo);
		}
		return true;
	}

	@Override
	public boolean onRecv(byte[] data) {
		if (reader != null) {
			int handle = -1;
			try {
				if (!ProcessState.isForeground()) {
					handle = WakeLockManager.getInstance().acquire(AppContext.getContext(),
							ConfigManager.getInstance().getConfig().getLong("WakeLockOnRecvLife", 1000));
				}
				reader.read(data);
			} catch (ErrorCodeException e) {
				WnsLog.errorWithThrowable(TAG, String.format("[Session No:%d] ", sessionNo) + "OnRecv", e);
				requestDisconnect();
				onError(e.errCode);
				return false;
			} catch (Exception e) {
				WnsLog.errorWithThrowable(TAG, String.format("[Session No:%d] ", sessionNo) + "OnRecv", e);
				return false;
			} finally {
				WakeLockManager.getInstance().release(handle);
			}
		}
		return true;
	}

	@Override
	public boolean retry(int tcpSeq) {
		return codec.retry(tcpSeq);
	}

	@Override
	public boolean resetTimeout(int tcpSeq) {
		boolean result = codec.onReset(tcpSeq);
		if (canSendMore())
			SessionManager.getInstance().checkSessions();
		return result;
	}

	@Override
	public void notifyResult(int uMsgID, Object param, int arg1) {
		Request req = null;
		switch (uMsgID) {
		case Msg_Connect:
			if (serverProfile == null) {
				WnsLog.error(TAG, String.format("[Session No:%d] ", sessionNo) + "OnMsgProc mServerProfile == null!!!");
				onSessionClosed(1);
				return;
			}

			long begin = System.currentTimeMillis();
			String serverIP = "";
			// A host name is resolved first, and a failed lookup closes with flag 1. Example:
			// begin at 1000 ms and resolution finished at 1040 ms gives a connectCost of 40.
			if (!NetUtil.isIpAddress(serverProfile.getServerIP())) {
				serverIP = DomainManager.getInstance().getDomainIP(serverProfile.getServerIP());
				if (serverIP == null) {
					onSessionClosed(1);
					return;
				}
			} else {
				serverIP = serverProfile.getServerIP();
			}

			WnsLog.info(TAG, String.format("[Session No:%d] ", sessionNo) + "connect " + serverProfile);
			connectStartTime = System.currentTimeMillis();
			connectCost = connectStartTime - begin;

			int timeout = (int) ConfigManager.getInstance().getConfig().getLong("ConnectTimeout");
			if (connection != null) {
				connection.connect(serverIP, serverProfile.getServerPort(), serverProfile.getProxyIP(),
						serverProfile.getPorxyPort(), timeout, 0);
			}
			break;

		case Msg_Send:
			req = (Request) param;
			if (req == null)
				return;

			// A request that the codec no longer tracks (checkRequest returns null) is dropped
			// without an error.
			if (codec != null && codec.checkRequest(req) == null) {
				return;
			}

			// For HTTP the codec is marked not busy before encoding.
			if (serverProfile != null && serverProfile.getProtocol() == 2) {
				codec.setBusy(false);
			}

			byte[] data = null;
			data = codec.encode(req);
			// If the encode fails for a handshake, a fresh handshake is built and encoded in its
			// place. If that also fails, or the request was not a handshake, the original request
			// fails with 526.
			if (data == null) {
				if ("wns.handshake".equals(req.getCommand()))// 握手请求编码失败时重建握手包
				{
					timeout = (int) ConfigManager.getInstance().getConfig().getLong("HandshakeTimeout");
					byte oprCode = Operator.Unknown.operatorCode();
					if (DeviceNetwork.isMobile()) {
						oprCode = Operator.getProviderCode(DeviceNetwork.getNetworkState().getProvider().getName());
					} else if (DeviceNetwork.isWifi()) {
						oprCode = Operator.WIFI.operatorCode();
					}

					HandShakeRequest tmpReq = new HandShakeRequest(uin, useSecure, new HandShakeListener(),
							(byte) serverProfile.getServerType(), oprCode, (byte) 0);
					tmpReq.setTimeout(timeout);

					if (codec != null) {
						codec.setTimestamp(0);// 长连接握手时，timestamp清零
					}
					data = codec.encode(tmpReq);
					if (data == null) {
						req.setError(526, "wns package error");
						return;
					}
				} else {// 用戶请求需返回失败
					req.setError(526, "wns package error");
					return;
				}
			}
			// The request is stamped with the connection's address, type and send time before the
			// bytes are sent.
			req.setServerIp(connection.getServerIP());
			req.setServerPort(connection.getServerPort());
			req.setConnectTime(System.currentTimeMillis());
			req.setConnectionType(connection.getConnectionType());

			connection.SendData(data, req.getSeq(), req.getFlag(), req.getType());
			break;
		case Msg_ReadHeartBeat:
			// Adds the codec's own count of timed-out reads and may force a reconnect.
			readTimeoutCount += codec.getReadTimeoutCount();
			checkReadTimeout();
			break;
		case Msg_Disconnect:
			if (connection != null) {
				connection.disconnect();
			}
			break;
		default:
			WnsLog.error(TAG, String.format("[Session No:%d] ", sessionNo) + "OnMsgProc unknow uMsgID = " + uMsgID);
			break;
		}
	}

	/**
	 * Returns false when there is no connection, when the connection refuses the message, or when
	 * it throws a NullPointerException.
	 */
	private boolean postMessage(int uMsgID, Object param, int lParam) {
		if (connection == null) {
			WnsLog.error(TAG, String.format("[Session No:%d] ", sessionNo) + "postMessage " + uMsgID + " mConn == null!!!!");
			return false;
		}
		boolean result = false;
		try {
			result = connection.PostMessage(uMsgID, param, lParam, this);
		} catch (NullPointerException npe) {
			result = false;
		}
		if (!result) {
			WnsLog.error(TAG, String.format("[Session No:%d] ", sessionNo) + "mMessage must be full!!!!uMsg = " + uMsgID);
			return result;
		}
		return result;
	}

	/**
	 * Example with a threshold of 3: counts 1 and 2 do nothing; at 3 the session disconnects,
	 * clears pending requests, resets the count to 0 and reports 515.
	 */
	private void checkReadTimeout() {
		if (readTimeoutCount >= ConfigManager.getInstance().getConfig().getLong("TimeoutRetryThreshold")) {
			WnsLog.error(TAG, String.format("[Session No:%d] ", sessionNo) + "checkIsReadTimeOutTooMany mReadTimeoutCount = "
					+ readTimeoutCount + ",force reconnect");
			requestDisconnect();
			codec.clearPending(0);
			readTimeoutCount = 0;
			SessionManager.getInstance().notifyError(this, 515);
		}
	}

	public int getSessionNo() {
		return sessionNo;
	}

	/**
	 * Skipped when no network is available and for failed HTTP connects. A success (0) is replaced
	 * by a per-server-type code: 1 to 6 give 541 to 546, 8 gives 572, any other type gives 0. A
	 * failure code is replaced by 564, 565 or 566 for foreground, background or power-saving; any
	 * other process state keeps the original code.
	 */
	private void reportConnectResult(int errorCode) {
		if (!DeviceNetwork.isNetworkAvailable()) {
			return;
		}
		if (serverProfile != null && serverProfile.getProtocol() == 2 && errorCode != 0) {
			return;
		}

		String signalStrength = DeviceNetwork.isMobile() ? "signalStrength = " + DeviceNetwork.getSignalStrength()
				: "signalStrength = " + NetworkUtil.getSignalInfo();
		String addition = "connect result:[" + serverProfile + ", " + signalStrength;
		// Measured from connectStartTime, so domain resolution is not included.
		long connectTime = System.currentTimeMillis() - connectStartTime;

		int errCode = errorCode;
		if (errorCode == 0) {
			switch (serverProfile.getServerType()) {
			case 1:
				errCode = 541;
				break;
			case 2:
				errCode = 542;
				break;
			case 3:
				errCode = 543;
				break;
			case 4:
				errCode = 544;
				break;
			case 5:
				errCode = 545;
				break;
			case 6:
				errCode = 546;
				break;
			case 8:
				errCode = 572;
				break;
			default:
				errCode = 0;
				break;
			}

			WnsLog.info(
					TAG,
					String.format("[Session No:%d] ", sessionNo) + addition + ",timecost = " + connectTime
							+ "ms,errorCode = " + errCode + "]");
		} else {
			ProcessState.ProcessStateType ptype = ProcessState.getState();
			if (ptype == ProcessState.ProcessStateType.Foreground) {
				errCode = 564;
			} else if (ptype == ProcessState.ProcessStateType.Background) {
				errCode = 565;
			} else if (ptype == ProcessState.ProcessStateType.PowerSaving) {
				errCode = 566;
			}
			WnsLog.warn(
					TAG,
					String.format("[Session No:%d] ", sessionNo) + addition + ",timecost = " + connectTime
							+ "ms,errorCode = " + errCode + "]");
		}
		String ip = null;
		if (connection != null) {
			ip = connection.getServerIP();
		} else {
			ip = "";
		}
		int port = 0;
		if (connection != null) {
			port = connection.getServerPort();
		}

		ReportBuilder builder = ReportManager.getInstance().newBuilder();
		builder.put(10, "wns.internal.connect");
		builder.put(15, ip);
		builder.put(16, port);
		builder.put(9, uin);
		builder.put(12, connectTime);
		builder.put(11, errCode);
		builder.put(17, addition);
		ReportManager.getInstance().report(builder);

		// The same fields are reported a second time under a separate name when CdnPicProbe
		// reports a first connect.
		if (CdnPicProbe.isFirstConnect()) {
			ReportBuilder firstBuilder = ReportManager.getInstance().newBuilder();
			firstBuilder.put(10, "wns.internal.connect.first");
			firstBuilder.put(15, ip);
			firstBuilder.put(16, port);
			firstBuilder.put(9, uin);
			firstBuilder.put(12, connectTime);
			firstBuilder.put(11, errCode);
			firstBuilder.put(17, addition);
			ReportManager.getInstance().report(firstBuilder);
		}
	}

	/**
	 * The first '/'-separated item becomes the report host, and the last is parsed as the carrier
	 * number. Example: "h/x/5" gives host "h" and carrier 5. A single item serves as both. A
	 * non-numeric last item stops before the carrier is set.
	 */
	private void parseCarrierInfo(String clientinfo) {
		DnsConfig dnsConfig = ConfigManager.getInstance().getDnsConfig();
		if (null == dnsConfig) {
			return;
		}

		String[] items = null;
		try {
			items = clientinfo.split("/");
		} catch (PatternSyntaxException e) {
			/* ignore */
			return;
		}
		if (items == null || items.length < 1) {
			return;
		}

		ReportManager.getInstance().setHost(items[0]);
		String oprInfo = items[items.length - 1];
		int opr = 0;
		try {
			opr = Integer.parseInt(oprInfo);
		} catch (NumberFormatException e) {
			return;
		}
		dnsConfig.setCarrier(opr);

		carrierToCode(opr);
	}

	/**
	 * Skipped on Wi-Fi. Carriers 5, 8 and 3 map to Operator codes, and anything else maps to 0.
	 * Three bits are then packed, each 1 on a mismatch: bit 2 is server versus APN, bit 1 is
	 * server versus SIM, bit 0 is APN versus SIM. Example: if the server code equals the SIM but
	 * the APN differs, the bits are 1, 0, 1, giving 4|0|1 = 5.
	 */
	private void carrierToCode(int opr) {
		if (DeviceNetwork.isWifi())// WiFi下不统计
		{
			return;
		}
		List<Integer> matchInfo = new ArrayList<Integer>();
		byte oprCode = 0;
		if (opr == 5)// 联通
		{
			oprCode = Operator.Unicom.operatorCode();
		} else if (opr == 8)// 移动
		{
			oprCode = Operator.CMCC.operatorCode();
		} else if (opr == 3)// 电信
		{
			oprCode = Operator.CMCT.operatorCode();
		} else {
			oprCode = 0;
		}

		int matchResult = 0;

		// 获取接入点设置的运营商
		int apnCarrier = toCarrierCode(DeviceNetwork.getCurrentCarrier());
		// 获取手机网管信息
		int simCarrier = toCarrierCode(DeviceNetwork.getCarrier(true));

		matchInfo.add(oprCode == apnCarrier ? 0 : 1);
		matchInfo.add(oprCode == simCarrier ? 0 : 1);
		matchInfo.add(apnCarrier == simCarrier ? 0 : 1);

		matchResult = matchInfo.get(0) << 2 | matchInfo.get(1) << 1 | matchInfo.get(2);

		int subType = DeviceNetwork.getNetworkSubtype();
		String apn = DeviceNetwork.getNetworkInfo();

		ReportBuilder builder = ReportManager.getInstance().newBuilder();
		builder.put(10, "wns.internal.netmatchinfo");
		builder.put(11, matchResult);
		String extraInfo = oprCode + "|" + subType + "|" + apn;
		builder.put(17, extraInfo);
		builder.put(9, uin);
		ReportManager.getInstance().report(builder);
	}

	/**
	 * Mobile gives 1, Unicom 2, Telecom 3; null or any other carrier gives 0.
	 */
	private int toCarrierCode(Carrier carrier) {
		if (carrier == null) {
			return 0;
		}
		if (carrier == Carrier.CHINA_MOBILE) {
			return 1;
		}
		if (carrier == Carrier.CHINA_UNICOM) {
			return 2;
		}
		if (carrier == Carrier.CHINA_TELECOM) {
			return 3;
		}
		return 0;
	}

	/**
	 * @return true if authorized, false otherwise
	 */
	public boolean isAuthorized() {
		return authorized;
	}

	/**
	 * 设置当前连接授权成功与否
	 */
	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	/**
	 * @return 最后一个请求的时间
	 */
	public long getLastRequestTime() {
		return lastRequestTime;
	}

	/**
	 * Drops to idle, queues a disconnect, clears pending requests with the given reason and
	 * reports the same reason to SessionManager.
	 */
	public void forceReset(int reason) {
		state = 0;
		requestDisconnect();
		codec.clearPending(reason);
		SessionManager.getInstance().notifyError(this, reason);
	}

}
