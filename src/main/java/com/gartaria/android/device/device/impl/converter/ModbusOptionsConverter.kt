/*
 * Converts ModbusOptions to and from a fixed 9-byte layout: a 2-byte address, a 1-byte slave, a
 * byte whose first 2 bits hold the object type and whose other 6 bits are skipped, a 4-byte length
 * and a 1-byte format. decode reads the fields in exactly the order encode writes them, so the two
 * must change together. The byte-array overloads wrap a fresh reader or writer and delegate to the
 * stream versions.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import com.gartaria.android.device.device.impl.model.ModbusOptions
import com.gartaria.android.device.device.impl.model.VariableFormat
import java.io.IOException

class ModbusOptionsConverter : StreamConverter<ModbusOptions>,
    BodyConverter<ModbusOptions> {

    override fun encode(
        model: ModbusOptions, stream: TapStreamWriter
    ): TapStreamWriter {
        stream.writeU2(model.address)
        stream.writeU1(model.slave)
        // Throws if objectType is unset; only the low 2 bits fit, so the raw value must be 0 to
        // 3.
        stream.writeBitsInt(model.objectType.rawValue, 2)
        // Skips the other 6 bits of the object-type byte so that length starts on the next byte
        // boundary.
        stream.forwardBits(6)
        stream.writeU4(model.length)
        // Throws if format is unset.
        stream.writeU1(model.format.rawValue)
        return stream
    }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): ModbusOptions {
        val result = ModbusOptions()
        result.address = stream.readU2()
        result.slave = stream.readU1()
        result.objectType = ModbusOptions.ObjectType.from(stream.readBitsInt(2).toUInt())
        // Mirrors the skip in encode; without it, length would be read 6 bits early.
        stream.forwardBits(6)
        result.length = stream.readU4()
        result.format = VariableFormat.from(stream.readU1())
        return result
    }

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): ModbusOptions =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: ModbusOptions): ByteArray =
        encode(model, TapStreamWriter()).toBytes()

    companion object {
        // Created on the first call to instance() and returned on every later call.
        var _instance: ModbusOptionsConverter? = null
        fun instance(): ModbusOptionsConverter = run {
            if (_instance == null) {
                _instance = ModbusOptionsConverter()
            }
            _instance!!
        }
    }
}
