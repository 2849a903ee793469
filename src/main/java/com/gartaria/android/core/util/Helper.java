package com.gartaria.android.core.util;

/**
 * Static helpers to print bytes.
 */
public final class Helper {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private Helper() {
    }

    /** Upper-case hex digits of the bytes, two per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF". */
    public static String ByteArrayToHexString(byte[] data) {
        return ByteArrayToHexString(data, data.length);
    }

    /** Hex digits of the first length bytes of data. */
    public static String ByteArrayToHexString(byte[] data, int length) {
        // length must not exceed data.length.
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            // High nibble, then low. The mask undoes sign extension: (byte) 0xFF >> 4 is -1, and
            // masking gives 15.
            sb.append(HEX_DIGITS[(data[i] >> 4) & 0x0F]).append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }
}
