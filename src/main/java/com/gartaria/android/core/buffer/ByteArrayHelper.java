package com.gartaria.android.core.buffer;

import java.util.Arrays;

/**
 * Static helpers to copy, pad and cut byte arrays.
 */
public final class ByteArrayHelper {

    private ByteArrayHelper() {
    }

    /** A new array with the same bytes. */
    public static byte[] copy(byte[] data) {
        return Arrays.copyOf(data, data.length);
    }

    /** Number of bytes to add to a size so it becomes a multiple of blockSize, e.g. (10, 4) gives 2 and (8, 4) gives 0. */
    public static int computePadSize(int size, int blockSize) {
        // The outer % turns a full block into 0 instead of blockSize. blockSize must not be 0, or
        // % throws ArithmeticException.
        return (blockSize - (size % blockSize)) % blockSize;
    }

    /** A copy of data filled with zero bytes up to the next multiple of blockSize. */
    public static byte[] pad(byte[] data, int blockSize) {
        return Arrays.copyOf(data, data.length + computePadSize(data.length, blockSize));
    }

    /** The first length bytes of data. */
    public static byte[] truncate(byte[] data, int length) {
        // A length above data.length fills the rest with zero bytes instead of throwing.
        return Arrays.copyOf(data, length);
    }
}
