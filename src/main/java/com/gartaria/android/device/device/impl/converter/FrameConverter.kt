package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.communication.client.impl.converter.body.rawUInt
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.api.client.converter.body.BodyConverter
import kotlin.reflect.KClass

/**
 * Body converter whose layout is a read function and a write function on the Tap streams,
 * normally the readX/writeX pair of frame/TapStreamExtensions.kt.
 */
open class FrameConverter<T>(
    private val reader: TapStreamReader.() -> T,
    private val writer: TapStreamWriter.(T) -> Any?
) : BodyConverter<T> {

    /**
     * Each call gets a fresh reader that starts at the body's first byte. Bytes the reader leaves
     * unread are never checked here.
     */
    override fun decode(rawBodyData: ByteArray): T = TapStreamReader(rawBodyData).reader()

    /**
     * Each call gets a fresh writer, so encodes never share a buffer. The writer function's return
     * value is dropped, and only the bytes written count.
     */
    override fun encode(model: T): ByteArray = TapStreamWriter().apply { writer(model) }.toBytes()
}

/**
 * Converter of a wire enum: its raw value as an unsigned integer of [width] bytes (1 or 2).
 */
open class EnumConverter<E : RawValuable>(type: KClass<E>, width: Int = 1) :
    FrameConverter<E>(
        { EnumHelper.fromRawValue(if (width == 2) readU2() else readU1(), type) },
        { if (width == 2) writeU2(it.rawUInt()) else writeU1(it.rawUInt()) })

/**
 * Base of a converter's companion: instance() hands out one shared converter, made on first use.
 */
open class SharedInstance<C>(create: () -> C) {
    // lazy defaults to synchronized mode, so concurrent first calls still create only one
    // converter.
    private val shared by lazy(create)

    fun instance(): C = shared
}
