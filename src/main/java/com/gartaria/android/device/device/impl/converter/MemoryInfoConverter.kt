/*
 * Decode wraps the MemoryInfo body bytes in a TapStreamReader for readMemoryInfo. Encode lets
 * writeMemoryInfo fill a new TapStreamWriter and returns its bytes.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readMemoryInfo
import com.gartaria.android.device.device.impl.frame.writeMemoryInfo
import com.gartaria.android.device.device.impl.model.MemoryInfo

/** MemoryInfo body, laid out by readMemoryInfo/writeMemoryInfo. */
class MemoryInfoConverter : FrameConverter<MemoryInfo>(TapStreamReader::readMemoryInfo, TapStreamWriter::writeMemoryInfo) {
    /**
     * The converter is shared through instance() and created on the first request.
     */
    companion object : SharedInstance<MemoryInfoConverter>(::MemoryInfoConverter)
}
