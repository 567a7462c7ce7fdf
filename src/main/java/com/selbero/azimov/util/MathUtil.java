/*
 * Numeric helpers: clamping, parsing strings with a default fallback, and hex-encoded digests and
 * HMACs. The digest and HMAC paths reject MD5 and SHA-1 names. Both paths share toHex, so their
 * output is always lowercase hex.
 */
package com.selbero.azimov.util;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MathUtil {

    public static float clampFloat(final float v, final float min, final float max) {
        // min is applied last, so when min exceeds max the result is min. Example: clampInt(15, 0,
        // 10) gives 10.
        return Math.max(Math.min(v, max), min);
    }

    public static int clampInt(final int v, final int min, final int max) {
        return Math.max(Math.min(v, max), min);
    }

    public static String hash(final String sIn, final String algorithm) {
        // Null or empty input gives an empty string, not the digest of empty input.
        if (TextUtils.isEmpty(sIn)) {
            return "";
        }
        // getBytes uses the platform's default charset.
        return toHex(digest(sIn.getBytes(), algorithm));
    }

    /**
     * Only these exact names are refused. Any other name goes to MessageDigest.getInstance.
     */
    private static byte[] digest(final byte[] input, final String algorithm) {
        if ("MD5".equals(algorithm)) {
            throw new IllegalArgumentException("MD5 is not allowed");
        }
        if ("SHA-1".equals(algorithm)) {
            throw new IllegalArgumentException("SHA-1 is not allowed");
        }
        // An unavailable algorithm is only logged. The empty array then makes hash return an empty
        // string.
        byte[] bytes = new byte[0];
        if (input.length < 1) {
            return bytes;
        }
        try {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            digest.update(input);
            bytes = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.errorWithThrowable("MathUtil", algorithm, e);
        }
        return bytes;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. Example: byte 0xA3 gives 'a'
     * then '3'. The 0xF mask after the shift drops the sign bits of negative bytes.
     */
    private static String toHex(final byte[] result) {
        final byte[] b = new byte[result.length * 2];
        final String HEX = "0123456789abcdef";
        int c = 0;
        for (byte bb : result) {
            b[c++] = (byte) (HEX.charAt(bb >> 4 & 0xF));
            b[c++] = (byte) (HEX.charAt(bb & 0xF));
        }
        return new String(b);
    }


    /**
     * Generate an authentication hash using the HMAC algorithm
     */
    public static String hmac(final String _key, final String _message, final String algorithm) throws NoSuchAlgorithmException, InvalidKeyException {
        if ("HmacMD5".equals(algorithm)) {
            throw new IllegalArgumentException("HmacMD5 is not allowed");
        }
        if ("HmacSHA1".equals(algorithm)) {
            throw new IllegalArgumentException("HmacSHA1 is not allowed");
        }
        final Mac mac = Mac.getInstance(algorithm);
        // The key spec reuses the algorithm name reported by the Mac instance. A null key or
        // message throws.
        final SecretKeySpec key = new SecretKeySpec(_key.getBytes(), mac.getAlgorithm());
        mac.init(key);
        final byte[] message = mac.doFinal(_message.getBytes());
        return toHex(message);
    }

    /**
     * Null or unparsable input returns the default. Double.parseDouble trims surrounding
     * whitespace, unlike the integer parsers below.
     */
    public static Double parseDoubleOrDefault(String value, Double defaultValue) {
        if (value != null) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Out-of-range text such as "3000000000" throws NumberFormatException and so returns the
     * default.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static Integer parseIntegerOrDefault(String value, Integer defaultValue) {
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static Long parseLongOrDefault(String value, Long defaultValue) {
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Gives 64 lowercase hex characters, or "" for empty input. FileCache uses this to name its
     * cache files.
     */
    public static String sha256(String value) {
        return hash(value, "SHA-256");
    }
}
