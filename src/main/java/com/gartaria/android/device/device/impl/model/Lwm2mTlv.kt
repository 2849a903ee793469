/*
 * Mutable holder for TLV header settings plus identifier and value bytes; toString renders both
 * byte arrays as hex, and equals compares every field, byte arrays by content.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.getHexstr

class Lwm2mTlv {
    var identifierType: Int = 0
    var identifierLength: Boolean = false
    var lengthType: Int = 0
    var other: Int = 0
    lateinit var identifier: ByteArray
    /**
     * len is stored separately from value, and nothing here checks it against value.size.
     */
    var len: UInt = 0u
    lateinit var value: ByteArray

    /**
     * Leaves identifier and value unset, so toString and equals throw
     * UninitializedPropertyAccessException until both are assigned.
     */
    constructor()

    constructor(
        identifierType: Int = 0,
        identifierLength: Boolean = false,
        lengthType: Int = 0,
        other: Int = 0,
        identifier: ByteArray,
        len: UInt = 0u,
        value: ByteArray
    ) {
        this.identifierType = identifierType
        this.identifierLength = identifierLength
        this.lengthType = lengthType
        this.other = other
        this.identifier = identifier
        this.len = len
        this.value = value
    }

    override fun toString(): String {
        var ret: String = ""
        ret += "Lwm2mTlv["
        ret += "identifierType: " + identifierType
        ret += "identifierLength: " + identifierLength
        ret += "lengthType: " + lengthType
        ret += "other: " + other
        ret += "identifier: " + identifier.getHexstr()
        ret += "len: " + len.toString()
        ret += "value: " + value.getHexstr()
        ret += "]"
        return ret
    }

    /**
     * Overloads rather than overrides Any.equals, so it runs only when called with a
     * Lwm2mTlv-typed argument; == and hash-based collections keep identity comparison.
     */
    fun equals(rhs: Lwm2mTlv): Boolean {
        return identifierType == rhs.identifierType &&
                identifierLength == rhs.identifierLength &&
                lengthType == rhs.lengthType &&
                other == rhs.other &&
                identifier.contentEquals(rhs.identifier) &&
                len == rhs.len &&
                value.contentEquals(rhs.value)
    }

    companion object
}
