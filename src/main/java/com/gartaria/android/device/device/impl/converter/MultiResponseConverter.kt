/*
 * Decode hands the MultiResponse body to readMultiResponse through a new TapStreamReader. Encode
 * has writeMultiResponse fill a fresh TapStreamWriter and returns its bytes.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readMultiResponse
import com.gartaria.android.device.device.impl.frame.writeMultiResponse
import com.gartaria.android.device.device.impl.model.MultiResponse

/** MultiResponse body, laid out by readMultiResponse/writeMultiResponse. */
class MultiResponseConverter : FrameConverter<MultiResponse>(TapStreamReader::readMultiResponse, TapStreamWriter::writeMultiResponse) {
    /**
     * instance() returns one converter, built on first use and then reused.
     */
    companion object : SharedInstance<MultiResponseConverter>(::MultiResponseConverter)
}
