package com.renroro.app.reader.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;

/**
 * 分享链接（hqbook://）内容的解密。链接格式与服务器分享页约定如下：
 * <ol>
 * <li>明文 "bookId=..#bookName=..#bookAuthor=..#maxChapterIndex=..#isChapTotalBuy=true|false"
 * 先 URLEncoder.encode(明文, "utf-8")（调用方解密后会再 URLDecoder.decode 一次）；</li>
 * <li>用 Aes.encode(密钥字节, 上一步的 UTF-8 字节) 加密（AES/CBC/PKCS5Padding，IV 为 Aes.DEFAULT_IV）；</li>
 * <li>Base64Coder.encodeLines 编码，再 URLEncoder.encode(…, "utf-8")，接在 "hqbook://" 之后。</li>
 * </ol>
 * 密钥字节：密钥字符串的 UTF-8 字节，末尾补 0 到 16、24 或 32 字节中不小于它的最短长度（超过 32 字节的截到 32 字节）。
 */
public class CyptoStringUtils {

	/**
	 * 解密链接内容（"hqbook://" 之后的部分），失败时返回 ""。
	 */
	public static String decode(String key, String data) {
		try {
			String base64 = URLDecoder.decode(data, "utf-8");
			byte[] content = Base64Coder.decodeLines(base64);
			byte[] result = Aes.decrypt(keyBytes(key), content);
			return new String(result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] keyBytes(String key) throws UnsupportedEncodingException {
		byte[] bytes = key.getBytes("UTF-8");
		int length = 32;
		if (bytes.length <= 16) {
			length = 16;
		} else if (bytes.length <= 24) {
			length = 24;
		}
		return Arrays.copyOf(bytes, length);
	}
}
