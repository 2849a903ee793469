/*
 * Lists firmware update results with raw values 0 to 9, read and written as one byte by
 * FirmwareUpdateResultConverter.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.ExperimentalUnsignedTypes

/** Result of the last firmware update (LwM2M firmware resource /5//5). */
@ExperimentalUnsignedTypes
enum class FirmwareUpdateResult(var rawValue: UInt) : RawValuable {
    INITIAL(0x0u),
    SUCCESS(0x1u),
    NOT_ENOUGH_FLASH(0x2u),
    OUT_OF_RAM(0x3u),
    CONNECTION_LOST(0x4u),
    INTEGRITY_CHECK_FAILURE(0x5u),
    UNSUPPORTED_PACKAGE_TYPE(0x6u),
    INVALID_URI(0x7u),
    UPDATE_FAILED(0x8u),
    UNSUPPORTED_PROTOCOL(0x9u);

    /**
     * asRawValue returns rawValue, the number that RawValuable code such as EnumConverter works
     * with.
     */
    override fun asRawValue(): UInt = rawValue
}
