/*
 * AES helper that encrypts and decrypts byte arrays in CBC mode with PKCS5 padding, using a
 * caller-supplied key and the fixed DEFAULT_IV. main encrypts a sample query string with
 * DEFAULT_SERCET and prints it Base64- and URL-encoded.
 */
package com.renroro.app.reader.utils;

import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 *         aes加密帮组类。
 */
public class Aes {
    public static final String DEFAULT_SERCET = "REPLACE_WITH_32_BYTE_AES_SECRET!";
    /**
     * Both methods build their IV from this string, so decrypt reverses encode only for data made
     * with the same IV; getBytes() uses the platform default charset.
     */
    public static final String DEFAULT_IV = "!1abcdefghijkl0#";

    /**
     * @param content  待解密的字节数组
     * @param keyBytes 密钥字节数组
     * @return 解密之后的字节数组
     * @throws Exception
     */
    public static byte[] decrypt(byte[] keyBytes, byte[] content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // keyBytes must be 16, 24 or 32 bytes long, or cipher.init throws InvalidKeyException.
        Key key = new SecretKeySpec(keyBytes, "AES");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(DEFAULT_IV.getBytes()));
        byte[] result = cipher.doFinal(content);
        return result;
    }

    /**
     * @param content  加密前字节数组
     * @param keyBytes 密钥字节数组
     * @return 加密之后的字节数组
     * @throws Exception
     */
    public static byte[] encode(byte[] keyBytes, byte[] content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Key key = new SecretKeySpec(keyBytes, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(DEFAULT_IV.getBytes()));
        // Padding rounds the output up to whole 16-byte blocks: the 54-byte sample in main becomes
        // 64 bytes.
        byte[] result = cipher.doFinal(content);
        return result;
    }

    public static void main(String[] args) {
        try {
            String content = "action=task&switch=getlist&client_id=27&switch=getlist";

            String secret = DEFAULT_SERCET;
            byte[] encodeBytes = Aes.encode(secret.getBytes(), content.getBytes());
            String encode = Base64Coder.encodeLines(encodeBytes);

            // Turns Base64 characters such as '+', '/' and '=' into percent escapes so the text
            // can go into a query string.
            String encodeWithUrl = URLEncoder.encode(encode, "utf-8");
            System.out.println(encodeWithUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
