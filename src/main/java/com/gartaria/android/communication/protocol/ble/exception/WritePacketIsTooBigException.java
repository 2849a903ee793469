package com.gartaria.android.communication.protocol.ble.exception;

import com.gartaria.android.device.api.protocol.exception.GartaRiaComException;

/**
 * Thrown when a packet is longer than a single characteristic write allows.
 */
public class WritePacketIsTooBigException extends GartaRiaComException {
    public WritePacketIsTooBigException(byte[] packet) {
        // Only the packet length goes into the message, not its bytes.
        super("Packet is too big for one BLE write: " + packet.length + " bytes");
    }
}
