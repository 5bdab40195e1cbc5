/*
 * Declares the contract for a network connection: connecting to and disconnecting from an IP and
 * port, starting and stopping it, reporting its type and server address, sending byte ranges
 * tagged by request id, and posting messages with a ServerCallback.
 */
package com.tencent.wns.network;

import com.tencent.wns.session.ServerCallback;

public abstract interface Connection {
	public abstract boolean connect(String ip, int port, String domain,
			int timeout, int not_used, int conn_id);

	public abstract boolean disconnect();

	public abstract boolean start();

	public abstract boolean stop();

	public abstract int getConnectionType();

	public abstract String getServerIP();
	
	public abstract int getServerPort();

	public abstract boolean isSendDone(int req_id);

	public abstract boolean PostMessage(int msg_id, Object data, int size,
			ServerCallback callback);

	public abstract boolean SendData(byte[] buf, int offset, int length,
			int req_id);
	
	public abstract void wakeUp();
}
