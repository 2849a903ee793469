package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.FirmwareUpdateResult

/** FirmwareUpdateResult body: its raw value in one byte. */
class FirmwareUpdateResultConverter : EnumConverter<FirmwareUpdateResult>(FirmwareUpdateResult::class) {
    /**
     * Made on the first instance() call, then reused by every caller.
     */
    companion object : SharedInstance<FirmwareUpdateResultConverter>(::FirmwareUpdateResultConverter)
}
