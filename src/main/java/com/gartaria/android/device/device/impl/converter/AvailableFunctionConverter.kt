/*
 * Maps an AvailableFunction body both ways. Decode builds a TapStreamReader over the raw body and
 * applies readAvailableFunction. Encode applies writeAvailableFunction to a new TapStreamWriter
 * and takes toBytes().
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readAvailableFunction
import com.gartaria.android.device.device.impl.frame.writeAvailableFunction
import com.gartaria.android.device.device.impl.model.AvailableFunction

/** AvailableFunction body, laid out by readAvailableFunction/writeAvailableFunction. */
class AvailableFunctionConverter : FrameConverter<AvailableFunction>(TapStreamReader::readAvailableFunction, TapStreamWriter::writeAvailableFunction) {
    /**
     * AvailableFunctionConverter.instance() returns the one converter, built the first time it is
     * asked for.
     */
    companion object : SharedInstance<AvailableFunctionConverter>(::AvailableFunctionConverter)
}
