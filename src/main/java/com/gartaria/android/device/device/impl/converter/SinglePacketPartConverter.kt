/*
 * Decode runs readSinglePacketPart over a reader on the body bytes. Encode runs
 * writeSinglePacketPart on an empty writer, so each call starts from a new stream and carries
 * nothing over.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readSinglePacketPart
import com.gartaria.android.device.device.impl.frame.writeSinglePacketPart
import com.gartaria.android.device.device.impl.model.SinglePacketPart

/** SinglePacketPart body, laid out by readSinglePacketPart/writeSinglePacketPart. */
class SinglePacketPartConverter : FrameConverter<SinglePacketPart>(TapStreamReader::readSinglePacketPart, TapStreamWriter::writeSinglePacketPart) {
    /**
     * Because no call carries anything over, all callers can share the instance() converter.
     */
    companion object : SharedInstance<SinglePacketPartConverter>(::SinglePacketPartConverter)
}
