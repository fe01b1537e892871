package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Cache files and portrait names are the MD5 of a string: 32 lowercase hex digits of the UTF-8
 * bytes, so the app and the server name the same file the same way.
 */
public class Md5UtilTest {

	@Test
	public void knownDigests() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getMD5Str("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.getMD5Str(""));
	}

	@Test
	public void chineseTextIsHashedAsUtf8() {
		// MD5 of the UTF-8 bytes e4 b8 ad e6 96 87 ("中文")
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Md5Util.getMD5Str("中文"));
	}
}
