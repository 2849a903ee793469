/*
 * Converts dotted IPv4 text to bytes and back; instance() returns one shared converter.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.device.api.client.converter.body.BodyConverter

/**
 * An IPv4 address or mask in dotted form ("192.168.1.1") as its 4 bytes.
 */
class Ipv4Converter : BodyConverter<String> {
    /**
     * Each part is parsed as an Int and then cut to a byte, so "192" is stored as -64.
     */
    override fun encode(model: String): ByteArray = model.split(".").map { it.toInt().toByte() }.toByteArray()

    /**
     * Masking with 0xFF turns the signed byte -64 back into 192.
     */
    override fun decode(rawBodyData: ByteArray): String = rawBodyData.joinToString(".") { (it.toInt() and 0xFF).toString() }

    companion object {
        private val shared = Ipv4Converter()
        fun instance(): Ipv4Converter = shared
    }
}
