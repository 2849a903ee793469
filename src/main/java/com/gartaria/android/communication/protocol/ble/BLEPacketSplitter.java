package com.gartaria.android.communication.protocol.ble;

import java.util.Arrays;

/**
 * Cuts a frame into BLE chunks. The frame is wrapped as: payload length (U2, big-endian), payload,
 * checksum (U1, see {@link BLEPacketBuilder#computeChecksum(byte[], int, int)}); the result is sent
 * in chunks of at most the given size, never over 20 bytes. {@link BLEPacketBuilder} reassembles it.
 */
public class BLEPacketSplitter {
    private final byte[] wrapped;
    private final int chunkLength;
    private int currentPacket = 0;

    private BLEPacketSplitter(byte[] wrapped, int chunkLength) {
        this.wrapped = wrapped;
        this.chunkLength = chunkLength;
    }

    public static BLEPacketSplitter wrapWithChecksum(byte[] data, int maxPacketLength) {
        // The 3 extra bytes are two for the length and one for the checksum. The data must stay
        // within 65535 bytes, the range of the length field.
        byte[] wrapped = new byte[data.length + 3];
        wrapped[0] = (byte) (data.length >> 8);
        wrapped[1] = (byte) data.length;
        System.arraycopy(data, 0, wrapped, 2, data.length);
        wrapped[wrapped.length - 1] = (byte) BLEPacketBuilder.computeChecksum(data, 0, data.length);
        // The checksum covers the payload only. Example: 30 bytes wrap to 33, sent as chunks of 20
        // and 13.
        return new BLEPacketSplitter(wrapped, Math.min(maxPacketLength, 20));
    }

    public boolean hasNextPacket() {
        // True until the start offset of the next chunk passes the wrapped length.
        return currentPacket * chunkLength < wrapped.length;
    }

    /** The next chunk; call only while {@link #hasNextPacket()}. */
    public byte[] getNextPacket() {
        int from = currentPacket * chunkLength;
        currentPacket++;
        // The last chunk may be shorter than chunkLength.
        return Arrays.copyOfRange(wrapped, from, Math.min(from + chunkLength, wrapped.length));
    }

    /** Index (from 0) of the chunk that {@link #getNextPacket()} returns next. */
    public int getCurrentPacketNumber() {
        return currentPacket;
    }
}
