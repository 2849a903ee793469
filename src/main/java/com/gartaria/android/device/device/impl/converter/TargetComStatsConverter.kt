/*
 * Maps TargetComStats bodies with readTargetComStats on a TapStreamReader over the bytes. Maps
 * them back with writeTargetComStats on a new TapStreamWriter whose bytes become the body.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readTargetComStats
import com.gartaria.android.device.device.impl.frame.writeTargetComStats
import com.gartaria.android.device.device.impl.model.TargetComStats

/** TargetComStats body, laid out by readTargetComStats/writeTargetComStats. */
class TargetComStatsConverter : FrameConverter<TargetComStats>(TapStreamReader::readTargetComStats, TapStreamWriter::writeTargetComStats) {
    /**
     * Nothing is kept per call, so instance() hands every caller the same converter.
     */
    companion object : SharedInstance<TargetComStatsConverter>(::TargetComStatsConverter)
}
