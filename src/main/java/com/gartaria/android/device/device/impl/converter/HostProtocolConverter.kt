package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.device.device.impl.model.HostProtocol

/** HostProtocol body: its raw value in two bytes, the width of the Array<HostProtocol> items. */
class HostProtocolConverter : EnumConverter<HostProtocol>(HostProtocol::class, 2) {
    /**
     * Shared converter that reads and writes two bytes, unlike the one-byte enum converters beside
     * it.
     */
    companion object : SharedInstance<HostProtocolConverter>(::HostProtocolConverter)
}
