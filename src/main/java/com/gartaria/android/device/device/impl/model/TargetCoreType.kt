/*
 * Lists target core types with raw values 0 to 6. TargetCoreTypeConverter reads and writes that
 * value as one unsigned byte, and asRawValue exposes it.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** Processor core of the target behind the interface (/1027//2). */
@ExperimentalUnsignedTypes
enum class TargetCoreType(var rawValue: UInt) : RawValuable {
    UNKNOWN(0x0u),
    CORTEX_M0(0x1u),
    CORTEX_M0_PLUS(0x2u),
    CORTEX_M3(0x3u),
    CORTEX_M4(0x4u),
    CORTEX_M7(0x5u),
    CORTEX_M33(0x6u);

    override fun asRawValue(): UInt = rawValue
}
