/*
 * Lists cloud connection modes. CloudConnectionModeConverter carries the rawValue, 0 to 2, as one
 * byte, and asRawValue exposes it through RawValuable.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** How the interface connects to its cloud service (/1024//26). */
@ExperimentalUnsignedTypes
enum class CloudConnectionMode(var rawValue: UInt) : RawValuable {
    DISABLED(0x0u),
    PERMANENT(0x1u),
    ON_DEMAND(0x2u);

    override fun asRawValue(): UInt = rawValue
}
