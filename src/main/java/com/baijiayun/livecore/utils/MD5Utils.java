/*
 * Hashes text with the JDK MessageDigest MD5 and writes the 16-byte digest as hex, high nibble
 * before low, in one stateless static method.
 */
package com.baijiayun.livecore.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private MD5Utils() {
    }

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits; "" for null.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b is signed, so >> 4 sign-extends and the 0xF mask keeps only the nibble: byte
                // 0xA3 (-93) shifts to -6, which masks to 10, giving 'a', then '3'.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
