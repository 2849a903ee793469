/*
 * Pairs a MemoryInfo region with its data bytes; toString nests the region's text and prints data
 * as hex.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.getHexstr

class MemoryWriteInfo {
    lateinit var info: MemoryInfo
    lateinit var data: ByteArray

    constructor()

    constructor(
        info: MemoryInfo,
        data: ByteArray
    ) {
        this.info = info
        this.data = data
    }

    override fun toString(): String {
        var ret: String = ""
        ret += "MemoryWriteInfo["
        ret += "info: " + info.toString()
        ret += "data: " + data.getHexstr()
        ret += "]"
        return ret
    }

    fun equals(rhs: MemoryWriteInfo): Boolean {
        // info is statically typed as MemoryInfo, so this calls MemoryInfo's field-wise overload,
        // not identity equality; data is compared by content.
        return info.equals(rhs.info) &&
                data.contentEquals(rhs.data)
    }

    companion object
}
