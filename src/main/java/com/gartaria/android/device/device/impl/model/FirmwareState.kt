/*
 * Lists firmware update states. FirmwareStateConverter reads and writes the rawValue, 0 to 3, as
 * one unsigned byte through EnumConverter.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** State of a firmware update (LwM2M firmware resource /5//3). */
@ExperimentalUnsignedTypes
enum class FirmwareState(var rawValue: UInt) : RawValuable {
    IDLE(0x0u),
    DOWNLOADING(0x1u),
    DOWNLOADED(0x2u),
    UPDATING(0x3u);

    override fun asRawValue(): UInt = rawValue
}
