package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.AvailablePowerSource

/** AvailablePowerSource body: its raw value in one byte. */
class AvailablePowerSourceConverter : EnumConverter<AvailablePowerSource>(AvailablePowerSource::class) {
    /**
     * One shared converter, made lazily and reused, since it keeps no state.
     */
    companion object : SharedInstance<AvailablePowerSourceConverter>(::AvailablePowerSourceConverter)
}
