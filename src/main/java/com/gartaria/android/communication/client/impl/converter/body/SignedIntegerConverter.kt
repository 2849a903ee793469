package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.device.api.client.converter.body.BodyConverter
import java.nio.ByteBuffer

/**
 * A signed integer, big-endian: written in 4 bytes, read from the 1 to 4 bytes given with the sign
 * of their first bit (the width comes from the body, the converter serves int8 to int32).
 */
class SignedIntegerConverter : BodyConverter<Int> {
    override fun encode(model: Int): ByteArray = ByteBuffer.allocate(4).putInt(model).array()

    override fun decode(rawBodyData: ByteArray): Int {
        // Shifting left, then arithmetically right, spreads the first byte's top bit. Example: one
        // byte 0xFF gives shift 24 and -1. An empty array gives shift 32, which the JVM shift
        // treats as 0.
        val shift = 32 - 8 * rawBodyData.size
        return (rawBodyData.fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) } shl shift) shr shift
    }

    companion object {
        private val shared = SignedIntegerConverter()
        fun instance(): SignedIntegerConverter = shared
    }
}
