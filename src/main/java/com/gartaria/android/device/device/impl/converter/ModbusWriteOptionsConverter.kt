/*
 * Decode applies readModbusWriteOptions to a TapStreamReader over the body. Encode applies
 * writeModbusWriteOptions to an empty TapStreamWriter and returns its bytes, ignoring the write
 * function's return value.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readModbusWriteOptions
import com.gartaria.android.device.device.impl.frame.writeModbusWriteOptions
import com.gartaria.android.device.device.impl.model.ModbusWriteOptions

/** ModbusWriteOptions body, laid out by readModbusWriteOptions/writeModbusWriteOptions. */
class ModbusWriteOptionsConverter : FrameConverter<ModbusWriteOptions>(TapStreamReader::readModbusWriteOptions, TapStreamWriter::writeModbusWriteOptions) {
    /**
     * The converter holds no state between calls, so use the one from instance().
     */
    companion object : SharedInstance<ModbusWriteOptionsConverter>(::ModbusWriteOptionsConverter)
}
