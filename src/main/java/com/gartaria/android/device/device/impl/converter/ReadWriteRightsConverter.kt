/*
 * Converts ReadWriteRights to and from a single byte that holds 6 skipped bits, then the write
 * flag, then the read flag. decode walks the bits in the same order as encode, and the byte-array
 * overloads delegate to the stream versions.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.ReadWriteRights

class ReadWriteRightsConverter : StreamConverter<ReadWriteRights>,
    BodyConverter<ReadWriteRights> {

    override fun encode(
        model: ReadWriteRights, stream: TapStreamWriter
    ): TapStreamWriter {
        // The 6-bit skip puts both flags in the last two bits of the same byte, with write ahead
        // of read; decode depends on this order.
        stream.forwardBits(6)
        stream.writeBoolean(model.write)
        stream.writeBoolean(model.read)
        return stream
    }

    override fun decode(stream: TapStreamReader): ReadWriteRights {
        val result = ReadWriteRights()
        stream.forwardBits(6)
        result.write = stream.readBoolean()
        result.read = stream.readBoolean()
        return result
    }

    override fun decode(rawBodyData: ByteArray): ReadWriteRights =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: ReadWriteRights): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        // Created on the first call to instance() and reused afterwards.
        var _instance: ReadWriteRightsConverter? = null
        fun instance(): ReadWriteRightsConverter = run {
            if (_instance == null) {
                _instance = ReadWriteRightsConverter()
            }
            _instance!!
        }
    }
}
