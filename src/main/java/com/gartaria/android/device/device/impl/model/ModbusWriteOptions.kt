/*
 * Pairs ModbusOptions with the data bytes to write, rendering those bytes as hex in toString.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.getHexstr

class ModbusWriteOptions {
    lateinit var options: ModbusOptions
    lateinit var data: ByteArray

    constructor()

    constructor(
        options: ModbusOptions,
        data: ByteArray
    ) {
        this.options = options
        this.data = data
    }

    override fun toString(): String {
        var ret: String = ""
        ret += "ModbusWriteOptions["
        ret += "options: " + options.toString()
        ret += "data: " + data.getHexstr()
        ret += "]"
        return ret
    }

    fun equals(rhs: ModbusWriteOptions): Boolean {
        // options is statically typed, so this resolves to the ModbusOptions field-wise overload;
        // data is then compared by content, so instances holding equal but separate arrays match.
        return options.equals(rhs.options) &&
                data.contentEquals(rhs.data)
    }

    companion object
}
