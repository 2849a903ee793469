/*
 * Lists power sources as coded on the wire. AvailablePowerSourceConverter reads and writes each
 * rawValue as one unsigned byte, which holds the values 0 to 7.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** Power sources a device can run on (LwM2M device resource /3//6). */
@ExperimentalUnsignedTypes
enum class AvailablePowerSource(var rawValue: UInt) : RawValuable {
    DC_POWER(0x0u),
    INTERNAL_BATTERY(0x1u),
    EXTERNAL_BATTERY(0x2u),
    FUEL_CELL(0x3u),
    POWER_OVER_ETHERNET(0x4u),
    USB(0x5u),
    AC_POWER(0x6u),
    SOLAR(0x7u);

    override fun asRawValue(): UInt = rawValue
}
