package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** Host link of the interface service as the device encodes it (current, authorized and available host protocols); device.api.protocol.HostProtocol is the SDK's protocol type. */
@ExperimentalUnsignedTypes
enum class HostProtocol(var rawValue: UInt) : RawValuable {
    /**
     * HostProtocolConverter writes these in two bytes, so values are not capped at 255 as the
     * one-byte enums are.
     */
    NFC(0x0u),
    BLE(0x1u),
    BLUETOOTH(0x2u),
    WIFI(0x3u),
    SOCKET(0x4u),
    MQTT(0x5u);

    override fun asRawValue(): UInt = rawValue
}
