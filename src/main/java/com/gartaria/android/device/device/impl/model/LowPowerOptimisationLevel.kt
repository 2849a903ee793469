/*
 * Lists low-power levels. LowPowerOptimisationLevelConverter carries the rawValue, 0 to 3, as one
 * unsigned byte, and asRawValue exposes it.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** How far the interface trades reactivity for power (/1024//14). */
@ExperimentalUnsignedTypes
enum class LowPowerOptimisationLevel(var rawValue: UInt) : RawValuable {
    NONE(0x0u),
    LOW(0x1u),
    MEDIUM(0x2u),
    HIGH(0x3u);

    override fun asRawValue(): UInt = rawValue
}
