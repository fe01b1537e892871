/*
 * Converts bytes to Base64 text and back through tables built once at class load: MAP1 maps 6-bit
 * values to characters, and MAP2 maps ASCII codes back to values or -1. encodeLines wraps encode's
 * output into CRLF lines. decodeLines strips whitespace and passes the rest to decode, which
 * checks length and characters.
 */
package com.renroro.app.reader.utils;

/**
 * Base64 编解码（RFC 2045 字母表，'=' 补位），不依赖 Android，可在服务端的 JVM 中同样使用。
 */
public class Base64Coder {

	/** 每行的字符数 */
	private static final int LINE_LENGTH = 76;
	private static final String LINE_SEPARATOR = "\r\n";

	private static final char[] MAP1 = new char[64];
	private static final byte[] MAP2 = new byte[128];

	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			MAP1[i++] = c;
		}
		for (char c = 'a'; c <= 'z'; c++) {
			MAP1[i++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			MAP1[i++] = c;
		}
		MAP1[i++] = '+';
		MAP1[i++] = '/';
		// Codes outside the alphabet, including '=', stay -1 so decode rejects them.
		for (int j = 0; j < MAP2.length; j++) {
			MAP2[j] = -1;
		}
		for (int j = 0; j < 64; j++) {
			MAP2[MAP1[j]] = (byte) j;
		}
	}

	/**
	 * 编码为 Base64，每 76 个字符换一行（"\r\n"），末行之后也有换行。
	 */
	public static String encodeLines(byte[] in) {
		String all = new String(encode(in));
		// Capacity allows two chars per line break; empty input returns an empty string because
		// the loop never runs.
		StringBuilder buf = new StringBuilder(all.length() + (all.length() / LINE_LENGTH + 1) * 2);
		int pos = 0;
		while (pos < all.length()) {
			int end = Math.min(all.length(), pos + LINE_LENGTH);
			buf.append(all, pos, end);
			buf.append(LINE_SEPARATOR);
			pos = end;
		}
		return buf.toString();
	}

	/**
	 * 解码 Base64 文本，忽略其中的空格、制表符和换行。
	 * 
	 * @throws IllegalArgumentException 内容不是合法的 Base64
	 */
	public static byte[] decodeLines(String s) {
		StringBuilder buf = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
				buf.append(c);
			}
		}
		return decode(buf.toString().toCharArray());
	}

	private static char[] encode(byte[] in) {
		int iLen = in.length;
		// oDataLen counts data characters and oLen rounds up to whole groups of four; for example,
		// 4 bytes give oDataLen 6 and oLen 8, so the last two are '='.
		int oDataLen = (iLen * 4 + 2) / 3;
		int oLen = ((iLen + 2) / 3) * 4;
		char[] out = new char[oLen];
		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			int i0 = in[ip++] & 0xff;
			// Missing trailing bytes count as 0; positions past oDataLen become '=' below.
			int i1 = ip < iLen ? in[ip++] & 0xff : 0;
			int i2 = ip < iLen ? in[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;
			out[op++] = MAP1[o0];
			out[op++] = MAP1[o1];
			out[op] = op < oDataLen ? MAP1[o2] : '=';
			op++;
			out[op] = op < oDataLen ? MAP1[o3] : '=';
			op++;
		}
		return out;
	}

	private static byte[] decode(char[] in) {
		int iLen = in.length;
		if (iLen % 4 != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		}
		// Dropping the padding makes oLen count only real bytes: "QQ==" leaves iLen 2, so oLen is
		// 1.
		while (iLen > 0 && in[iLen - 1] == '=') {
			iLen--;
		}
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			int i0 = in[ip++];
			int i1 = in[ip++];
			// A missing char counts as 'A' (value 0), and the oLen checks discard the bytes it
			// would produce.
			int i2 = ip < iLen ? in[ip++] : 'A';
			int i3 = ip < iLen ? in[ip++] : 'A';
			// This check is needed before indexing, since MAP2 only covers codes 0–127.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int b0 = MAP2[i0];
			int b1 = MAP2[i1];
			int b2 = MAP2[i2];
			int b3 = MAP2[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			}
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			if (op < oLen) {
				out[op++] = (byte) o1;
			}
			if (op < oLen) {
				out[op++] = (byte) o2;
			}
		}
		return out;
	}
}
