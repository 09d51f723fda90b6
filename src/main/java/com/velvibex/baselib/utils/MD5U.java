package com.velvibex.baselib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests.
 */
public final class MD5U {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5U() {
    }

    /**
     * @return the MD5 of the UTF-8 bytes of str as 32 lower-case hex digits ("" for null)
     */
    public static String encrypt(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // every Java/Android runtime has MD5
            throw new IllegalStateException("MD5 not available", e);
        }
    }
}
