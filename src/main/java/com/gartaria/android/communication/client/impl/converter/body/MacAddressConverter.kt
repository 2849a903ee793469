/*
 * Converts colon-separated hex MAC text to bytes and back; instance() returns one shared
 * converter.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.device.api.client.converter.body.BodyConverter

/**
 * A MAC address as "AA:BB:CC:DD:EE:FF" (upper-case hex) and its 6 bytes.
 */
class MacAddressConverter : BodyConverter<String> {
    /**
     * Each part is parsed in base 16, so "FF" gives 255, which is stored as the byte -1.
     */
    override fun encode(model: String): ByteArray = model.split(":").map { it.toInt(16).toByte() }.toByteArray()

    /**
     * %02X pads to two upper-case digits, so byte 10 prints as 0A.
     */
    override fun decode(rawBodyData: ByteArray): String = rawBodyData.joinToString(":") { "%02X".format(it) }

    companion object {
        private val shared = MacAddressConverter()
        fun instance(): MacAddressConverter = shared
    }
}
