package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.TargetCoreType

/** TargetCoreType body: its raw value in one byte. */
class TargetCoreTypeConverter : EnumConverter<TargetCoreType>(TargetCoreType::class) {
    /**
     * Shared converter, created lazily on first use and reused.
     */
    companion object : SharedInstance<TargetCoreTypeConverter>(::TargetCoreTypeConverter)
}
