package com.gartaria.android.communication.protocol.ble;

/**
 * Settings of a BLE link.
 */
public class BLEConfig {
    /** Largest chunk written on the SPP-over-LE characteristic (a write carries at most 20 bytes). */
    public int maxPacketLengthWithoutOffset = 20;
}
