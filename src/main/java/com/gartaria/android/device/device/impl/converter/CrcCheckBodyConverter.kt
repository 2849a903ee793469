/*
 * Reads a CrcCheckBody with readCrcCheckBody from the body bytes. Writes one with
 * writeCrcCheckBody into a new stream whose bytes become the encoded body, and drops whatever the
 * write function returns.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readCrcCheckBody
import com.gartaria.android.device.device.impl.frame.writeCrcCheckBody
import com.gartaria.android.device.device.impl.model.CrcCheckBody

/** CrcCheckBody body, laid out by readCrcCheckBody/writeCrcCheckBody. */
class CrcCheckBodyConverter : FrameConverter<CrcCheckBody>(TapStreamReader::readCrcCheckBody, TapStreamWriter::writeCrcCheckBody) {
    /**
     * Callers share one converter through instance().
     */
    companion object : SharedInstance<CrcCheckBodyConverter>(::CrcCheckBodyConverter)
}
