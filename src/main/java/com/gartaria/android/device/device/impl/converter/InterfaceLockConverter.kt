/*
 * Turns InterfaceLock bodies into models and back. Decode applies readInterfaceLock to a reader
 * over the bytes, and encode applies writeInterfaceLock to an empty writer and returns what it
 * holds.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.frame.readInterfaceLock
import com.gartaria.android.device.device.impl.frame.writeInterfaceLock
import com.gartaria.android.device.device.impl.model.InterfaceLock

/** InterfaceLock body, laid out by readInterfaceLock/writeInterfaceLock. */
class InterfaceLockConverter : FrameConverter<InterfaceLock>(TapStreamReader::readInterfaceLock, TapStreamWriter::writeInterfaceLock) {
    /**
     * The converter is made lazily once, and instance() returns that same converter on every call.
     */
    companion object : SharedInstance<InterfaceLockConverter>(::InterfaceLockConverter)
}
