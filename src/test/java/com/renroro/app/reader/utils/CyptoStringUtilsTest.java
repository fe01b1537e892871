package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * The hqbook:// share link: the server encrypts with the project's Aes and Base64Coder as
 * CyptoStringUtils documents, and ShortCutBookActivity reads it back with decode and one more URL
 * decoding.
 */
public class CyptoStringUtilsTest {

	private static final String KEY = "DECODE_KEY_PLACEHOLDER";

	/** Encodes a link body the way the share page does (see CyptoStringUtils). */
	private static String encodeLinkBody(String plain) throws Exception {
		// 22 key bytes are padded with zeros to 24
		byte[] key = Arrays.copyOf(KEY.getBytes("UTF-8"), 24);
		byte[] cipher = Aes.encode(key, URLEncoder.encode(plain, "utf-8").getBytes("UTF-8"));
		return URLEncoder.encode(Base64Coder.encodeLines(cipher), "utf-8");
	}

	@Test
	public void shareLinkRoundTrip() throws Exception {
		String plain = "bookId=35998235#bookName=逐浪 1+1%#bookAuthor=佚名#maxChapterIndex=5#isChapTotalBuy=false";
		String link = "hqbook://" + encodeLinkBody(plain);

		// as ShortCutBookActivity.getPassData does
		String decoded = CyptoStringUtils.decode(KEY, link.replaceAll("hqbook://", ""));
		assertEquals(plain, URLDecoder.decode(decoded, "utf-8"));
	}

	@Test
	public void undecodableLinkGivesEmptyText() {
		assertEquals("", CyptoStringUtils.decode(KEY, "not-a-link"));
	}
}
