package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter

/**
 * A version "major.minor.patch" laid out as a TapVersion: major U1, minor U1, patch U2.
 */
class StringVersionConverter : BodyConverter<String> {
    override fun encode(model: String): ByteArray {
        val parts = model.split(".").map { it.toUInt() }
        val stream = TapStreamWriter()
        stream.writeU1(parts[0])
        stream.writeU1(parts[1])
        stream.writeU2(parts[2])
        return stream.toBytes()
    }

    override fun decode(rawBodyData: ByteArray): String {
        val stream = TapStreamReader(rawBodyData)
        return "${stream.readU1()}.${stream.readU1()}.${stream.readU2()}"
    }

    companion object {
        private val shared = StringVersionConverter()
        fun instance(): StringVersionConverter = shared
    }
}
