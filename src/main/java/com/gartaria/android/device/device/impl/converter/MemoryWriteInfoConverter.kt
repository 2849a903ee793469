/*
 * Maps MemoryWriteInfo bodies to models with readMemoryWriteInfo over a reader on the bytes. Maps
 * them back with writeMemoryWriteInfo into a new writer, returning toBytes().
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readMemoryWriteInfo
import com.gartaria.android.device.device.impl.frame.writeMemoryWriteInfo
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo

/** MemoryWriteInfo body, laid out by readMemoryWriteInfo/writeMemoryWriteInfo. */
class MemoryWriteInfoConverter : FrameConverter<MemoryWriteInfo>(TapStreamReader::readMemoryWriteInfo, TapStreamWriter::writeMemoryWriteInfo) {
    /**
     * Every caller of instance() gets the same converter, made the first time it is requested.
     */
    companion object : SharedInstance<MemoryWriteInfoConverter>(::MemoryWriteInfoConverter)
}
