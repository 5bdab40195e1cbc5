/*
 * Byte-level checks on received buffers: whether they begin with a case-insensitive HTTP prefix or
 * with the MAGIC bytes, and where a pattern such as the header-end marker ends. findPattern slides
 * a window over the buffer and compares each byte with matchByte, which lets letters differ only
 * in case.
 */
package com.tencent.wns.util;

import com.tencent.wns.log.WnsLog;

public class BufferUtil {
	private static String TAG = "BufferUtil";

	private static final byte[] MAGIC = new byte[]{0x77, 0x6e, 0x73, 0x00};

	/**
	 * HTTP头匹配"HTTP"
	 */
	public static boolean isHttpHeader(byte[] buf) {
		if (null == buf || buf.length < 4) {
			return false;
		}

		return (buf[0] == 0x48 || buf[0] == 0x68)// H, h
				&& (buf[1] == 0x54 || buf[1] == 0x74)// T, t
				&& (buf[2] == 0x54 || buf[2] == 0x74)// T, t
				&& (buf[3] == 0x50 || buf[3] == 0x70);// P, p
	}

	/**
	 * 包头包含wns的magic
	 */
	public static boolean hasMagic(byte[] buf) {
		if (null == buf || buf.length < MAGIC.length) {
			return false;
		}

		return (buf[0] == MAGIC[0] //
				&& buf[1] == MAGIC[1] //
				&& buf[2] == MAGIC[2] //
		&& buf[3] == MAGIC[3]);
	}

	/**
	 * Equal bytes match. Otherwise both must be letters that differ by exactly 'a' - 'A', which is
	 * 32, so 'T' and 't' match but 'T' and 'U' do not.
	 */
	public static boolean matchByte(byte rspByte, byte headerByte) {
		if (rspByte != headerByte) {
			if (Character.isLetter((char) headerByte) && Character.isLetter((char) rspByte)) {

				int diff = Math.abs(rspByte - headerByte);
				if (diff != 'a' - 'A') {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 从缓冲区里面找到匹配的字节串
	 * 
	 * @return 返回找到部分+1的下标
	 */
	public static int findPattern(byte[] buf, byte[] pattern) {
		WnsLog.debug(TAG, "findFormByte recvData");

		// The loop starts at the index where the first full window ends, so a buffer shorter than
		// the pattern returns -1. For a pattern of length 4 matched at bytes 10..13, i is 13 and
		// the result is 14, the index just past the match.
		for (int i = (pattern.length - 1); i < buf.length; i++) {
			int size = pattern.length;
			boolean isFound = true;
			for (int j = 0; j < size; j++) {
				byte recvByte = buf[i - size + 1 + j];
				if (!matchByte(recvByte, pattern[j])) {
					isFound = false;
				}
			}

			if (isFound) {
				return i + 1;
			}
		}

		return -1;
	}

	/**
	 * 从缓冲区里面找http head结束的标记
	 * 
	 * @return 返回找到部分+1的下标
	 */
	public static int findHeaderEnd(byte[] buf) {
		byte[] endHeader = new byte[]{0x0d, 0x0a, 0x0d, 0x0a};
		return BufferUtil.findPattern(buf, endHeader);
	}
}
