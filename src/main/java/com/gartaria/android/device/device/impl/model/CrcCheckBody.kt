/*
 * Groups an unsigned address, size and CRC value, all zero by default, and compares two instances
 * on all three fields.
 */
package com.gartaria.android.device.device.impl.model

open class CrcCheckBody(
    var address: UInt = 0u,
    var size: UInt = 0u,
    var crc: UInt = 0u
) {
    override fun toString(): String {
        return "CrcCheckBody[" +
            "address: $address" +
            "size: $size" +
            "crc: $crc" +
            "]"
    }

    fun equals(rhs: CrcCheckBody): Boolean {
        // UInt equality compares numeric values, not boxed references.
        return this.address == rhs.address &&
            this.size == rhs.size &&
            this.crc == rhs.crc
    }

    companion object {}
}
