package com.gartaria.android.core.kaitai

import com.gartaria.android.core.algo.crc.CRC

/**
 * Stream writer of Tap frames and bodies: adds fixed-length strings, the padding function and the
 * trailing CRC to [ByteBufferStreamWriter].
 */
class TapStreamWriter : ByteBufferStreamWriter() {

    /** value in UTF-8 in exactly length bytes: cut, or filled with zero bytes. */
    fun writeStr(value: String, length: Int) {
        // Cutting may split a multi-byte UTF-8 character.
        writeBytes(value.toByteArray(Charsets.UTF_8).copyOf(length))
    }

    /**
     * Runs the write function [name]; the only one is "padding": [parameters] bytes, the model's
     * stored padding ([funcCall]) cut or zero-filled to that length, always from a whole byte.
     */
    fun writeFunction(name: String, alignToByte: Boolean?, funcCall: ByteArray?, parameters: Long) {
        // A null funcCall writes parameters zero bytes.
        writeBytes((funcCall ?: ByteArray(0)).copyOf(parameters.toInt()))
    }

    /** Appends the CRC32 ([CRC.fromBytes]) of everything written so far, as a size-byte number. */
    fun appendCRC(size: Int) {
        // toBytes first completes any started bit byte, so the CRC covers whole bytes and is
        // written after them.
        writeUnsigned(CRC.fromBytes(toBytes()).toULong(), size)
    }
}
