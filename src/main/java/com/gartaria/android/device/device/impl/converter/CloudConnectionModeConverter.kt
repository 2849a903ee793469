package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.CloudConnectionMode

/** CloudConnectionMode body: its raw value in one byte. */
class CloudConnectionModeConverter : EnumConverter<CloudConnectionMode>(CloudConnectionMode::class) {
    /**
     * Reused converter, made on the first instance() call and then shared.
     */
    companion object : SharedInstance<CloudConnectionModeConverter>(::CloudConnectionModeConverter)
}
