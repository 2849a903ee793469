package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

/** Value format of a variable or memory area: 8/16/32-bit unsigned or signed integer, float, or none. */
@ExperimentalUnsignedTypes
enum class VariableFormat(var rawValue: UInt) : RawValuable {
    UINT8(0x0u),
    UINT16(0x1u),
    UINT32(0x2u),
    INT8(0x3u),
    INT16(0x4u),
    INT32(0x5u),
    FLOAT(0x6u),
    /**
     * NONE sits at 0xff, apart from the formats 0 to 6, so adding a format never moves it.
     */
    NONE(0xffu);

    override fun asRawValue(): UInt = rawValue

    companion object {
        /**
         * Java callers of from must handle the declared IOException.
         */
        @Throws(IOException::class)
        fun from(rawValue: UInt): VariableFormat = EnumHelper.fromRawValue(rawValue, VariableFormat::class)
    }
}
