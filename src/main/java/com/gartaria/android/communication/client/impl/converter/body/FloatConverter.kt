/*
 * Converts a Float body to and from bytes through ByteBuffer, which is big-endian by default;
 * instance() returns one shared converter.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.device.api.client.converter.body.BodyConverter
import java.nio.ByteBuffer

/**
 * A float as 4 bytes, IEEE 754 single precision, big-endian.
 */
class FloatConverter : BodyConverter<Float> {
    override fun encode(model: Float): ByteArray = ByteBuffer.allocate(4).putFloat(model).array()

    /**
     * Reads the first 4 bytes only: a shorter body throws BufferUnderflowException and any further
     * bytes are ignored.
     */
    override fun decode(rawBodyData: ByteArray): Float = ByteBuffer.wrap(rawBodyData).float

    companion object {
        private val shared = FloatConverter()
        fun instance(): FloatConverter = shared
    }
}
