/*
 * Decodes a ScramLoginParams body with readScramLoginParams over a reader on its bytes. Encodes
 * one by running writeScramLoginParams on a new writer and returning toBytes().
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readScramLoginParams
import com.gartaria.android.device.device.impl.frame.writeScramLoginParams
import com.gartaria.android.device.device.impl.model.ScramLoginParams

/** ScramLoginParams body, laid out by readScramLoginParams/writeScramLoginParams. */
class ScramLoginParamsConverter : FrameConverter<ScramLoginParams>(TapStreamReader::readScramLoginParams, TapStreamWriter::writeScramLoginParams) {
    /**
     * The converter holds only its two functions, so the instance() converter is shared.
     */
    companion object : SharedInstance<ScramLoginParamsConverter>(::ScramLoginParamsConverter)
}
