package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.NetworkMode

/** NetworkMode body: its raw value in one byte. */
class NetworkModeConverter : EnumConverter<NetworkMode>(NetworkMode::class) {
    /**
     * One shared converter, made on the first call and reused.
     */
    companion object : SharedInstance<NetworkModeConverter>(::NetworkModeConverter)
}
