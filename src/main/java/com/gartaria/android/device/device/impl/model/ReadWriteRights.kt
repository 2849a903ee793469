/*
 * Holds a pair of write and read flags, both false by default, with text output and an equals
 * overload that matches only when both flags are the same.
 */
package com.gartaria.android.device.device.impl.model

class ReadWriteRights(
  var write: Boolean  = false,
  var read : Boolean = false
) {

    override fun toString(): String {
        var out = ""
        out += "ReadWriteRights["
        out += "write: "
        out += write.toString()
        out += "read: "
        out += read.toString()
        out += "]"
        return out
    }

    fun equals(rhs : ReadWriteRights ): Boolean {
        return (
                (write == rhs.write) &&
                (read == rhs.read)
                )
    }

    companion object {

    }

}
