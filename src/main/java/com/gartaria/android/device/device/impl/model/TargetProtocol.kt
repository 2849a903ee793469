/*
 * Lists the target-link protocols, each bound to a numeric code from 0 to 6, and converts between
 * a code and its case.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

/**
 * from(Long) narrows with toUInt before the UInt lookup, so only the low 32 bits count. from(UInt)
 * hands the lookup to EnumHelper and is declared to throw IOException.
 */
@ExperimentalUnsignedTypes
enum class TargetProtocol(var rawValue: UInt) : RawValuable {
    SWD(0x0u),
    S3P(0x1u),
    JTAG(0x2u),
    MODBUS(0x3u),
    GPIO(0x4u),
    SERIAL_STANDARD(0x5u),
    SERIAL_VIA_TAPNPASS(0x6u);

    override fun asRawValue(): UInt {
        return this.rawValue
    }
    companion object {
        @Throws(IOException::class)
        fun from(rawValue: Long): TargetProtocol {
            return from(rawValue.toUInt())
        }
        @Throws(IOException::class)
        fun from(rawValue: UInt): TargetProtocol {
            return EnumHelper.fromRawValue(rawValue, TargetProtocol::class)
        }
    }
}
