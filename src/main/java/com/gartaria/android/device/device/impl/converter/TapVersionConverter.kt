/*
 * Decode applies readTapVersion to a reader over the TapVersion body. Encode applies
 * writeTapVersion to a fresh writer and returns toBytes().
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readTapVersion
import com.gartaria.android.device.device.impl.frame.writeTapVersion
import com.gartaria.android.device.device.impl.model.TapVersion

/** TapVersion body, laid out by readTapVersion/writeTapVersion. */
class TapVersionConverter : FrameConverter<TapVersion>(TapStreamReader::readTapVersion, TapStreamWriter::writeTapVersion) {
    /**
     * One shared converter is created on the first call to instance().
     */
    companion object : SharedInstance<TapVersionConverter>(::TapVersionConverter)
}
