/*
 * Hashes a string's UTF-8 bytes with MD5 and formats them as 32 lowercase hex characters; getMD5
 * only delegates to md5.
 */
package com.belnotra.sysdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具，返回32位小写十六进制
 */
public class MD5Util {

    public static String md5(String str) {
        try {
            // String.valueOf turns a null input into the text "null" before hashing.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns a negative byte such as -1 into 255, printed as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String getMD5(String str) {
        return md5(str);
    }
}
