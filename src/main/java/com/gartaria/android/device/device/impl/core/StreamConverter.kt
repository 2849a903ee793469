package com.gartaria.android.device.device.impl.core

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import java.io.IOException

/**
 * Encodes a model into, and decodes it from, a position in a Tap byte stream, so layouts can be
 * nested inside larger frames.
 */
interface StreamConverter<T> {
    fun encode(model: T, stream: TapStreamWriter): TapStreamWriter

    /**
     * Decoding starts at the stream's current position. Java callers must catch or declare the
     * IOException.
     */
    @Throws(IOException::class)
    fun decode(stream: TapStreamReader): T
}
