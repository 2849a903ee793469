package com.gartaria.android.core.kaitai

import java.io.ByteArrayOutputStream

/**
 * Writes a growing byte stream: big-endian unsigned numbers, raw bytes, and bit fields filled
 * from the most significant bit down. A byte write after a bit field first completes the started
 * byte with zero bits.
 */
open class ByteBufferStreamWriter {
    private val out = ByteArrayOutputStream()
    private var bits = 0
    private var bitsCount = 0

    fun writeU1(value: UInt) = writeUnsigned(value.toULong(), 1)

    fun writeU2(value: UInt) = writeUnsigned(value.toULong(), 2)

    fun writeU4(value: UInt) = writeUnsigned(value.toULong(), 4)

    fun writeBytes(data: ByteArray) {
        flushBits()
        out.write(data, 0, data.size)
    }

    /** The low n bits of value, most significant first. */
    fun writeBitsInt(value: UInt, n: Int) {
        // Bits above n are left out. Example: value 5 with n 3 writes 1, 0, 1.
        for (i in n - 1 downTo 0) writeBit((value shr i).toInt() and 1)
    }

    /** One bit: 1 for true. */
    fun writeBoolean(value: Boolean) = writeBit(if (value) 1 else 0)

    /** n zero bits. */
    fun forwardBits(n: Int) {
        repeat(n) { writeBit(0) }
    }

    /** Everything written so far; a started byte is completed with zero bits. */
    fun toBytes(): ByteArray {
        // Flushing here means bits written after toBytes start a new byte.
        flushBits()
        return out.toByteArray()
    }

    /** The low size bytes of value, most significant first. */
    protected fun writeUnsigned(value: ULong, size: Int) {
        flushBits()
        // Bytes of value above size are dropped: writeU1(0x1FF) writes 0xFF.
        for (i in size - 1 downTo 0) out.write((value shr (8 * i)).toInt() and 0xFF)
    }

    private fun writeBit(bit: Int) {
        bits = (bits shl 1) or bit
        // A full byte is written at once, so bits never holds more than 8 bits.
        if (++bitsCount == 8) flushBits()
    }

    private fun flushBits() {
        if (bitsCount > 0) {
            // Left-aligns a partial byte: the 3 bits 101 become 0xA0.
            out.write(bits shl (8 - bitsCount))
            bits = 0
            bitsCount = 0
        }
    }
}
