package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** Wi-Fi role of the interface: its own access point, or a station of an infrastructure network (/1024//15). */
@ExperimentalUnsignedTypes
enum class NetworkMode(var rawValue: UInt) : RawValuable {
    /**
     * Only 0 and 1 are defined, each a one-byte wire code for the Wi-Fi role.
     */
    ACCESS_POINT(0x0u),
    INFRASTRUCTURE(0x1u);

    override fun asRawValue(): UInt = rawValue
}
