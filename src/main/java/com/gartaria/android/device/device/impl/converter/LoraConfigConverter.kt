/*
 * readLoraConfig decodes the body from a TapStreamReader over its bytes. writeLoraConfig encodes
 * into a fresh TapStreamWriter, whose bytes are returned.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readLoraConfig
import com.gartaria.android.device.device.impl.frame.writeLoraConfig
import com.gartaria.android.device.device.impl.model.LoraConfig

/** LoraConfig body, laid out by readLoraConfig/writeLoraConfig. */
class LoraConfigConverter : FrameConverter<LoraConfig>(TapStreamReader::readLoraConfig, TapStreamWriter::writeLoraConfig) {
    /**
     * No per-call state is kept, so the instance() converter is shared.
     */
    companion object : SharedInstance<LoraConfigConverter>(::LoraConfigConverter)
}
