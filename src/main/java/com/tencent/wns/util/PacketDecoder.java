/*
 * Parses one packet given by setData. It checks the header tag and reads the header type,
 * encryption type, flag bits, user id and B2 key. It then builds a cryptor for the encryption
 * type, skips any extra header fields, decrypts the body, optionally decompresses it, and decodes
 * it into a QmfDownstream. Flag values are kept in fields, so the getters reflect the last decode
 * call. Bit 0x200 also turns the shared ServerHint on or off. A ping flag makes decode return null
 * early with isPing true.
 */
package com.tencent.wns.util;

import com.tencent.base.codec.IpUtil;
import com.tencent.base.util.NumberUtils;
import com.tencent.wns.account.TicketStore;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.ServerHint;
import com.tencent.wns.data.protocol.ProtocolConst;
import com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.util.compress.Compression;
import com.tencent.wns.util.crypto.Cryptor;
import com.tencent.wns.util.crypto.DefaultCryptor;
import com.tencent.wns.util.crypto.TicketCryptor;
import com.tencent.wns.util.crypto.Type2Cryptor;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class PacketDecoder {
	private static final String TAG = "com.tencent.wns.n.e";

	private byte[] rawData;

	private boolean flag128;

	/**
	 * 服务端返回包seq
	 */
	int seq = 0;

	/**
	 * 用户ID
	 */
	long uin = 0;

	boolean flag16 = false;

	byte encType = 1;

	boolean flag32 = false;

	private boolean flag64 = false;

	private boolean flag2048 = false;

	private boolean pingFlag = false;

	public long getUin() {
		return uin;
	}

	public boolean isFlag16() {
		return flag16;
	}

	/**
	 * getSeq.
	 *
	 * @return a int.
	 */
	public int getSeq() {
		return seq;
	}

	public boolean isFlag32() {
		return flag32;
	}

	public boolean isFlag64() {
		return flag64;
	}

	public boolean isFlag2048() {
		return flag2048;
	}

	public boolean isPing() {
		return pingFlag;
	}

	/**
	 * decode.
	 *
	 * @return a {@link com.tencent.wns.jce.QMF_PROTOCAL.QmfDownstream} object.
	 */
	public QmfDownstream decode() {
		// Cleared first so that a null result from a later check is not taken for a ping.
		pingFlag = false;
		if (rawData == null) {
			return null;
		}

		ByteArrayInputStream is = new ByteArrayInputStream(rawData);

		// 解析包头
		byte[] bytes = IpUtil.read(is, 4);
		// A tag mismatch rejects the packet with null.
		if (!IpUtil.bytesEqual(bytes, ProtocolConst.HEADER_TAG)) {
			return null;
		}

		// 解析跳过不用的第2部分长度
		IpUtil.read(is, 4);

		// 解析包头类型
		int headerType = is.read();
		byte enc = (byte) is.read();
		encType = enc;

		// 解析标志位
		bytes = IpUtil.read(is, 4);
		// Each bit is tested on its own. 0x10, 0x20, 0x40, 0x800 and 128 set the matching fields,
		// 0x200 drives ServerHint, and 0x100 means ping. Bits 2, 4 and 8 are left for
		// decryptAndParse to choose decompression.
		int flags = IpUtil.toInt(bytes);

		// The ping check comes before the other flags, so on a ping the other flag fields keep
		// their values from the previous packet.
		if ((flags & 0x100) == 0x100) {
			WnsLog.info(TAG, "this is ping request");
			pingFlag = true;
			return null;
		}

		if ((flags & 0x10) == 0x10) {
			flag16 = true;
		} else {
			flag16 = false;
		}

		if ((flags & 0x20) == 0x20) {
			flag32 = true;
		} else {
			flag32 = false;
		}

		if ((flags & 0x800) == 0x800) {
			flag2048 = true;
		} else {
			flag2048 = false;
		}

		if ((flags & 0x40) == 0x40) {
			flag64 = true;
		} else {
			flag64 = false;
		}

		if (NumberUtils.Bits.isSet(flags, 512)) {
			ServerHint.getInstance().setEnabled(true);
		} else {
			ServerHint.getInstance().setEnabled(false);
		}

		if (NumberUtils.Bits.isSet(flags, 128)) {
			flag128 = true;
		} else {
			flag128 = false;
		}

		// 解析跳过不用的3部分长度
		IpUtil.read(is, 4);

		// 解析用户id
		byte[] u = new byte[8];
		IpUtil.readFully(is, u, 0, 8);
		long uin = IpUtil.toLong(u);
		this.uin = uin;

		// 解析B2Key
		byte[] len = new byte[2];
		IpUtil.readFully(is, len, 0, 2);
		int keyLen = IpUtil.toInt16(len);
		// A negative length, or one longer than the bytes left, is rejected before the array is
		// allocated.
		if (keyLen < 0 || keyLen > is.available()) {
			WnsLog.error(TAG, "invalid B2 length " + keyLen + ", data.len = " + rawData.length);
			return null;
		}
		// The fixed 28 is tag 4 + length 4 + type 1 + enc 1 + flags 4 + length 4 + uin 8 + key
		// length 2. A 16-byte key therefore puts the body at 44 before any extra fields.
		b2Key = new byte[keyLen];
		IpUtil.readFully(is, b2Key, 0, keyLen);
		// 固定部分共28字节，加上B2长度
		int headerLen = 28 + keyLen;

		// 根据enc创建对应的cryptor

		Cryptor cipher = createCryptor(enc, uin);
		if (cipher == null) {
			WnsLog.error(TAG, "createCryptor fail");
			return null;
		}
		headerLen = readExtraHeader(is, headerLen, headerType);
		QmfDownstream result = decryptAndParse(rawData, headerLen, cipher, uin, flags);
		if (result == null) {
			WnsLog.error(TAG, "[C:" + seq + "]downstream is null, headerLen =" + headerLen + ", flag = " + flags + "enc = " + enc + " , datas=" + IpUtil.encode(rawData));
			return null;
		} else {
			// For header types above 2, a body Seq below 1 is replaced by the header seq. For
			// example, header seq 57 and body Seq 0 gives 57.
			if ((headerType > 2) && result.Seq != seq && result.Seq < 1) {
				result.Seq = seq;
			}
			return result;
		}
	}

	/**
	 * 读取类型2、3、4的包头扩展字段
	 */
	private int readExtraHeader(ByteArrayInputStream payload, int offset, int headerType) {
		// Type 2 skips 4 bytes. Types 3 and 4 skip 4 bytes, then read a 4-byte seq, adding 8. Any
		// other type adds nothing and leaves seq from the previous packet, so a 44-byte header
		// becomes 52 for type 3.
		switch (headerType) {
			case 2: {
				IpUtil.read(payload, 4);
				return offset + 4;
			}
			case 3: {
				IpUtil.read(payload, 4);
				byte[] bytes = IpUtil.read(payload, 4);
				seq = IpUtil.toInt(bytes);
				return offset + 4 + 4;
			}
			case 4: {
				IpUtil.read(payload, 4);
				byte[] bytes = IpUtil.read(payload, 4);
				seq = IpUtil.toInt(bytes);
				return offset + 4 + 4;
			}
		}
		return offset;
	}

	private QmfDownstream decryptAndParse(byte[] rawData, int offset, Cryptor cipher, long uin2, int flags) {
		if (cipher == null) {
			return null;
		}

		if (rawData == null) {
			return null;
		}

		// An offset equal to the data length is allowed and gives the cryptor an empty body.
		if (offset < 0 || offset > rawData.length) {
			WnsLog.error(TAG, "invalid header length " + offset + ", data.len = " + rawData.length);
			return null;
		}

		byte[] _data = new byte[rawData.length - offset];
		System.arraycopy(rawData, offset, _data, 0, rawData.length - offset);

		_data = cipher.decrypt(_data);
		if (_data == null) {
			WnsLog.error(TAG, "decrypt failed , data.len = " + (rawData != null ? rawData.length : 0));
			return null;
		}

		// Bit 2 marks a compressed body. Bit 8 chooses ZIP over bit 4 when both are set, and with
		// neither the NONE type is applied.
		if (NumberUtils.Bits.isSet(flags, 2)) {
			if (NumberUtils.Bits.isSet(flags, 8))
				_data = Compression.get(Compression.Type.ZIP).decompress(_data);
			else if (NumberUtils.Bits.isSet(flags, 4))
				_data = Compression.get(Compression.Type.SNAPPY).decompress(_data);
			else
				_data = Compression.get(Compression.Type.NONE).decompress(_data);
			return JceDecoder.decode(QmfDownstream.class, _data);
		} else
			return JceDecoder.decode(QmfDownstream.class, _data);
	}

	public void setData(byte[] data) {
		this.rawData = data;
	}

	byte[] b2Key = null;

	/**
	 * Type 1 needs the b2Key read by decode and uses the current or old B2 ticket's key. Type 3
	 * uses the A2 ticket's key, type 2 gets Type2Cryptor, and any other value gets DefaultCryptor.
	 * A missing ticket or key gives null, which decode treats as failure.
	 */
	public Cryptor createCryptor(byte flag, long uin) {
		B2Ticket b2Ticket;
		A2Ticket a2Ticket;
		TicketCryptor cipher;
		if (flag == 1) // B2 enc
		{
			// 包里的B2先匹配当前票据，再匹配旧票据，都不匹配时用当前票据
			if (b2Key == null) {
				WnsLog.error(TAG, "create Cryptor fail B2 is NULL");
				return null;
			}
			b2Ticket = TicketStore.getB2Ticket(uin);
			B2Ticket oB2Ticket = TicketStore.getOldB2Ticket(uin);
			if ((b2Ticket != null) && Arrays.equals(b2Key, b2Ticket.getB2())) {
				cipher = (b2Ticket.getKey() != null ? new TicketCryptor(flag, b2Ticket.getKey()) : null);
				return cipher;
			}

			else if ((oB2Ticket != null) && Arrays.equals(b2Key, oB2Ticket.getB2())) {
				WnsLog.error(TAG, "B2 change, use old B2 ticket!");
				cipher = (oB2Ticket.getKey() != null ? new TicketCryptor(flag, oB2Ticket.getKey()) : null);
				return cipher;
			} else {
				WnsLog.error(TAG, "B2 not match use new B2 ticket!");
				cipher = (b2Ticket != null && b2Ticket.getKey() != null ? new TicketCryptor(flag, b2Ticket.getKey()) : null);
				return cipher;
			}

		} else if (flag == 2) {
			return new Type2Cryptor();
		} else if (flag == 3) { // A2 enc
			a2Ticket = TicketStore.getA2Ticket(uin);
			cipher = a2Ticket != null && a2Ticket.getKey() != null ? new TicketCryptor(flag, a2Ticket.getKey()) : null;
			return cipher;
		}
		return new DefaultCryptor();
	}

	/**
	 * Uses the enc type and uin of the last decoded packet. Before any decode this is encType 1
	 * with no b2Key, so it returns null.
	 */
	public Cryptor currentCryptor() {
		return createCryptor(encType, uin);
	}

	public boolean isFlag128() {
		return flag128;
	}
}
