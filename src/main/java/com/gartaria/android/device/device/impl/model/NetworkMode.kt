package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import java.io.IOException
import kotlin.ExperimentalUnsignedTypes

/** Wi-Fi role of the interface: its own access point, or a station of an infrastructure network (/1024//15). */
@ExperimentalUnsignedTypes
enum class NetworkMode(var rawValue: UInt) : RawValuable {
    ACCESS_POINT(0x0u),
    INFRASTRUCTURE(0x1u);

    override fun asRawValue(): UInt = rawValue

    companion object {
        @Throws(IOException::class)
        fun from(rawValue: UInt): NetworkMode = EnumHelper.fromRawValue(rawValue, NetworkMode::class)
    }
}
