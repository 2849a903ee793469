package com.gartaria.android.communication.client.impl.converter.body

/**
 * An enum constant with a raw value on the wire; asRawValue() gives it as UInt or as Int.
 */
interface RawValuable {
    /**
     * Must return a UInt or an Int, because rawUInt's cast fails on anything else.
     */
    fun asRawValue(): Any
}

/** The raw value as UInt, whether asRawValue() gives a UInt or an Int. */
internal fun RawValuable.rawUInt(): UInt = asRawValue().let { it as? UInt ?: (it as Int).toUInt() }
