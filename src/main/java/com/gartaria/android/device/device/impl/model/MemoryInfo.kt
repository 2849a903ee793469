/*
 * Describes a memory region by start address, length and a VariableFormat, with a text form and
 * field-wise equality; MemoryWriteInfo pairs it with the bytes to write.
 */
package com.gartaria.android.device.device.impl.model

class MemoryInfo {
    var address: UInt = 0u
    var length: UInt = 0u
    @OptIn(kotlin.ExperimentalUnsignedTypes::class) lateinit var format: VariableFormat

    /**
     * format stays unset after this constructor, so toString and equals throw until it is
     * assigned.
     */
    constructor()

    constructor(
        address: UInt = 0u,
        length: UInt = 0u,
        format: VariableFormat
    ) {
        this.address = address
        this.length = length
        this.format = format
    }

    override fun toString(): String {
        var ret: String = ""
        ret += "MemoryInfo["
        ret += "address: " + address.toString()
        ret += "length: " + length.toString()
        ret += "format: " + format.rawValue.toString()
        ret += "]"
        return ret
    }

    fun equals(rhs: MemoryInfo): Boolean {
        return address == rhs.address &&
                length == rhs.length &&
                format == rhs.format
    }

    companion object
}
