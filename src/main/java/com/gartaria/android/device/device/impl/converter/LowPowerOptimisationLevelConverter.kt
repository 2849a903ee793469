package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.LowPowerOptimisationLevel

/** LowPowerOptimisationLevel body: its raw value in one byte. */
class LowPowerOptimisationLevelConverter : EnumConverter<LowPowerOptimisationLevel>(LowPowerOptimisationLevel::class) {
    /**
     * Converter made on the first call and shared, since it keeps no state.
     */
    companion object : SharedInstance<LowPowerOptimisationLevelConverter>(::LowPowerOptimisationLevelConverter)
}
