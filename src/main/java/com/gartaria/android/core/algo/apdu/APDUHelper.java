package com.gartaria.android.core.algo.apdu;

import java.util.Arrays;

/**
 * Static helpers on APDU responses (data followed by a 2-byte status word).
 */
public final class APDUHelper {

    private APDUHelper() {
    }

    /** The last 2 bytes of the response, e.g. {0x90, 0x00}. */
    public static byte[] getStatusWord(byte[] response) {
        // A response shorter than 2 bytes makes copyOfRange throw.
        return Arrays.copyOfRange(response, response.length - 2, response.length);
    }
}
