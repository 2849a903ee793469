/*
 * Converts SinglePacketStoreInfo bodies. readSinglePacketStoreInfo parses them from a
 * TapStreamReader over the raw bytes, and writeSinglePacketStoreInfo writes a model into a new
 * TapStreamWriter whose bytes are returned.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readSinglePacketStoreInfo
import com.gartaria.android.device.device.impl.frame.writeSinglePacketStoreInfo
import com.gartaria.android.device.device.impl.model.SinglePacketStoreInfo

/** SinglePacketStoreInfo body, laid out by readSinglePacketStoreInfo/writeSinglePacketStoreInfo. */
class SinglePacketStoreInfoConverter : FrameConverter<SinglePacketStoreInfo>(TapStreamReader::readSinglePacketStoreInfo, TapStreamWriter::writeSinglePacketStoreInfo) {
    /**
     * instance() gives back one converter, built lazily the first time it is called.
     */
    companion object : SharedInstance<SinglePacketStoreInfoConverter>(::SinglePacketStoreInfoConverter)
}
