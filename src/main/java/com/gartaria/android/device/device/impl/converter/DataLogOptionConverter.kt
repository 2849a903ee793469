/*
 * Decoding a DataLogOption body hands its bytes to readDataLogOption through a new
 * TapStreamReader. Encoding lets writeDataLogOption fill a new TapStreamWriter and returns
 * toBytes().
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readDataLogOption
import com.gartaria.android.device.device.impl.frame.writeDataLogOption
import com.gartaria.android.device.device.impl.model.DataLogOption

/** DataLogOption body, laid out by readDataLogOption/writeDataLogOption. */
class DataLogOptionConverter : FrameConverter<DataLogOption>(TapStreamReader::readDataLogOption, TapStreamWriter::writeDataLogOption) {
    /**
     * Each call opens its own stream, so the single instance() converter can serve every caller.
     */
    companion object : SharedInstance<DataLogOptionConverter>(::DataLogOptionConverter)
}
