package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.FirmwareState

/** FirmwareState body: its raw value in one byte. */
class FirmwareStateConverter : EnumConverter<FirmwareState>(FirmwareState::class) {
    /**
     * Shared converter, created on the first call and reused.
     */
    companion object : SharedInstance<FirmwareStateConverter>(::FirmwareStateConverter)
}
