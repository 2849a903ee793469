package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.TargetProtocol

/** TargetProtocol body: its raw value in one byte. */
class TargetProtocolConverter : EnumConverter<TargetProtocol>(TargetProtocol::class) {
    /**
     * One converter, made on the first call, then reused.
     */
    companion object : SharedInstance<TargetProtocolConverter>(::TargetProtocolConverter)
}
