/*
 * Hashes text with MessageDigest and returns lowercase hex. Null or blank input, or any digest
 * failure, yields null.
 */
package com.dalvezo.sdk.utils;

import java.security.MessageDigest;

public class EncryptUtils {

    /**
     * MD5加密：16进制表示，32个字节
     *
     * @param text 要加密的文本
     *
     * @return MD5加密后的文本
     */
    public static String md5(String text) {
        return encrypt(text, "md5");
    }

    /**
     * SHA1加密：十六进制表示，40个字节
     *
     * @param text 要加密的文本
     *
     * @return SHA1加密后的文本
     */
    public static String sha(String text) {
        return encrypt(text, "sha");
    }

    private static String encrypt(String text, String algorithms) {
        // Whitespace-only text counts as blank, so "  " returns null instead of a hash.
        if (null == text || text.trim().length() == 0) {
            return null;
        }

        String encryptText = null;
        if (null == algorithms || algorithms.trim().length() == 0) {
            algorithms = "MD5";
        }

        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithms);
            messageDigest.reset();
            // Text is hashed as UTF-8 bytes, so non-ASCII input hashes the same as in other UTF-8
            // hashers.
            messageDigest.update(text.getBytes("UTF-8"));
            encryptText = hex(messageDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptText;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 256 forces three hex digits so the substring keeps a zero-padded pair: byte
            // 0x0A gives 266, then "10a", then "0a".
            s.append(Integer.toHexString((bytes[i] & 0xff) + 256).substring(1, 3));
        }
        return s.toString();
    }
}
