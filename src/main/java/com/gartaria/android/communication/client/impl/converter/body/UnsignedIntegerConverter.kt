package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.device.api.client.converter.body.BodyConverter
import java.nio.ByteBuffer

/**
 * An unsigned integer, big-endian: written in 4 bytes, read from the 1 to 4 bytes given (the width
 * comes from the body, the converter serves uint8 to uint32; a uint32 above Int.MAX_VALUE reads
 * as a negative Int with the same bits).
 */
class UnsignedIntegerConverter : BodyConverter<Int> {
    override fun encode(model: Int): ByteArray = ByteBuffer.allocate(4).putInt(model).array()

    /**
     * Masking keeps each byte unsigned. Example: 01 FF gives 511, and four 0xFF bytes give -1.
     */
    override fun decode(rawBodyData: ByteArray): Int = rawBodyData.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }

    companion object {
        private val shared = UnsignedIntegerConverter()
        fun instance(): UnsignedIntegerConverter = shared
    }
}
