package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.device.api.client.converter.body.BodyConverter
import java.io.IOException

/**
 * A list of enum constants, each as its raw value in [size] bytes (big-endian), one after the
 * other; [values] are the constants of the enum.
 */
class EnumListConverter(private val size: Int, private val values: Array<RawValuable>) : BodyConverter<List<RawValuable>> {

    /**
     * Each value keeps its low size bytes, most significant first. Example: size 2 and raw 0x0102
     * give 01 02.
     */
    override fun encode(model: List<RawValuable>): ByteArray =
        model.flatMap { item -> (size - 1 downTo 0).map { (item.rawUInt() shr (8 * it)).toByte() } }.toByteArray()

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): List<RawValuable> =
        rawBodyData.toList().chunked(size).map { chunk ->
            val raw = chunk.fold(0u) { acc, b -> (acc shl 8) or (b.toUInt() and 0xFFu) }
            // One unknown value fails the whole list.
            values.firstOrNull { it.rawUInt() == raw } ?: throw IOException("Unknown raw value $raw")
        }
}
