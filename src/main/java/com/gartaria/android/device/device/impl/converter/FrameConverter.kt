package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import com.gartaria.android.device.device.impl.core.StreamConverter
import java.io.IOException

/**
 * Stream and body converter whose layout is a read function and a write function on the Tap
 * streams, normally the readX/writeX pair of frame/TapStreamExtensions.kt.
 */
open class FrameConverter<T>(
    private val reader: TapStreamReader.() -> T,
    private val writer: TapStreamWriter.(T) -> Any?
) : StreamConverter<T>, BodyConverter<T> {

    override fun encode(model: T, stream: TapStreamWriter): TapStreamWriter = stream.apply { writer(model) }

    @Throws(IOException::class)
    override fun decode(stream: TapStreamReader): T = stream.reader()

    @Throws(IOException::class)
    override fun decode(rawBodyData: ByteArray): T = decode(TapStreamReader(rawBodyData))

    override fun encode(model: T): ByteArray = encode(model, TapStreamWriter()).toBytes()
}

/**
 * Converter of a wire enum: its raw value as an unsigned integer of [width] bytes (1 or 2).
 */
open class EnumConverter<E : RawValuable>(from: (UInt) -> E, raw: (E) -> UInt, width: Int = 1) :
    FrameConverter<E>(
        { from(if (width == 2) readU2() else readU1()) },
        { if (width == 2) writeU2(raw(it)) else writeU1(raw(it)) })

/**
 * Base of a converter's companion: instance() hands out one shared converter, made on first use.
 */
open class SharedInstance<C>(create: () -> C) {
    private val shared by lazy(create)

    fun instance(): C = shared
}
