/*
 * Turns ScramLoginResponseBody bodies to and from bytes. Decode runs readScramLoginResponseBody on
 * a TapStreamReader over them, and encode runs writeScramLoginResponseBody on a fresh
 * TapStreamWriter and returns what it wrote.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readScramLoginResponseBody
import com.gartaria.android.device.device.impl.frame.writeScramLoginResponseBody
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody

/** ScramLoginResponseBody body, laid out by readScramLoginResponseBody/writeScramLoginResponseBody. */
class ScramLoginResponseBodyConverter : FrameConverter<ScramLoginResponseBody>(TapStreamReader::readScramLoginResponseBody, TapStreamWriter::writeScramLoginResponseBody) {
    /**
     * Get the converter from instance(); it is created once, on the first call.
     */
    companion object : SharedInstance<ScramLoginResponseBodyConverter>(::ScramLoginResponseBodyConverter)
}
