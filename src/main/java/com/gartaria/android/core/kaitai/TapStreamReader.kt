package com.gartaria.android.core.kaitai

import java.io.EOFException

/**
 * Reads a byte array as a stream: big-endian unsigned numbers, raw bytes, fixed-length strings,
 * and bit fields taken from the most significant bit down. A byte read after a bit field starts
 * at the next whole byte.
 */
class TapStreamReader private constructor(
    private val data: ByteArray,
    private var pos: Int,
    private val end: Int
) {
    constructor(data: ByteArray) : this(data, 0, data.size)

    private var bits = 0
    private var bitsLeft = 0

    /** True when every byte has been read. */
    fun isEof(): Boolean = pos >= end

    fun readU1(): UInt = readUnsigned(1).toUInt()

    fun readU2(): UInt = readUnsigned(2).toUInt()

    fun readU4(): UInt = readUnsigned(4).toUInt()

    /** The next n bytes. */
    fun readBytes(n: Long): ByteArray {
        // Drops what is left of a started bit byte, so byte reads begin at the next whole byte.
        bitsLeft = 0
        // Checked before copying, so a short stream throws without moving pos.
        if (n > end - pos) throw EOFException("Cannot read $n bytes, ${end - pos} left")
        val out = data.copyOfRange(pos, pos + n.toInt())
        pos += n.toInt()
        return out
    }

    /** All the bytes left. */
    fun readBytes(): ByteArray = readBytes((end - pos).toLong())

    /** A string stored in a fixed number of bytes: UTF-8, ending at the first zero byte. */
    fun readStr(length: Int): String {
        val raw = readBytes(length.toLong())
        // The string stops at the first zero byte; with no zero byte, the whole field is the
        // string.
        val zero = raw.indexOf(0)
        return String(raw, 0, if (zero < 0) raw.size else zero, Charsets.UTF_8)
    }

    /** The next n bytes as a stream of their own; this stream moves past them. */
    fun subStream(n: Long): TapStreamReader {
        val start = pos
        readBytes(n)
        // The sub-stream shares the array over start..pos and starts with no bits pending.
        return TapStreamReader(data, start, pos)
    }

    /** An n-bit unsigned number, most significant bit first. */
    fun readBitsInt(n: Int): ULong {
        var res = 0uL
        // Example: the bits 1, 0, 1 give 5. For n above 64 the high bits are shifted out.
        repeat(n) { res = (res shl 1) or readBit().toULong() }
        return res
    }

    /** One bit: 1 is true. */
    fun readBoolean(): Boolean = readBit() == 1

    /** Skips n bits. */
    fun forwardBits(n: Int) {
        repeat(n) { readBit() }
    }

    private fun readBit(): Int {
        if (bitsLeft == 0) {
            if (pos >= end) throw EOFException("No bits left")
            // A new byte is taken only once every bit of the last one is used; the mask keeps it
            // in 0..255.
            bits = data[pos++].toInt() and 0xFF
            bitsLeft = 8
        }
        bitsLeft--
        return (bits shr bitsLeft) and 1
    }

    private fun readUnsigned(size: Int): ULong {
        var res = 0uL
        // Big-endian: the bytes 0x01 0x02 give 0x0102.
        for (b in readBytes(size.toLong())) res = (res shl 8) or (b.toULong() and 0xFFuL)
        return res
    }
}
