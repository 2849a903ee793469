/*
 * Converts MultiRequest bodies. readMultiRequest parses them from a reader on the raw bytes, and
 * writeMultiRequest serialises a model into a new writer whose toBytes() is the body.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readMultiRequest
import com.gartaria.android.device.device.impl.frame.writeMultiRequest
import com.gartaria.android.device.device.impl.model.MultiRequest

/** MultiRequest body, laid out by readMultiRequest/writeMultiRequest. */
class MultiRequestConverter : FrameConverter<MultiRequest>(TapStreamReader::readMultiRequest, TapStreamWriter::writeMultiRequest) {
    /**
     * One lazily built converter serves all callers.
     */
    companion object : SharedInstance<MultiRequestConverter>(::MultiRequestConverter)
}
