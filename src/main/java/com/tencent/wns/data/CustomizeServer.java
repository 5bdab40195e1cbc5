/*
 * Holds one custom access-server entry (a type string, an access address, an optional byte buffer
 * and a network operator) and carries it between processes as a Parcel. readFromParcel must read
 * the fields in the exact order writeToParcel writes them: type, address, byte array through
 * StreamUtils, then the operator as one byte. That byte is mapped back to an Operator by
 * setOperatorByCode. The static equals compares two entries field by field but is lenient: two
 * empty addresses count as equal, and a null buffer on either side matches anything.
 */
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.base.io.StreamUtils;
import com.tencent.wns.network.Operator;

import java.io.Serializable;

/**
 * 自定义接入服务器：类型、接入地址、biz buf 和运营商
 */
public final class CustomizeServer implements Parcelable, Serializable {
	public static final String saveFileName = "CustomizeServer"; 


	/**
	 * Default type, kept unless a setter or readFromParcel replaces it.
	 */
	private String type = "wns.debug.ip";
	private String accAddress = "";
	private byte[] bizBuf = null;
	
	Operator operator = Operator.Unknown;

	public CustomizeServer() {
	}
		
	public void readFromParcel(Parcel p) {
		setType(p.readString());
		setAccAddress(p.readString());
		setBizBuf(StreamUtils.readByteArray(p));
		// The byte is boxed to Byte; each comparison in setOperatorByCode unboxes it, so values
		// are compared rather than references.
		setOperatorByCode(p.readByte());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(getType());
		out.writeString(getAccAddress());
		StreamUtils.writeByteArray(out, bizBuf);
		out.writeByte(getOperator().operatorCode());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("type = ").append(getType());
		sb.append(", accAddress = ").append(getAccAddress());
		// A null buffer is shown as length 0.
		sb.append(", bizBuf.len = ").append(getBizBuf() == null ? 0 : getBizBuf().length);
		sb.append("operator = ").append(getOperator().operatorCode());
		sb.append("]");
		return sb.toString();
	}

	public static final Parcelable.Creator<CustomizeServer> CREATOR = new Parcelable.Creator<CustomizeServer>() {
		@Override
		public CustomizeServer createFromParcel(Parcel p) {
			CustomizeServer server = new CustomizeServer();
			server.readFromParcel(p);
			return server;
		}

		@Override
		public CustomizeServer[] newArray(int size) {
			return new CustomizeServer[size];
		}
	};

	public String getType() {
		return type;
	}

	public String getAccAddress() {
		return accAddress;
	}

	public byte[] getBizBuf() {
		return bizBuf;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAccAddress(String accAddress) {
		this.accAddress = accAddress;
	}

	public void setBizBuf(byte[] bizBuf) {
		this.bizBuf = bizBuf;
	}
	
	public Operator getOperator() {
		return operator;
	}
	
	/**
	 * Any code matching none of the four listed operators falls back to Unknown rather than
	 * failing.
	 */
	private void setOperatorByCode(Byte code) {
		if(code == Operator.CMCC.operatorCode()) {
			setOperator(Operator.CMCC);
		}else if(code == Operator.Unicom.operatorCode()) {
			setOperator(Operator.Unicom);
		}else if(code == Operator.CMCT.operatorCode()) {
			setOperator(Operator.CMCT);
		}else if(code == Operator.WIFI.operatorCode()) {
			setOperator(Operator.WIFI);
		}else {
			setOperator(Operator.Unknown);
		}
	}
	
	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	/**
	 * 比较两个 server 是否相同<br>
	 * 
	 * 两个接入地址都为空时视为相同
	 * 
	 * @param a
	 *            server 一
	 * @param b
	 *            server 二
	 * @return
	 */
	public static boolean equals(CustomizeServer a, CustomizeServer b) {
		// Also covers both arguments being null; if exactly one is null, the calls below throw, so
		// callers must pass non-null entries.
		if (a == b) {
			return true;
		}
		if (!TextUtils.equals(a.getType(), b.getType())) {
			return false;
		}
		// Both addresses null or empty: the address check is skipped and the comparison continues
		// with the operator.
		if (TextUtils.isEmpty(a.getAccAddress()) && TextUtils.isEmpty(b.getAccAddress())) {

		}
		else {
			if (!TextUtils.equals(a.getAccAddress(), b.getAccAddress())) {
				return false;
			}
		}
		// Two operators differ only when both the reference and the code differ, so distinct
		// constants that share a code still match.
		if (a.getOperator() != b.getOperator() && a.getOperator().operatorCode() != b.getOperator().operatorCode()) {
			return false;
		}
		if (!equalsByteArray(a.getBizBuf(), b.getBizBuf())) {
			return false;
		}

		return true;
	}

	// 任一数组为 null 时视为相同
	static boolean equalsByteArray(byte[] a, byte[] b) {
		if (a == b) {
			return true;
		}

		if (a == null || b == null) {
			return true;
		}

		// Example: {1,2} against {1,2,3} fails here, while {1,2} against null already returned
		// true above.
		if (a.length != b.length) {
			return false;
		}

		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}

		return true;
	}
}
