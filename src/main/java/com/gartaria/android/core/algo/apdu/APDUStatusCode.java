package com.gartaria.android.core.algo.apdu;

/**
 * APDU status words.
 */
public final class APDUStatusCode {

    /**
     * Private: the class only holds constants.
     */
    private APDUStatusCode() {
    }

    /** Status word 0x9000: command completed. */
    public static final byte[] SUCCESSFUL_BYTES = {(byte) 0x90, 0x00};
}
