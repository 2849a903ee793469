package com.gartaria.android.communication.protocol.ble;

import java.util.Arrays;

/**
 * Reassembles a frame received in BLE chunks, in the layout {@link BLEPacketSplitter} writes:
 * payload length (U2, big-endian), payload, checksum (U1). All chunks have come once the buffer
 * holds length + 3 bytes.
 */
public class BLEPacketBuilder {
    private final byte[] buffer;
    private int size = 0;

    /** @param capacity the largest wrapped frame (length, payload and checksum) it can hold */
    public BLEPacketBuilder(int capacity) {
        buffer = new byte[capacity];
    }

    /** Adds a chunk after the ones already received. */
    public void append(byte[] chunk) {
        // A chunk past the capacity makes arraycopy throw, and size is then left unchanged.
        System.arraycopy(chunk, 0, buffer, size, chunk.length);
        size += chunk.length;
    }

    private int payloadLength() {
        return ((buffer[0] & 0xFF) << 8) | (buffer[1] & 0xFF);
    }

    public boolean hasAllChunks() {
        // size >= 2 is checked first, so the length is read only once both of its bytes are there.
        // Example: length 5 needs 8 bytes.
        return size >= 2 && size >= payloadLength() + 3;
    }

    /** A copy of the payload (without length and checksum). */
    public byte[] getData() {
        // Extra bytes after the checksum are ignored.
        return Arrays.copyOfRange(buffer, 2, 2 + payloadLength());
    }

    public int readChecksumInData() {
        // The checksum byte sits right after the payload.
        return buffer[2 + payloadLength()] & 0xFF;
    }

    public int computeChecksum() {
        return computeChecksum(buffer, 2, payloadLength());
    }

    public boolean isChecksumValid() {
        return readChecksumInData() == computeChecksum();
    }

    /** XOR of the {@code length} bytes from {@code offset}. */
    public static int computeChecksum(byte[] data, int offset, int length) {
        int checksum = 0;
        for (int i = offset; i < offset + length; i++) {
            checksum ^= data[i] & 0xFF;
        }
        return checksum;
    }

    /** Drops what was received, ready for the next frame. */
    public void reset() {
        // The buffer is not cleared; the next frame overwrites it from index 0.
        size = 0;
    }
}
